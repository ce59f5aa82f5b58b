/*
 * An Rx Action that writes the first length bytes of data to a device's output stream when run,
 * and skips the write once the device is closed. The array is held by reference, so changes made
 * before run are what gets written, and an IOException propagates to the caller.
 */
package com.mideto;

import io.reactivex.functions.Action;

import java.io.IOException;

public final class WriteAction implements Action {
    public final Device channel;
    public final byte[] data;
    public final int length;

    public WriteAction(Device device, byte[] data, int length) {
        channel = device;
        this.data = data;
        this.length = length;
    }

    @Override // io.reactivex.functions.Action
    public final void run() throws IOException {
        Device device = channel;
        if (!device.closed) {
            device.output.write(data, 0, length);
        }
    }
}
