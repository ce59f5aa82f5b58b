/*
 * Collects min, max, sum and sum of squares over a batch of samples and turns them into display
 * statistics. Callers run reset, then addSample for each value, then commit(n, reset), or call
 * accumulate to do all three. commit derives range, midpoint, average, a smoothed mean and stdDev;
 * it snaps the displayed bounds when reset is true and eases them a tenth of the way otherwise.
 * computeVariance and computeErrorEstimate read the avg and stdDev left by the last commit.
 * loadFromNative fills the same fields from a native float array and rebuilds the symmetric
 * anchors that reset uses.
 */
package com.mideto;

import com.mideto.hscope.jnia;

public class StatsAccumulator extends Range {
    volatile public double midpoint,
            min, max,
            avg,
            stdDev, sum, sumSq, range, smoothedMean,
            trend = -1, spread, variance, lastMin, lastMax, smoothBaseline, smoothError, period, resolution;

    volatile public int changePeriod, ticks;
    volatile public double dutyCycle = -1, power, envelopeMax, envelopeMin;
    volatile public boolean hasEnvelope;
    volatile public double margin;
    volatile public int blockSize = 1;

    volatile public boolean smoothSamples = false, used, warmedUp;

    public StatsAccumulator() {
        smoothSamples = false;
        smoothedMean = 0.0;
        smoothBaseline = 0.0;
        smoothError = -1.0;
        warmedUp = false;
    }

    @Override
    public final void reset() {
        // Seeds max from anchorHigh and min from anchorLow, so a sample only moves max once it
        // exceeds anchorHigh.
        this.max = anchorHigh;
        this.min = anchorLow;
        this.sum = 0;
        this.sumSq = 0;
        // With smoothing on and used unset, smoothedMean is kept so commit can keep easing it
        // across batches.
        if (!smoothSamples || used) smoothedMean = 0.0;
    }

    /**
     * Population variance around avg, which must already hold this batch's mean from commit; n of
     * 0 or 1 gives 0. Samples 2 and 4 with avg 3 give (1 + 1) / 2 = 1.
     */
    public final void computeVariance(int n, float[] samples) {
        if (n <= 1) {
            variance = 0.0;
            return;
        }

        // The compound += narrows the running sum to float after each add, so the result keeps
        // float precision.
        float ssVar = 0;

        for (int i = 0; i < n; i++) {
            double diff = samples[i] - this.avg;
            ssVar += diff * diff;
        }

        this.variance = ssVar / n;
    }

    /**
     * samples must hold at least n values; commit with reset true makes the displayed bounds snap
     * to this batch.
     */
    public final void accumulate(final int n, float[] samples) {
        reset();

        for (int i = 0; i < n; i++) {
            addSample(samples[i]);
        }

        commit(n, true);
    }

    /**
     * Stores stdDev squared over n: stdDev 2 with n 4 gives 1; n of 0 stores the -1 marker.
     */
    public final void computeErrorEstimate(int n) {
        if (n == 0) {
            smoothError = -1.0; // N/A
            return;
        }

        smoothError = stdDev * stdDev / n;
    }

    // finalize stats and perform auto-scaling
    public final void commit(int n, boolean reset) {
        // lastMax and lastMin keep this batch's raw extremes before the displayed bounds are
        // eased.
        this.lastMax = this.max;
        this.lastMin = this.min;

        // Without reset, each commit moves the displayed bounds a tenth of the way to the batch
        // extreme: maxValue 10 and max 20 give 11.
        if (reset) {
            this.maxValue = this.max;
            this.minValue = this.min;
        } else {
            // Auto-scaling averager
            maxValue += (max - maxValue) / 10.0;
            minValue += (min - minValue) / 10.0;
        }

        updateMaxStep();

        this.range = maxValue - minValue;
        this.midpoint = minValue + range / 2.0;
        // n must be positive; 0 makes avg and stdDev NaN or infinite. stdDev is sqrt(sumSq / n),
        // the root mean square of the samples: 3 and 4 give sqrt(12.5) ≈ 3.54. Without reset,
        // stdDev moves a tenth of the way there.
        this.avg = sum / n;

        // smoothedMean follows avg exactly on reset, when smoothing is off, or when used is set.
        // Otherwise it moves a tenth of the way: from 0 toward avg 5 it becomes 0.5.
        if (reset || !smoothSamples || used)
            smoothedMean = avg;
        else
            smoothedMean += (avg - smoothedMean) / 10.0;

        // compute standard deviation
        if (reset)
            stdDev = Math.sqrt(sumSq / n);
        else
            stdDev += (Math.sqrt(sumSq / n) - stdDev) / 10.0;

        // ticks cycles 1, 2, 3, 4, 0 across commits.
        ticks++;
        if (ticks > 4) ticks = 0;
    }

    /**
     * The array must have at least 13 entries; indices 0 to 6 and 12 are read.
     */
    public final void loadFromNative(int ptr) {
        float[] m = jnia.readFloats(ptr);
        minValue = m[0];
        maxValue = m[1];
        maxStep = m[2];
        range = m[3];
        midpoint = m[4];
        smoothedMean = m[5];
        stdDev = m[6];
        variance = m[12];

        updateMaxStep();

        // Example: minValue -3 and maxValue 5 give anchorLow 10 and anchorHigh -6. The larger
        // magnitude wins, so anchorHigh becomes -10, and a later reset starts max at -10 and min
        // at 10.
        anchorLow = maxValue * 2.0;
        anchorHigh = minValue * 2.0;

        // keep the anchors symmetric around zero
        if (Math.abs(anchorLow) > Math.abs(anchorHigh)) {
            anchorHigh = -anchorLow;
        } else {
            anchorLow = -anchorHigh;
        }
    }

    public final void addSample(float sample) {
        // filter infinities
        if (sample == Float.POSITIVE_INFINITY || sample == Float.NEGATIVE_INFINITY)
            return;

        if (sample > this.max) this.max = sample;
        if (sample < this.min) this.min = sample;

        this.sum += sample;
        this.sumSq += sample * sample;
    }

    /**
     * Zeroes the displayed results only; min, max, sum, sumSq and variance keep their values until
     * the next reset or computation.
     */
    public final void clear() {
        maxValue = 0;
        minValue = 0;
        range = 0;
        midpoint = 0;
        avg = 0;
        smoothedMean = 0;
        stdDev = 0;
        trend = 0;
    }

    /**
     * The int argument is not used.
     */
    public StatsAccumulator(int i) {
        this();
    }
}
