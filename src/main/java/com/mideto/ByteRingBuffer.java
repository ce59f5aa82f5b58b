/*
 * Holds a fixed-size byte array with position and limit fields; byteAt reads relative to position
 * and returns 0 when the index is negative or the read would reach past capacity.
 */
package com.mideto;

public class ByteRingBuffer {
    public volatile int capacity=0;
    public volatile int position=0;
    public volatile int limit=0;
    public volatile byte[] buffer;

    public ByteRingBuffer(int size) {
        capacity=size;
        buffer=new byte[capacity];
    }
    public final byte byteAt(int index) {
        if (position + index < capacity && index>=0) return buffer[position + index];
        return 0;
    }


}
