/*
 * Mutable holder grouping a Canvas with edge coordinates, a channel number and a zoom factor.
 */
package com.mideto;

import android.graphics.Canvas;

public class TraceBounds {
    public Canvas canvas;
    public float left;
    public float top;
    public float right;
    public float bottom;
    public int channel;
    public float zoom;
}
