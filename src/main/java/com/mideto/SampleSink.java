/*
 * Receiver contract for byte or short sample blocks with a transport source.
 */
package com.mideto;

public interface SampleSink {
    void setSize(int size);

    DeviceTransport getSource();

    void writeBytes(byte[] buffer, int offset, int count);

    void writeShorts(short[] buffer, int count);
}
