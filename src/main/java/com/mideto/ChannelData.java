/*
 * Mutable holder for one channel's 4096-short sample buffer, its write position and its
 * acquisition settings; the buffer and position are volatile for cross-thread visibility.
 */
package com.mideto;

public final class ChannelData {
    public volatile short[] samples = new short[4096];
    public volatile int writePos;
    public int bufferSize = 128;
    public int sampleRate = 8;
    public int channels = 1;
    public boolean running = false;
    public int value, range, offset;
    public boolean enabled;
}
