/*
 * Starts a SwapThread with the given rate, size and data only when running is true and scheduled
 * is false, then sets scheduled so later calls do nothing until it is cleared.
 */
package com.mideto;

public class BufferSwapper {

    public volatile double sampleRate;
    public volatile boolean running = false;
    public volatile boolean scheduled = false;

    public int width;
    public int height;

    public float[] writeBuffer = new float[147556];
    public volatile float[] readyBuffer = new float[147556];

    public final synchronized void startProcessing(double sampleRate, int width, int height, float[] data) {
        if (running && !scheduled) {
            scheduled = true;
            SwapThread t = new SwapThread(this);
            t.setInput(sampleRate, width, height, data);
            t.start();
        }
    }

}
