package com.mideto;

public class CopyingBuffer extends BaseDevice {

    public final BaseDevice copy;
    public int copyCount = 0;

    public CopyingBuffer(int size) {
        
        // Second buffer of equal size is kept in copy.
        super(size, 4, true);
        copy = new BaseDevice(size, 4);
    }
}
