/*
 * Callback that receives one frame as a command byte, a data array and a length.
 */
package com.mideto;

public interface ByteFrameListener {
  void onFrame(byte command, byte[] data, int length);
}
