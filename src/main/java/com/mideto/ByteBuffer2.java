/*
 * Fixed-length byte array; getByte reads one byte, throwing NullPointerException (throw null) when
 * the array is empty.
 */
package com.mideto;

public class ByteBuffer2 {

    public final byte[] data;

    public final int size;

    public ByteBuffer2(int size) {
        this.data = new byte[size];
        this.size = size;
    }

    public final byte getByte(int index) {
        if (size == 0) throw null;

        return (data[index]);
    }
}
