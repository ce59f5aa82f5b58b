/*
 * Abstract base that owns a direct ByteBuffer in native byte order and a ViewHandler bound to the
 * looper of its own started HandlerThread; subclasses implement onBufferReady.
 */
package com.mideto;

import android.os.HandlerThread;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class UsbDataBuffer {
    public final ViewHandler handler;
    public final ByteBuffer buffer;

    public UsbDataBuffer(int initialSize) {
        HandlerThread ft = new HandlerThread("USBDataFactory");

            buffer = ByteBuffer.allocateDirect(initialSize);
            buffer.order(ByteOrder.nativeOrder());

        ft.start();
        ft.setName("USBDataFactory" + initialSize);

        // The thread is started first because getLooper waits for a running thread's looper; the
        // thread name ends in initialSize, as in USBDataFactory4096.
        handler = new ViewHandler(this, ft.getLooper(), 2);
    }

    abstract public void onBufferReady(ByteBuffer buffer);
}
