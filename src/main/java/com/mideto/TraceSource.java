/*
 * Holds the latest batch of extra-trace samples together with their rate and time offset. The
 * loader writes them under the object's lock and TraceOverlay reads them under the same lock.
 */
package com.mideto;

/** Samples of an extra trace (the audio input) to be drawn over the scope graph. */
public final class TraceSource {
    public volatile boolean enabled;
    public volatile float[] samples = new float[0];
    public volatile int count;
    public volatile double sampleRate;
    public volatile double timeOffset;

    public final synchronized void load(double sampleRate, int count, double timeOffset, float[] data) {
        this.sampleRate = sampleRate;
        this.timeOffset = timeOffset;
        // Null data counts as zero samples. The number kept is the smaller of the requested count
        // and the data length.
        int n = data == null ? 0 : Math.min(count, data.length);
        // The array only grows and is never shrunk, so samples.length can exceed count. Readers
        // must stop at count.
        if (samples.length < n) samples = new float[n];
        if (n > 0) System.arraycopy(data, 0, samples, 0, n);
        this.count = n;
    }
}
