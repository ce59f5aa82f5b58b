/*
 * Process-wide holder of a 64-byte little-endian direct buffer with a short view, two volatile
 * flags and a 15-bit counter. getInstance creates the single instance lazily. nextCounter advances
 * the counter under the object's lock, and isBitSet reads bits of the buffer's second short.
 */
package com.mideto;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/** Frame header shared with the FPGA: short 0 holds the frame counter, short 1 the status bits. */
public final class SharedBufferHolder {
    public static volatile SharedBufferHolder instance;
    public final ByteBuffer buffer = ByteBuffer.allocateDirect(64).order(ByteOrder.LITTLE_ENDIAN);
    /**
     * The view is created after order() is applied, so its 32 shorts also read little-endian.
     */
    public final ShortBuffer shortBuffer = buffer.asShortBuffer();
    public volatile boolean enabled;
    public volatile boolean ready;
    private int counter;

    public static SharedBufferHolder getInstance() {
        // Double-checked creation: once instance is set, the volatile read skips locking. The
        // second test inside the lock stops two threads from both constructing an instance.
        if (instance == null) {
            synchronized (SharedBufferHolder.class) {
                if (instance == null) instance = new SharedBufferHolder();
            }
        }
        return instance;
    }

    /** The 15-bit frame counter last sent to the FPGA. */
    public final synchronized int getCounter() {
        return counter;
    }

    public final synchronized int nextCounter() {
        // Wraps from 32767 to 0, because the mask keeps only 15 bits.
        counter = (counter + 1) & 0x7fff;
        return counter;
    }

    public final boolean isBitSet(int bit) {
        // The short is sign-extended to int before the shift, so bits 0 to 15 read as stored.
        return (shortBuffer.get(1) >> bit & 1) != 0;
    }
}
