/*
 * Estimates a frequency from edge positions by dividing freq by the mean positive gap between
 * them.
 */
package com.mideto;

public class PeriodCalculator {
    public static float frequencyFromEdges(int[] freqArr, int pointCounter, float freq) {
        float periodAvg = 0f;
        float errorCount = 0;
        // Only positive gaps among the first pointCounter entries count. Positions 0, 10, 20 with
        // freq 1000 give 100, and no positive gap gives -1.
        for (int i1 = 1; i1 < pointCounter; i1++) {
            float period = freqArr[i1]-freqArr[i1-1];
            if (period > 0) {
                periodAvg += period;
                errorCount++;
            }
        }
        if (errorCount != 0) {
            periodAvg = freq/(periodAvg/errorCount);
        } else {
            periodAvg = -1;
        }
        return periodAvg;
    }
}
