/*
 * Lazily created, process-wide 1024-byte buffer in native byte order. Reads cover only the upper
 * half: readByte returns the stored byte for indexes 512 to 1023 and 0 for any other index, and
 * readInt joins the last four bytes.
 */
package com.mideto;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SharedByteBuffer {
    public static SharedByteBuffer instance;
    public final ByteBuffer memory;

    public SharedByteBuffer() {
        this.memory = ByteBuffer.allocate(1024);
        this.memory.order(ByteOrder.nativeOrder());
        for (int i = 0; i < 1024; i++) {
            this.memory.put(i, (byte) 0);
        }
    }

    public static SharedByteBuffer getInstance() {
        if (instance == null) {
            synchronized (SharedByteBuffer.class) {
                if (instance == null) {
                    instance = new SharedByteBuffer();
                }
            }
        }
        return instance;
    }

    public final byte readByte(int i) {
        if (i < 512 || i >= 1024) {
            return (byte) 0;
        }
        return memory.get(i);
    }

    // Assembles a little-endian int from bytes 1020..1023
    public final int readInt() {
        // Bytes 0x01, 0x02, 0x03, 0x80 give 0x80030201. The & 0xFF masks stop sign extension of
        // the lower three bytes from filling the high bits, while the top byte's sign extension is
        // shifted out.
        return readByte(1023) << 24 | (readByte(1022) & 0xFF) << 16 | (readByte(1021) & 0xFF) << 8 | (readByte(1020) & 0xFF);
    }
}
