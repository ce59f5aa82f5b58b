package com.mideto;

public class FrameBufferLarge extends IntRegisterBuffer {
   public FrameBufferLarge() {
      super(240, 4);
   }
}
