/*
 * Both methods run the same two 10% tests on a signal's statistics and pass only if both hold.
 * First, the midpoint of the peaks must lie near the mean. Second, the measured RMS must match a
 * sine on that mean whose amplitude is either half the peak-to-peak or the distance from the mean
 * to the upper peak, whichever fits better.
 */
package com.mideto;

/**
 * Checks whether signal statistics match a symmetric waveform within a 10% tolerance.
 */
public class GeometryValidator {
    public static class Result2 {
        public boolean valid;
    }

    public static boolean isValidL(final StatsAccumulator p) {
        Result2 res1 = new Result2();

        // Symmetry test: for example, max 3, min -1 and smoothedMean 0.8 give an offset of 0.2,
        // which is 5% of a span() of 4, so the test passes.
        double mean = (p.max + p.min) / 2.0;
        double symmetryError = Math.abs(mean - p.smoothedMean);
        double peakToPeak = p.span();
        double symmetryRatio = (symmetryError / peakToPeak) * 100;

        res1.valid = symmetryRatio < 10;

        double halfSpan = peakToPeak / 2.0;
        // A sine of amplitude A on offset C has RMS sqrt(A²/2 + C²). So halfSpan 2 and mean 0
        // expect about 1.414, which is compared with stdDev.
        double theoreticalStdSym = Math.sqrt(
                halfSpan * halfSpan / 2.0 + p.smoothedMean * p.smoothedMean);
        double absDevSym = Math.abs(theoreticalStdSym - p.stdDev);
        double absDevSymPct = (absDevSym / p.stdDev) * 100;

        double asymSpan = p.max - p.smoothedMean;
        double absDevAsym1 = asymSpan * asymSpan / 2.0 + (p.smoothedMean) * (p.smoothedMean);
        absDevAsym1 = Math.abs(Math.sqrt(absDevAsym1) - p.stdDev);
        double absDevAsym1Pct = (absDevAsym1 / p.stdDev) * 100;

        double absDevAsymPct = Math.min(absDevSymPct, absDevAsym1Pct);

        // A zero span or zero stdDev makes a ratio infinite or NaN, and both compare false against
        // 10, so the check fails.
        return res1.valid && absDevAsymPct < 10;
    }

    public static boolean isValidH(final ChannelState state) {
        Result2 res = new Result2();

        double meanDiff = Math.abs((state.peakHigh + state.peakLow) / 2.0 - state.mean);
        res.valid = meanDiff / state.peakToPeak * 100 < 10;

        double halfSpan = state.peakToPeak / 2.0;
        double rmsSym = Math.sqrt(halfSpan * halfSpan / 2.0 + state.mean * state.mean);
        double errorSym = Math.abs(rmsSym - state.rms);
        double errorSymPct = errorSym / state.rms * 100;

        double asymSpan = state.peakHigh - state.mean;
        double rmsAsym = asymSpan * asymSpan / 2.0 + state.mean * state.mean;
        double errorAsym = Math.abs(Math.sqrt(rmsAsym) - state.rms);
        double errorAsymPct = errorAsym / state.rms * 100;

        double minErrorPct = Math.min(errorSymPct, errorAsymPct);

        return res.valid && minErrorPct < 10;
    }
}
