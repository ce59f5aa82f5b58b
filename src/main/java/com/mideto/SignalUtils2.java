/*
 * Static helpers for periodic signals: findCrossings collects threshold crossings with hysteresis,
 * regularityScore rates how evenly spaced those indices are, and variance gives the population
 * variance of a float array.
 */
package com.mideto;

public class SignalUtils2 {
    public static float regularityScore(int[] crossings, int count) {
        // Fewer than three crossings give a neutral 0.5. The score falls linearly with the
        // coefficient of variation and reaches 0 at 0.15, e.g. indices 0, 10, 21 give avg 10.5,
        // std 0.5, cv 0.048, score about 0.68.
        if (count < 3) return 0.5f;
        float sum = 0f;
        for (int i = 1; i < count; ++i) sum += (float) (crossings[i] - crossings[i - 1]);
        float avg = sum / (count - 1);
        if (avg < 1.0E-6f) return 0.0f;
        float variance = 0f;
        for (int i = 1; i < count; ++i) {
            float delta = (float) (crossings[i] - crossings[i - 1]) - avg;
            variance += delta * delta;
        }
        float stdDev = (float) Math.sqrt(variance / (count - 1));
        float cv = stdDev / avg;
        return 1.0f - Math.min(cv / 0.15f, 1.0f);
    }

    public static float variance(int count, float[] data) {
        if (count <= 1) return 0.0f;
        float sum = 0f;
        for (int i = 0; i < count; ++i) sum += data[i];
        float mean = sum / count;
        float sq_sum = 0f;
        for (int i = 0; i < count; ++i) {
            float d = data[i] - mean;
            sq_sum += d * d;
        }
        // Divides by count, giving population rather than sample variance.
        return sq_sum / count;
    }

    public static int findCrossings(float[] samples, int length, float threshold, boolean rising, int[] crossings, StatsAccumulator params) {
        // Band is 10% of params.range around threshold, e.g. threshold 0 and range 2 give ±0.2.
        // The previous sample must lie beyond the far edge and the current one beyond the near
        // edge, so an edge crossing the band over several samples isn't counted.
        float offset = (float) (params.range * 0.1f);
        float thresholdUpper = threshold + offset;
        float thresholdLower = threshold - offset;
        // samples[0] is read unconditionally, so length must be at least 1; output stops once
        // crossings is full.
        boolean wasAbove = samples[0] > threshold;
        int count = 0;
        for (int i = 1; i < length && count < crossings.length; ++i) {
            boolean isAbove = samples[i] > threshold;
            if (rising) {
                if (!wasAbove && isAbove && samples[i - 1] < thresholdLower && samples[i] > thresholdUpper)
                    crossings[count++] = i;
            } else {
                if (wasAbove && !isAbove && samples[i - 1] > thresholdUpper && samples[i] < thresholdLower)
                    crossings[count++] = i;
            }
            wasAbove = isAbove;
        }
        return count;
    }
}
