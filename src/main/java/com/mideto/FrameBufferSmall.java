package com.mideto;

public class FrameBufferSmall extends IntRegisterBuffer {
   public FrameBufferSmall() {
      super(48, 16);
   }
}
