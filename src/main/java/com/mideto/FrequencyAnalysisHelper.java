package com.mideto;

/** Level crossings of a sampled signal and how regular their spacing is. */
public class FrequencyAnalysisHelper {

    // Stores the indexes where the signal crosses level in the given direction; a crossing counts
    // only after the signal has been 10% of the range on the other side. Returns the count stored.
    public static int findCrossings(float[] samples, int count, float level, boolean rising, int[] out, TriggerParams trigger) {
        float hyst = trigger != null ? (float) (trigger.range * 0.1) : 0f;
        count = Math.min(count, samples.length);
        boolean armed = false;
        int n = 0;
        for (int i = 0; i < count && n < out.length; i++) {
            float v = rising ? samples[i] - level : level - samples[i];
            if (v < -hyst) armed = true;
            else if (armed && v >= 0) {
                out[n++] = i;
                armed = false;
            }
        }
        return n;
    }

    // 1 for evenly spaced crossings, falling to 0 as the spread of the intervals reaches their mean.
    public static float regularity(int[] crossings, int count) {
        if (count < 3) return 0f;
        double sum = 0, sumSq = 0;
        for (int i = 1; i < count; i++) {
            double d = crossings[i] - crossings[i - 1];
            sum += d;
            sumSq += d * d;
        }
        int n = count - 1;
        double mean = sum / n;
        if (mean <= 0) return 0f;
        double sd = Math.sqrt(Math.max(0, sumSq / n - mean * mean));
        return (float) Math.max(0, 1 - sd / mean);
    }
}
