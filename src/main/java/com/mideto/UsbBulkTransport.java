/*
 * Opens bulk transfer requests on interface 0 of a USB scope device and starts a reader thread as
 * soon as it is built. Read requests are queued with direct 64 KiB buffers taken from a shared
 * pool, and each buffer is attached to its request so the completion side can reach it. Control
 * transfers and the idle calls share this object's monitor, so they serialize with each other.
 */
package com.mideto;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public final class UsbBulkTransport {
    /**
     * Volatile so a thread reading it sees a fully published reference.
     */
    public static volatile UsbBulkTransport instance;

    public final UsbDeviceConnection connection;
    public final UsbInterface usbInterface;
    public UsbRequest inRequest;
    public UsbRequest outRequest;
    public UsbEndpoint inEndpoint;
    public UsbEndpoint outEndpoint;
    public final UsbScopeDevice device;
    public ApiCallback2 transferListener;
    public volatile boolean running = false;

    /**
     * Caps the length at 65536, the capacity of every pooled buffer, so a request never asks for
     * more than its buffer holds. A free pooled buffer is reused; otherwise a new native-order
     * direct buffer is allocated. The buffer is cleared, attached as client data and queued, and
     * the result of queue() is returned.
     */
    public static boolean queueRequest(UsbRequest request, int length) {
        if (length > 65536) length = 65536;
        ArrayList pool = ByteBufferPool.pool;
        ByteBuffer buffer;
        // reuse a pooled buffer when one is free
        synchronized (pool) {
            if (pool.size() > 0) {
                buffer = (ByteBuffer) pool.remove(0);
            } else {
                buffer = ByteBuffer.allocateDirect(65536);
                buffer.order(ByteOrder.nativeOrder());
            }
        }
        ((Buffer) buffer).clear();
        request.setClientData(buffer);
        return request.queue(buffer, length);
    }

    /**
     * Scans interface 0 for bulk endpoints: number 4 becomes the IN endpoint and 6 the OUT
     * endpoint, each with its own initialized request, and number 2 is skipped.
     */
    public UsbBulkTransport(UsbScopeDevice device) {
        this.device = device;
        this.usbInterface = device.device.getInterface(0);
        UsbDeviceConnection c = device.connection;
        UsbRequest request = null;
        UsbEndpoint endpoint = null;
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint ep = usbInterface.getEndpoint(i);
            if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                int number = ep.getEndpointNumber();
                if (number != 2) {
                    if (number == 4) {
                        inEndpoint = ep;
                        request = new UsbRequest();
                        inRequest = request;
                        endpoint = inEndpoint;
                    } else if (number == 6) {
                        outEndpoint = ep;
                        request = new UsbRequest();
                        outRequest = request;
                        endpoint = outEndpoint;
                    }
                    request.initialize(c, endpoint);
                }
            }
        }
        // The connection is stored before the reader thread starts, so the thread sees it set.
        this.connection = c;
        UsbReaderThread reader = new UsbReaderThread(this);
        reader.active = true;
        reader.start();
    }

    public final boolean controlTransfer(int requestType, int request, int value, int index, int offset, int length, byte[] buffer) {
        synchronized (this) {
            // Uses a 5000 ms timeout and reports false when there is no connection or the transfer
            // returns a negative count.
            return (connection != null) && (connection.controlTransfer(requestType, request, value, index, buffer, offset, length, 5000) >= 0);
        }
    }

    /**
     * The empty synchronized block only takes and releases the monitor, so the caller waits until
     * any controlTransfer in progress finishes.
     */
    public final void awaitIdle() {
        synchronized (this) {
        }
    }

    public final void releaseIdle() {
        synchronized (this) {
        }
    }
}
