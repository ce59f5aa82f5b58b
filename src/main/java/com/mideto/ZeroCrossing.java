/*
 * Estimates a period from the spacing of the first two rising zero crossings in a sample buffer.
 */
package com.mideto;

public class ZeroCrossing {

    // sampleTime divided by the number of samples between the first two rising zero crossings
    public static double zeroCrossingPeriod(float[] buffer, int size, double sampleTime) {
        float previousSample = buffer[0];
        int startCrossing = -1;
        int endCrossing = -1;

        for (int i = 1; i < size; i++) {
            // A crossing needs a strictly negative sample followed by a strictly positive one, so
            // a sample exactly at 0 hides that crossing.
            if (previousSample < 0 && buffer[i] > 0) {
                if (startCrossing >= 0) {
                    endCrossing = i;
                    break;
                } else {
                    startCrossing = i;
                }
            }
            previousSample = buffer[i];
        }

        if (endCrossing < 0) {
            return Double.NaN;
        }
        // With crossings at samples 3 and 13 this returns sampleTime / 10; fewer than two
        // crossings give NaN above.
        return sampleTime/(endCrossing - startCrossing);
    }
}
