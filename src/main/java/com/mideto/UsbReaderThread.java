/*
 * Drives a single bulk-IN UsbRequest in a loop: it waits for completions, passes the completed
 * buffer to the transport's current transferListener, and resubmits the request for 65536 bytes.
 */
package com.mideto;

import android.hardware.usb.UsbRequest;

import java.nio.ByteBuffer;

/** Waits for finished bulk-IN requests of a UsbBulkTransport, hands each filled buffer to its listener and queues the request again. */
public final class UsbReaderThread extends Thread {
    public final UsbBulkTransport transport;
    public volatile boolean active;

    public UsbReaderThread(UsbBulkTransport transport) {
        this.transport = transport;
    }

    @Override
    public void run() {
        if (transport.inRequest == null) return;
        // The first submit starts the cycle. If it fails, the thread ends straight away.
        if (!UsbBulkTransport.queueRequest(transport.inRequest, 65536)) return;
        while (active) {
            UsbRequest done = transport.connection.requestWait();
            // A null result from requestWait ends the loop.
            if (done == null) break;
            ByteBuffer buffer = (ByteBuffer) done.getClientData();
            // Completions of other requests only have their buffer returned to ByteBufferPool.
            if (done != transport.inRequest) {
                if (buffer != null) ByteBufferPool.recycle(buffer);
                continue;
            }
            // The listener is read again on each pass, so swapping it takes effect at the next
            // transfer.
            ApiCallback2 listener = transport.transferListener;
            if (listener != null && buffer != null) {
                // Flips the buffer so the listener reads from position 0 up to the filled limit.
                buffer.flip();
                listener.dispatchBuffer(buffer, 0);
            }
            if (!UsbBulkTransport.queueRequest(done, 65536)) break;
        }
    }
}
