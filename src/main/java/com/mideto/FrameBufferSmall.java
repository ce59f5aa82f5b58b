/*
 * BaseDevice configured with the values 48 and 16.
 */
package com.mideto;

public class FrameBufferSmall extends BaseDevice {
   public FrameBufferSmall() {
      super(48, 16);
   }
}
