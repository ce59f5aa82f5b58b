/*
 * Holds one Bluetooth connection: its socket, its output and input streams, a receive byte buffer,
 * and a 1024-entry sample array shared with a SampleBuffer. close shuts the streams and the socket
 * once, then disposes any attached DataLoader. logIfClosed lets callers stop work on a closed
 * connection.
 */
package com.mideto;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final public class Device {
    public final BluetoothSocket socket;
    public final OutputStream output;
    public final InputStream input;
    public final byte[] buffer;
    public final String name;
    public DataLoader loader;
    public volatile short[] samples;
    public volatile SampleBuffer ringBuffer;
    public boolean closed = false;

    public Device(String str, BluetoothSocket s, OutputStream os, InputStream is) {
        name = str;
        socket = s;
        output = os;
        input = is;

        buffer = new byte[8192 + 64];
        samples = new short[1024];
        ringBuffer = new SampleBuffer(samples.length);
        // The SampleBuffer gets this same array, so samples and ringBuffer.samples name one array
        // until either field is reassigned.
        ringBuffer.samples = samples;
    }

    public final void close() throws IOException {
        // closed is set before any stream is closed, so if one close throws, later calls skip all
        // three.
        if (!closed) {
            closed = true;

            input.close();

            output.close();

            socket.close();

        }

        // Runs on every call, not only the first; setting loader to null makes the disposal happen
        // once.
        if (loader != null) {
            loader.disposables.dispose();
            loader = null;
        }
    }

    /**
     * Returns quietly while open; once closed it hands off to
     * ConfigFileHandler.throwIllegalArgumentMessage.
     */
    public final void logIfClosed() {
        if (!closed) return;
        ConfigFileHandler.throwIllegalArgumentMessage("Connection closed");
    }
}
