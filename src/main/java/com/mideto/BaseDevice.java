/*
 * Wraps a little-endian buffer of 8 header bytes plus dataSize data bytes and reads and writes it
 * as 32-bit words through intView. Word 0 holds the index in its upper 16 bits and one of two
 * trigger-chosen constants in its lower 16 bits. Word 1 holds the data word count, and data words
 * start at word 2, which is where setBitField and getFirstWord index from.
 */
package com.mideto;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

public class BaseDevice {
    public final ByteBuffer byteBuffer;
    public final IntBuffer intView;

    public final int index;
    public final int dataSize;
    public final boolean headerFlag;

    public BaseDevice(int index, int dataSize) {
        this(index, dataSize, false);
    }

    public BaseDevice(int index, int dataSize, boolean trigger) {
        this.index = index;
        this.dataSize = dataSize;
        this.headerFlag = trigger;

        this.byteBuffer = ByteBuffer.allocate(8 + dataSize);
        this.byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // The order is set before asIntBuffer because the view keeps the byte order in force when
        // it is created.
        this.intView = this.byteBuffer.asIntBuffer();

        initialize(trigger);
    }

    public void onReset() {
        // override
    }

    public final int getFirstWord() {
        return intView.get(2);
    }

    public final void initialize(boolean trigger) {
        ((Buffer) intView).clear();

        int header = (this.index << 16) | (trigger ? 0x2421 : 0x8180);
        intView.put(0, header);
        intView.put(1, dataSize / 4);

        for (int i = 0; i < dataSize / 4; i++) {
            intView.put(i + 2, 0);
        }
    }

    public final void setWord(int index, int value) {
        setBitField(index, 0, 32, value);
    }

    /**
     * The index is relative to the data area. Example: bit 4, length 3 and value 5 give mask 0x7
     * and write 0x50 into bits 4–6, keeping the other bits. Length 32 gives mask −1, so setWord
     * replaces the whole word.
     */
    public final void setBitField(int index, int bit, int length, int value) {
        int mask = 0;
        for (int i = 0; i < length; i++) {
            mask |= 1 << i;
        }
        int position = index + 2;
        int maskedValue = (value & mask) << bit;
        int maskInPlace = mask << bit;

        int current = intView.get(position);
        current = (current & ~maskInPlace) | maskedValue;
        intView.put(position, current);
    }
}
