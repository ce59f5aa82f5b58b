/*
 * Plain mutable holder without validation; the filling code must keep taps, resolution and table
 * consistent.
 */
package com.mideto;

/** A cached interpolation kernel table: taps per row, rows per unit phase, and start offset. */
public class KernelData {
    public int taps;
    public int resolution;
    public int offset;
    public float[][] table;
}
