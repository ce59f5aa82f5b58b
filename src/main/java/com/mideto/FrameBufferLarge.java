/*
 * BaseDevice configured with the values 240 and 4.
 */
package com.mideto;

public class FrameBufferLarge extends BaseDevice {
   public FrameBufferLarge() {
      super(240, 4);
   }
}
