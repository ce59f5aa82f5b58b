/*
 * Implements DeviceTransport over a TCP link. Requests are packed by PacketBuilder into 8-byte
 * packets (sendSimple builds its own 4-byte frame) and sent through a TcpLink with a callback
 * object for each request. Streamed data is read from a DataBlock backed by a RingBuffer. Host and
 * port come from the UsbScopeDevice given to the constructor, and every request method first
 * notifies the registered ApiCallback2 if one is set.
 */
package com.mideto;

import java.io.IOException;
import java.util.concurrent.Executors;

public class ScopeConnection implements DeviceTransport {

    public ApiCallback2 listener;
    public final DataBlock client;
    public volatile String host;
    public volatile int port;
    public final TcpLink connection;

    public ScopeConnection(UsbScopeDevice device) {
        RingBuffer buffer = new RingBuffer(8, 131072);
        this.client = new DataBlock(1234, buffer);
        this.host = device.address.getHostAddress();
        // The port value comes from the device's pollCount field.
        this.port = device.pollCount;
        this.connection = new TcpLink();
    }

    @Override
    public final void setListener(ApiCallback2 listener) {
        this.listener = listener;
    }

    @Override
    public final boolean isSupported() {
        return false;
    }

    @Override
    public final boolean isConnected() {
        return true;
    }

    @Override
    public final void open() {
        // The listener reference is read here and handed to the task, so setListener must be
        // called before open for the socket task to see it.
        Executors.newSingleThreadExecutor().execute(
                new SocketOrUploadTask(this.connection, this.host, this.port, this.listener, 0));
    }

    @Override
    public final void close() {
        this.client.close();
    }

    @Override
    public final void flush() {
        this.client.close();
    }

    @Override
    public final void writeControl(char opcode, int cnt, byte[] params, int length) {
        if (this.listener != null) {
            this.listener.onRequest();
        }

        // Only the low 16 bits of cnt reach the packet, e.g. 70000 becomes 4464, and the parameter
        // field is always zero.
        byte[] buffer = PacketBuilder.buildPacket(opcode, cnt & 65535, 0);
        ConnectionListener listener = new ConnectionListener(this, 0);
        this.connection.send(opcode, buffer, 8, listener);
    }

    @Override
    public final void readControl(char pCode, int pAddress, ByteFrameListener pListener) {
        if (this.listener != null) {
            this.listener.onRequest();
        }

        byte[] buffer = PacketBuilder.buildPacket(pCode, pAddress & 65535, 0);
        CompletionListener2 listener = new CompletionListener2(this, pListener, 1);
        // Unlike sendCommand, this packet carries a zero parameter and the completion listener is
        // built with 1 instead of 0.
        this.connection.send(pCode, buffer, 8, listener);
    }

    @Override
    public final void sendCommand(char pCode, int pAddress, int pParam, ByteFrameListener pListener) {
        if (this.listener != null) {
            this.listener.onRequest();
        }

        byte[] buffer = PacketBuilder.buildPacket(pCode, pAddress & '\uffff', pParam & '\uffff');
        CompletionListener2 listener = new CompletionListener2(this, pListener, 0);
        this.connection.send(pCode, buffer, 8, listener);
    }

    @Override
    public final void sendSimple(char opcode) {
        if (this.listener != null) {
            this.listener.onRequest();
        }

        // Four-byte frame: a leading 3, the low byte of the opcode, then two 0xFF bytes.
        byte[] buffer = new byte[]{(byte) 3, (byte) (opcode & 255), (byte) 255, (byte) 255};
        ConnectionListener connectionListener = new ConnectionListener(this, 1);
        this.connection.send(opcode, buffer, 4, connectionListener);
    }

    /**
     * close, flush and reset all just close the DataBlock; only disconnect touches the TcpLink
     * socket.
     */
    @Override
    public final void reset() {
        this.client.close();
    }

    @Override
    public final byte[] readData() {
        return this.client.buffer.acquireReady();
    }

    @Override
    public final int getStatus() {
        return this.client.currentSample();
    }

    @Override
    public final void setLevel(int level) {
        // The DataBlock is closed before the new value is stored, and then a TaskDispatcher is
        // started on a fresh executor.
        this.flush();
        // Values above 65536 are capped, while zero and negative values pass through unchanged.
        this.client.port = level;

        if (this.client.port > 65536) {
            this.client.port = 65536;
        }

        Executors.newSingleThreadExecutor().execute(new TaskDispatcher(this.client, 16));
    }

    @Override
    public final void disconnect() {
        // Clearing connected first means a repeated disconnect skips the socket block. An
        // IOException from close is swallowed, and the socket reference is dropped either way.
        if (this.connection != null && this.connection.connected) {
            this.connection.connected = false;
            if (this.connection.socket != null) {
                try {
                    this.connection.socket.close();
                } catch (IOException ignoredException) {
                }

                this.connection.socket = null;
            }
        }

        // The DataBlock is closed even when the link was never connected.
        if (this.client != null) {
            this.client.close();
        }
    }
}
