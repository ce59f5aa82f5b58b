/*
 * Implements the device link over an Android USB connection. open() gets a connection and the
 * first endpoint of the holder's interface, control requests go out as vendor transfers, and
 * bulkRead pulls data from that endpoint. Request methods call listener.onCommand first, set state
 * to 0 on success or 1 on failure, and call onComplete only on success.
 */
package com.mideto;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

public class UsbTransport implements DeviceTransport {
    private static final int BUFSIZE = 16000;
    public final UsbDeviceHolder connector;
    public UsbDeviceConnection connection;
    public UsbEndpoint endpoint;
    public int lastResult;
    public ApiCallback2 listener;
    public byte state;
    /**
     * Staging buffer that bulkRead uses when a read asks for more than BUFSIZE bytes.
     */
    public final byte[] buffer = new byte[BUFSIZE];

    public UsbTransport(UsbDevice device) {
        connector = new UsbDeviceHolder(device);
    }

    @Override
    public final boolean isSupported() {
        return true;
    }

    @Override
    public final void open() {
        connection = connector.openConnection();
        if (connection == null) {
            if(listener != null) listener.onConnectFailed();
        } else {
            endpoint = connector.usbInterface.getEndpoint(0);
            if(listener != null) listener.onConnected();
        }
    }

    @Override
    public final void disconnect() {
        // Releases and closes the connection stored in the holder, then drops the local endpoint
        // and connection so that later requests report failure.
        if (connector.connection != null) {
            connector.connection.releaseInterface(connector.usbInterface);
            connector.connection.close();
            connector.connection = null;
            connector.usbInterface = null;
        }
        endpoint = null;
        connection = null;
    }

    @Override
    public final boolean isConnected() {
        return false;
    }

    @Override
    public final void close() {
    }

    @Override
    public final void setListener(ApiCallback2 l) {
        listener = l;
    }

    @Override
    public final void setLevel(int level) {
    }

    @Override
    public final void reset() {
    }

    @Override
    public final void sendCommand(char command, int valueIn, int indexIn, ByteFrameListener cb) {
        if(listener != null)
            listener.onCommand();

        byte newState = 0;
        // Masking keeps the low 16 bits for the USB setup fields, e.g. 0x12345 becomes 0x2345.
        boolean success = controlWrite(command, valueIn & '\uffff', indexIn & '\uffff');
        if (success) {
            newState = 0;
        } else {
            newState = 1;
        }

        this.state = newState;
        if(listener != null) {
            if (success) {
                listener.onComplete();
            }
        }

        // The callback gets the state with no data and a length of 0.
        if (cb != null) {
            cb.onFrame(this.state, null, 0);
        }
    }

    @Override
    public final void writeControl(char command, int valueIn, byte[] payload, int lenIn) {
        if(listener != null)
            listener.onCommand();

        boolean success = false;
        int value = valueIn & '\uffff';
        if(connection != null) {
            if(payload == null) {
                success = controlWrite(command, value, 0);
            } else {
                // Request type 64 (0x40) is a host-to-device vendor request. Success needs every
                // requested byte to be sent within 1000 ms.
                int resultLen = connection.controlTransfer(64, command, value, 0, payload, lenIn, 1000);
                if (resultLen == lenIn) {
                    success = true;
                }
            }
        }

        if (success) {
            this.state = 0;
            if(listener != null) {
                listener.onComplete();
            }
        } else {
            this.state = 1;
        }
    }

    @Override
    public final void readControl(char command, int valueIn, ByteFrameListener cb) {
        if(listener != null)
            listener.onCommand();

        int value = valueIn & '\uffff';
        // Request type 192 (0xC0) reads up to 128 bytes from the device. lastResult is the byte
        // count, or negative on failure or when there is no connection.
        byte[] data = new byte[128];
        if(connection != null)
            lastResult = connection.controlTransfer(192, command, value, 0, data, data.length, 1000);
        else lastResult = -1;

        // A zero-byte reply also counts as failure.
        if (lastResult > 0) {
            this.state = 0;
            if(listener != null) {
                listener.onComplete();
            }
        } else {
            this.state = 1;
        }

        // cb must be non-null here, unlike in sendCommand. It receives the buffer and lastResult
        // even on failure.
        cb.onFrame(this.state, data, this.lastResult);
    }

    @Override
    public final void sendSimple(char command) {
        if(listener != null)
            listener.onCommand();

        boolean state = controlWrite(command, 0, 0);
        if(state) {
            this.state = 0;
            if(listener != null) {
                listener.onComplete();
            }
        } else {
            this.state = 1;
        }
    }

    @Override
    public final byte[] readData() {
        return new byte[0];
    }

    @Override
    public final void flush() {
    }

    @Override
    public final int getStatus() {
        return 0;
    }

    /**
     * Returns the number of bytes read, or -1 when not connected. A small request is a single bulk
     * transfer whose result is returned as is, negative on error.
     */
    public final int bulkRead(byte[] buffer, int size) {
        if(connection == null) {
            return -1;
        } else if(size > BUFSIZE) {
            int r = 0;
            int pos = 0;
            // Large reads repeat 16000-byte transfers, e.g. a size of 40000 takes 16000, then
            // 16000, then the first 8000 of the third transfer, discarding any extra bytes of that
            // chunk.
            while (pos < size) {
                r = connection.bulkTransfer(endpoint, this.buffer, BUFSIZE, 200);
                // A failed or empty transfer ends the loop, and the partial count is returned.
                if (r < 1) {
                    break;
                }
                if (pos + r >= size) {
                    r = size - pos;
                }
                System.arraycopy(this.buffer, 0, buffer, pos, r);
                pos += r;
                if (pos == size) {
                    break;
                }
            }
            return pos;
        } else {
            return connection.bulkTransfer(endpoint, buffer, size, 200);
        }
    }

    public final boolean controlWrite(int command, int value, int index) {
        // A control write without data succeeds only when the transfer returns 0 bytes, and having
        // no connection counts as failure.
        return connection != null && connection.controlTransfer(64, command, value, index, null, 0, 1000) == 0;
    }
}
