/*
 * Mutable holder, with no behaviour, for paired coefficient and value arrays, a write position, a
 * count, a ready flag and a scale/offset pair.
 */
package com.mideto;

public final class BufferState {
    public Band[] coefficientsA;
    public Band[] coefficientsB;
    public double[] valuesA;
    public double[] valuesB;
    public int writeIndex;
    public int count;
    public boolean ready;
    public float scale;
    public float offset;
}
