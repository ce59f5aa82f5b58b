/*
 * Checks that ZeroCrossing.zeroCrossingPeriod finds a sine's period from the spacing of its rising
 * zero crossings, scaled by the time argument passed in.
 */
package com.mideto;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The period measurement from rising zero crossings. */
public class MeasurementTest {

    @Test
    public void periodOfASineIsFoundFromTwoRisingCrossings() {
        float[] s = new float[200];
        // The half-sample shift keeps every sample off exactly zero, so each crossing falls
        // between two samples.
        for (int i = 0; i < s.length; i++) s[i] = (float) Math.sin(2 * Math.PI * (i + 0.5) / 50);
        // 50 samples per period; sample time 1 ms in all gives 1 ms / 50
        assertEquals(0.001 / 50, ZeroCrossing.zeroCrossingPeriod(s, s.length, 0.001), 1e-12);
    }
}
