/*
 * Plain mutable holder for one waveform's value, time and level arrays, its size, start time,
 * paint, cursor position and visibility.
 */
package com.mideto;

import android.graphics.Paint;

public final class WaveBuffer {
    public float[] values;
    public long[] times;
    public float[] levels;
    public int height;
    public int width;
    public long startTime;
    public Paint paint;
    public int cursor;
    public boolean visible;
}
