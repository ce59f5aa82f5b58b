/*
 * Pairs a BaseDevice of the given size with a second one, register.
 */
package com.mideto;

public class DualRingBuffer extends BaseDevice {

    public final BaseDevice register;

    public DualRingBuffer(int size) {
        super(size, 4, true);
        register = new BaseDevice(size, 4);
    }

}
