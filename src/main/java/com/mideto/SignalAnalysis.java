package com.mideto;

public class SignalAnalysis {

    /** Calculates regularity score 0 (irregular) to 1 (perfectly regular).
     *  Based on coefficient of variation of crossing intervals. */
    public static float regularity(int[] crossings, int count) {
        // With fewer than three crossings there are too few intervals to judge, so the result is a
        // neutral 0.5.
        if (count < 3) return 0.5f;
        float meanInterval = 0;
        for (int j = 1; j < count; j++)
            meanInterval += crossings[j] - crossings[j - 1];
        meanInterval /= (count - 1);

        if (meanInterval < 1e-6f) return 0;

        float variance = 0;
        for (int j = 1; j < count; j++) {
            float dev = (crossings[j] - crossings[j - 1]) - meanInterval;
            variance += dev * dev;
        }
        variance /= (count - 1);
        // Variation of 10% of the mean interval or more gives 0; a standard deviation of 0.05 with
        // a mean of 1 gives 0.5.
        return 1f - Math.min(1f, (float) Math.sqrt(variance) / meanInterval / 0.1f);
    }

    /** Find crossings of a level in signal.
     *  Rising=true: find rising edges only, false: falling edges only */
    public static int findCrossings(float[] samples, int n, float crossLevel,
                                     boolean rising, int[] out, StatsAccumulator acc) {
        // hysteresis: signal must move by noise amount before switch
        double noise = acc.range * 0.10000000149011612;
        // if the signal stays on one side of zero, increase noise
        if (acc.min >= 0) noise = Math.max(noise, acc.range * 0.15000000596046448);
        else if (acc.max <= 0) noise = Math.max(noise, acc.range * 0.15000000596046448);
        // Hysteresis is 10% of the signal range, and 15% when the signal stays on one side of
        // zero.
        float hysteresis = (float) noise;

        double cHi, cLo;
        if (acc.min >= 0) {
            cHi = crossLevel + hysteresis;
            // The band is kept within 90% of the extreme on the side the signal does not cross, so
            // a one-sided signal can still reach it.
            cLo = Math.max(crossLevel - hysteresis, acc.min * 0.8999999761581421);
        } else if (acc.max <= 0) {
            cHi = Math.min(crossLevel + hysteresis, acc.max * 0.8999999761581421);
            cLo = crossLevel - hysteresis;
        } else {
            cHi = crossLevel + hysteresis;
            cLo = crossLevel - hysteresis;
        }

        int cnt = 0;
        int crossed = (samples[0] > crossLevel) ? 1 : 0;

        // The loop stops at n-2 and when out is full, so the result never exceeds out.length.
        for (int j = 1; j < n - 1 && cnt < out.length; j++) {
            boolean above = samples[j] > crossLevel;
            if (crossed != (above ? 1 : 0)) {
                // crossing detected, check hysteresis
                if (rising && crossed == 0 && above) {
                    // rising edge: was below cLo, now above cHi
                    if (samples[j - 1] <= cLo && samples[j] >= cHi)
                        out[cnt++] = j;
                } else if (!rising && crossed != 0 && !above) {
                    // falling edge: was above cHi, now below cLo
                    if (samples[j - 1] >= cHi && samples[j] <= cLo)
                        out[cnt++] = j;
                }
                // Every change of side updates the state, even if the hysteresis check rejected
                // the crossing.
                crossed = above ? 1 : 0;
            }
        }
        return cnt;
    }
}
