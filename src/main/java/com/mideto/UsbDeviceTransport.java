/*
 * Sends vendor control transfers to a USB device and reports progress to an ApiCallback2 listener.
 * open asks the holder for a connection, then calls the listener's start, or flush when no
 * connection comes back. Each send or read calls touch before the transfer and refresh only on
 * success, and sets status to 0 for success or 1 for failure. disconnect releases the holder's
 * interface and closes its connection, then clears both fields here, so later transfers fail their
 * null checks.
 */
package com.mideto;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

public class UsbDeviceTransport implements DeviceTransport {
    public UsbEndpoint inEndpoint;
    public UsbDeviceConnection deviceConnection;
    public ApiCallback2 listener;
    public int lastResult;
    public byte status;
    public final byte[] buffer = new byte[16000];
    public final UsbDeviceHolder holder;

    public UsbDeviceTransport(UsbDevice device) {
        this.holder = new UsbDeviceHolder(device);
    }

    @Override
    public void setListener(ApiCallback2 listener) {
        this.listener = listener;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public void open() {
        deviceConnection = holder.openConnection();

        if (deviceConnection == null) {
            if (listener != null) {
                listener.flush();
            }
        } else {
            // The first endpoint of the holder's interface is kept as the input endpoint.
            inEndpoint = holder.usbInterface.getEndpoint(0);
            if (listener != null) {
                listener.start();
            }
        }
    }

    @Override
    public void close() {
    }

    @Override
    public void reset() {
    }

    @Override
    public void flush() {
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public void setLevel(int level) {
    }

    @Override
    public int getStatus() {
        return 0;
    }

    @Override
    public byte[] readData() {
        return new byte[0];
    }

    @Override
    public void sendSimple(char command) {
        if (listener != null) {
            listener.touch();
        }

        // A plain command sends zero as both value and index.
        if (sendControl(command, 0, 0)) {
            this.status = 0;
            if (listener != null) {
                listener.refresh();
            }
        } else {
            this.status = 1;
        }
    }

    @Override
    public void sendCommand(char command, int wValue, int wIndex, ByteFrameListener callback) {
        if (listener != null) {
            listener.touch();
        }

        // Control transfer value and index are 16-bit, so only the low 16 bits are sent; for
        // example, 0x12345 becomes 0x2345.
        if (sendControl(command, wValue & 0xFFFF, wIndex & 0xFFFF)) {
            this.status = 0;
            if (listener != null) {
                listener.refresh();
            }
        } else {
            this.status = 1;
        }

        // The callback runs after every attempt, with the status and no data. It receives 1 when
        // the transfer failed.
        if (callback != null) {
            callback.onFrame(this.status, null, 0);
        }
    }

    @Override
    public void writeControl(char command, int value, byte[] data, int length) {
        if (listener != null) {
            listener.touch();
        }

        int wValue = value & 0xFFFF;
        boolean success = false;
        if (deviceConnection != null) {
            // With no payload this sends a zero-length request. With a payload it succeeds only
            // when exactly length bytes are transferred.
            if (data == null) {
                success = sendControl(command, wValue, 0);
            } else if (deviceConnection.controlTransfer(64, command, wValue, 0, data, length, 1000) == length) {
                success = true;
            }
        }

        if (success) {
            this.status = 0;
            if (listener != null) {
                listener.refresh();
            }
        } else {
            this.status = 1;
        }
    }

    @Override
    public void readControl(char command, int value, ByteFrameListener callback) {
        if (listener != null) {
            listener.touch();
        }

        byte[] dst = new byte[128];
        int wValue = value & 0xFFFF;

        if (deviceConnection == null) {
            // -1 stands in for the transfer result when there is no connection, so the callback
            // sees a failure.
            lastResult = -1;
        } else {
            lastResult = deviceConnection.controlTransfer(192, command, wValue, 0, dst, 128, 1000);
        }

        // Any positive byte count counts as success. On failure the callback still gets the
        // 128-byte buffer, with length -1 or 0.
        if (lastResult > 0) {
            this.status = 0;
            if (listener != null) {
                listener.refresh();
            }
        } else {
            this.status = 1;
        }

        // Unlike sendCommand, this call has no null check, so callback must be non-null.
        callback.onFrame(this.status, dst, this.lastResult);
    }

    public final boolean sendControl(int request, int value, int index) {
        // A zero-length transfer succeeds only when controlTransfer returns 0. A negative return,
        // or no connection, gives false.
        return deviceConnection != null &&
                deviceConnection.controlTransfer(64, request, value, index, null, 0, 1000) == 0;
    }

    @Override
    public void disconnect() {
        if (holder.connection != null) {
            holder.connection.releaseInterface(holder.usbInterface);
            holder.connection.close();
            holder.connection = null;
            holder.usbInterface = null;
        }

        inEndpoint = null;
        deviceConnection = null;
    }
}
