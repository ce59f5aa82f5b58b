/*
 * Collects samples into a fixed short array of maxSize entries across repeated fill calls. state
 * is 0 when new, 1 while filling and 2 once full, after which every fill returns -2. A fill
 * returns the input index of the sample that filled the buffer, or -1 once it has read up to
 * length. count and position persist between calls.
 */
package com.mideto;

public class SampleBuffer2
{
    public volatile short[] buffer;
    public volatile int count;
    public volatile int state;
    public volatile int position;

    public SampleBuffer2(final int minSize, int maxSize)
    {
        this.buffer = new short[maxSize];
        this.state = 0;
        this.count = 0;
    }

    public final int fillFromFloats(final double normalizing, int start, final int length, final float[] data)
    {
        if (this.state == 2)
            return -2;

        this.state = 1;
        position = start;
        // length is an end index into data, not a count from start.
        while (position < length) {
            // Scales so that normalizing maps to 32767: with normalizing 2.0, a sample of 1.0
            // gives 16383.5, truncated to 16383.
            this.buffer[this.count] = (short)((int)(1.0 * (double)data[position] * 32767.0 / normalizing));
            float n = data[position];
            ++this.count;
            if (this.count == this.buffer.length) {
                this.state = 2;
                // The returned index has already been stored, so a caller resuming elsewhere would
                // start at position + 1.
                return position;
            }
            ++position;
        }
        return -1;
    }

    public final int fillFromShorts(final short[] data, int start, final int length)
    {
        if (this.state == 2)
            return -2;

        this.state = 1;
        position = start;
        while (position < length) {
            this.buffer[this.count] = data[position];
            ++this.count;
            if (this.count == this.buffer.length) {
                this.state = 2;
                return position;
            }
            ++position;
        }
        return -1;
    }
}
