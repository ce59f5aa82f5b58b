/*
 * UdpReceiverThread subclass that stores the given RingBuffer in the inherited buffer field and
 * carries a frame array that starts null.
 */
package com.mideto;

public class DataBlock extends UdpReceiverThread {
    public byte[] frame = null;

    public static final int defaultIndex = 0;

    public DataBlock(int index, RingBuffer buffer2) {
        super(index);
        buffer = buffer2;
    }
}
