/*
 * Writes a two-bit value per index at offset index*2+8, so index 1 lands at 10.
 */
package com.mideto;

public class ByteRegister extends BaseDevice {

    public ByteRegister() {
        super(0x61, 4);
    }

    public final void setValue(int index, int value) {

        setBitField(0, (index * 2) + 8, 2, value);
    }
}
