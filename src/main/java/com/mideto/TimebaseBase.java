/*
 * Volatile roll and segment settings that other threads read through getValue.
 */
package com.mideto;

/**
 * Roll/segment timebase settings a driver keeps beside its range table: parameter 21 (X scroll),
 * 22 (timebase), 23 (ratio) and 28 (Y scroll). getValue answers -1 for ids it does not own.
 */
public class TimebaseBase {
    public volatile long timebase;
    public volatile long startPosition;
    public volatile long endPosition;
    public volatile double ratio;
    public volatile double minLevel;
    public volatile double maxLevel;
    public volatile boolean invertedX;
    public volatile boolean invertedY;

    public void setRatio(double ratio) {
        if (ratio < minLevel) ratio = minLevel;
        if (ratio > maxLevel) ratio = maxLevel;
        // Clamped to minLevel..maxLevel, with the maximum checked last: with 0.5..4, 10 becomes 4.
        // While both limits stay 0, every ratio becomes 0.
        this.ratio = ratio;
    }

    public double getValue(int id) {
        switch (id) {
            case 21: return invertedX ? 1.0 : 0.0;
            // The long timebase is returned widened to double.
            case 22: return timebase;
            case 23: return ratio;
            case 28: return invertedY ? 1.0 : 0.0;
            default: return -1.0;
        }
    }
}
