/*
 * Packet type built with a body length of 1 that accepts only channel 0 and carries a fixed 9600
 * baud value and a three-int buffer.
 */
package com.mideto;

public class BaudRateChannel extends AbstractPacket
{
    public final int baudRate = 9600;
    public final int[] buffer = new int[3];


    public BaudRateChannel(int selector) {
        super(selector, 1);
    }

    @Override
    public final boolean accepts(int channelId) {
        return channelId == 0;
    }

    @Override
    public final int getBodyLength() {
        return 1;
    }
}
