/*
 * UDP receiver thread on the given port that uses the supplied ring buffer.
 */
package com.mideto;

public class PacketBuffer extends UdpReceiverThread {
   public static final int DEFAULT_OFFSET = 0;
   public byte[] frame = null;

   public PacketBuffer(int port, RingBuffer ringBuffer) {
      super(port);
      buffer = ringBuffer;
   }
}
