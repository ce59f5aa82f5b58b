package com.mideto;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The period measurement from rising zero crossings. */
public class MeasurementTest {

    @Test
    public void periodOfASineIsFoundFromTwoRisingCrossings() {
        float[] s = new float[200];
        for (int i = 0; i < s.length; i++) s[i] = (float) Math.sin(2 * Math.PI * (i + 0.5) / 50);
        // 50 samples per period; sample time 1 ms in all gives 1 ms / 50
        assertEquals(0.001 / 50, ZeroCrossing.zeroCrossingPeriod(s, s.length, 0.001), 1e-12);
    }

    @Test
    public void frequencyOfARepeatedBitPatternBetween0And5VIsFound() {
        int[] bits = {1, 1, 0, 1, 0, 0, 0}; // 10 samples a bit: the pattern repeats every 70 samples
        float[] s = new float[5000];
        for (int i = 0; i < s.length; i++) s[i] = bits[(i / 10) % bits.length] * 5f;
        StatsAccumulator t = new StatsAccumulator();
        t.accumulate(s.length, s);
        t.computeVariance(s.length, s);
        RateAnalyzer r = new RateAnalyzer();
        r.sampleRate = r.peakTracker.value = r.spectralEstimator.value = r.autoCorrelator.value = 1e6; // as Session sets them
        r.estimateRate(s, s.length, t);
        assertEquals(1e6 / 70, t.trend, 1e-6);
    }
}
