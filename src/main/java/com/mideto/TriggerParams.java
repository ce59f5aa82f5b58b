package com.mideto;

/** Per-channel signal levels and timing measured from the latest block of samples. */
public class TriggerParams {
    public volatile double lowerLevel, upperLevel, range, mean, variance, baseLevel;
    // Duty cycle in percent, smoothed by ThresholdAnalyzer.
    public volatile double baseline;
    public volatile double trend, period;
    public volatile int ticks;
    public volatile int phase;
    public volatile double measuredFrequency, measuredPeriod;
    public volatile int measuredCount;
    public volatile double resolution;

    // Takes min, max, mean and variance of the first count samples.
    public final void analyze(int count, float[] samples) {
        if (samples == null) return;
        count = Math.min(count, samples.length);
        if (count <= 0) return;
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE, sum = 0, sumSq = 0;
        for (int i = 0; i < count; i++) {
            double v = samples[i];
            if (v < min) min = v;
            if (v > max) max = v;
            sum += v;
            sumSq += v * v;
        }
        lowerLevel = min;
        upperLevel = max;
        baseLevel = min;
        range = max - min;
        mean = sum / count;
        variance = Math.max(0, sumSq / count - mean * mean);
    }
}
