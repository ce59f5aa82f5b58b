/*
 * Plain holder of a 65546-byte array, its used size, a state value and an OscilloscopeScreen
 * listener.
 */
package com.mideto;

public class DataBuffer {
    public volatile byte[] data = new byte[65546];
    public volatile int dataSize = 0;
    public OscilloscopeScreen listener;
    public volatile int state = 0;
}
