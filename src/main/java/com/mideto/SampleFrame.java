/*
 * Mutable holder pairing a two-dimensional float array with a count.
 */
package com.mideto;

public final class SampleFrame {
    public float[][] data;
    public int count;
}
