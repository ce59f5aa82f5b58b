/*
 * Estimates a frequency, in the units of rate, from sorted sample indexes of signal crossings.
 */
package com.mideto;

/** Frequency from the mean spacing of crossing indexes. */
public class FrequencyByZeroCross {

    // Returns rate / mean interval, or -1 when fewer than two crossings span a positive distance.
    public static float fromCrossings(int[] crossings, int count, float rate) {
        if (count < 2) return -1f;
        int span = crossings[count - 1] - crossings[0];
        if (span <= 0) return -1f;
        // There are count-1 intervals over the span: crossings 10, 30, 50 at rate 1000 give 1000 *
        // 2 / 40 = 50.
        return rate * (count - 1) / span;
    }
}
