/*
 * Defines what a device link offers: opening, closing and resetting it, registering a callback,
 * and sending control requests, commands and data reads, with replies delivered through
 * ByteFrameListener.
 */
package com.mideto;

public interface DeviceTransport {

    boolean isSupported();

    void open();

    void disconnect();

    boolean isConnected();

    void close();

    void setListener(ApiCallback2 callback);

    void setLevel(int level);

    void reset();

    void writeControl(char request, int value, byte[] buf, int len);

    void readControl(char request, int value, ByteFrameListener callback);

    void sendCommand(char command, int value, int value2, ByteFrameListener callback);

    int getStatus();

    void sendSimple(char request);

    byte[] readData();

    void flush();
}
