/*
 * Interface for a consumer that is written byte arrays with a length and can be flushed.
 */
package com.mideto;

public interface DataSink {
    void write(byte[] data, int length);

    void flush();
}
