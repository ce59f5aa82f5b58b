/*
 * A BaseDevice built with the extra true flag that carries a second BaseDevice of the same size in
 * register.
 */
package com.mideto;

public class CopyingBuffer extends BaseDevice {

    public final BaseDevice register;
    public int value = 0;

    public CopyingBuffer(int size) {
        
        super(size, 4, true);
        register = new BaseDevice(size, 4);
    }
}
