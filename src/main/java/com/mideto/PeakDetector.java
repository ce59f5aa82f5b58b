/*
 * Turns a sampled signal into a per-sample rate trace or a per-period percentage trace. Both
 * passes estimate a frequency and start the filter with the sample interval and a fifth of that
 * frequency. They remove the mean into output, filter output in place while tracking the maximum,
 * and set the threshold to a tenth of that maximum. A hysteresis scan then counts a rising
 * crossing when a sample exceeds the threshold and rearms only after one drops below its negative.
 * Each value produced at a crossing is also passed to the owner's calc.
 */
package com.mideto;

import java.util.Arrays;

public final class PeakDetector {

    /**
     * Must be non-null before either pass runs; it is reset after each filtering loop so the next
     * pass starts from fresh filter state.
     */
    public ProcessingStarter filter;

    public double maxValue;
    /**
     * Multiplies the sample distance between crossings. With the constructor's 0 the rate division
     * yields infinity, so callers set it first.
     */
    public double scale;
    public double sampleInterval;
    /**
     * The constructor's 1.0 holds only until the first pass, which replaces it with maxValue / 10.
     */
    public double threshold;

    public int currentIndex;

    // Scan state, reset at the start of every run.
    public int firstPeakIndex;
    public int fillIndex;
    public int startIndex;

    public boolean aboveThreshold;
    public boolean peakFound;

    public final ScopeEngine owner;

    public PeakDetector(ScopeEngine owner) {
        this.owner = owner;
        this.threshold = 1.0d;
        this.scale = 0.0d;
    }

    /**
     * Filters the signal, finds rising threshold crossings and writes the rate
     * between consecutive crossings into the output buffer, filling the samples
     * in between.
     *
     * @param data        raw input samples
     * @param output      buffer that receives the filtered signal and then the rate values
     * @param sampleCount number of valid samples in {@code data}
     */
    public final void detectPeaks(float[] data, float[] output, int sampleCount) {
        Arrays.fill(output, 0.0f);
        aboveThreshold = false;
        firstPeakIndex = 0;
        currentIndex = 0;
        peakFound = false;

        double freq = FftUtil.estimateFrequency(data, sampleCount, this.sampleInterval);
        filter.startPulseTask(this.sampleInterval, 0.2 * freq, 1);

        SignalUtils.subtractMean(data, output, sampleCount);
        maxValue = 0.0d;
        for (currentIndex = 0; currentIndex < sampleCount; currentIndex++) {
            float filtered = (float) filter.process(output[currentIndex]);
            output[currentIndex] = filtered;
            if (filtered > maxValue) {
                maxValue = filtered;
            }
        }
        filter.reset();
        // If no filtered sample is positive, maxValue stays 0 and the threshold is 0, so any
        // positive sample counts as a crossing.
        threshold = maxValue / 10.0d;
        currentIndex = 0;
        while (true) {
            int index = currentIndex;
            if (index >= sampleCount) {
                return;
            }
            double value = output[index];
            // Rearming needs a sample below -threshold, so wobble near the threshold is not
            // counted twice. With a threshold of 0.5, the sequence 0.6, 0.4, 0.7 gives one
            // crossing; a sample under -0.5 must come between them.
            if (aboveThreshold) {
                double limit = threshold;
                if (value < -limit) {
                    aboveThreshold = false;
                }
            } else {
                if (value > threshold) {
                    aboveThreshold = true;
                    // The first crossing only records its position and writes no value. Samples
                    // before it, and after the last crossing, keep their filtered values.
                    if (!peakFound) {
                        peakFound = true;
                        startIndex = index;
                        firstPeakIndex = index;
                    } else {
                        // Distance in samples times scale, inverted, then divided by 1000. For
                        // example, crossings 1000 samples apart with scale 1e-6 give 1 / 0.001 /
                        // 1000 = 1.0.
                        output[index] = ((float) (1.0d / ((index - firstPeakIndex) * scale))) / 1000.0f;
                        int previous = firstPeakIndex;
                        // Fill the samples since the previous crossing, flat or by linear interpolation.
                        if (previous == this.startIndex || output[index] == output[previous]) {
                            for (fillIndex = previous; fillIndex < currentIndex; fillIndex++) {
                                output[fillIndex] = output[currentIndex];
                            }
                        } else {
                            for (fillIndex = previous; fillIndex < currentIndex; fillIndex++) {
                                float base = output[previous];
                                output[fillIndex] = base + (((output[currentIndex] - base) * (fillIndex - previous)) / (currentIndex - previous));
                            }
                        }
                        // Publish the latest computed value.
                        owner.scope.calc.addSample(output[currentIndex]);
                        // The next interval is measured from this crossing.
                        firstPeakIndex = currentIndex;
                    }
                }
            }
            currentIndex++;
        }
    }

    /**
     * Filters the signal and writes, for each period between rising crossings,
     * the part spent above the threshold as a percentage of the period.
     */
    public final void computePercentRise(float[] data, float[] output, int sampleCount) {
        float percent = 0.0f;
        Arrays.fill(output, 0.0f);
        aboveThreshold = false;
        currentIndex = 0;
        peakFound = false;

        double freq = FftUtil.estimateFrequency(data, sampleCount, this.sampleInterval);
        filter.startPulseTask(this.sampleInterval, 0.2 * freq, 1);

        SignalUtils.subtractMean(data, output, sampleCount);
        maxValue = 0.0d;
        for (currentIndex = 0; currentIndex < sampleCount; currentIndex++) {
            float filtered = (float) filter.process(output[currentIndex]);
            output[currentIndex] = filtered;
            if (filtered > maxValue) {
                maxValue = filtered;
            }
        }
        filter.reset();
        threshold = maxValue / 10.0d;
        currentIndex = 0;
        // -1 means no rising crossing has been seen yet; after that it marks the start of the
        // current period.
        int riseStart = -1;
        int fallIndex = 0;
        int n;
        while (true) {
            n = currentIndex;
            if (n >= sampleCount) {
                break;
            }
            double value = output[n];
            if (aboveThreshold) {
                double limit = threshold;
                if (value < -limit && aboveThreshold) {
                    aboveThreshold = false;
                    // Holds the last drop below -threshold, which is used as the end of the high
                    // part when the next rise arrives.
                    fallIndex = n;
                }
            } else if (value > threshold && !aboveThreshold) {
                if (riseStart == -1) {
                    peakFound = true;
                    riseStart = n;
                } else {
                    // Computed in float: a rise at 100, a fall at 130 and the next rise at 200
                    // give 30 / 100 * 100 = 30.
                    percent = (float) (fallIndex - riseStart) / (n - riseStart) * 100.0f;
                    // The first period is also written from the start of the buffer.
                    if (peakFound) {
                        peakFound = false;
                        // Only the first completed period restarts its fill at index 0; later
                        // periods start at the previous rise.
                        riseStart = 0;
                    }
                    for (; riseStart < n; riseStart++) {
                        output[riseStart] = percent;
                        owner.scope.calc.addSample(output[riseStart]);
                    }
                    // The next period starts at this rise; currentIndex equals n here.
                    riseStart = currentIndex;
                }
                aboveThreshold = true;
            }
            currentIndex++;
        }
        // Samples after the last rise get the last percentage but are not passed to calc. With
        // only one rise the percentage is still 0, so the tail is filled with 0.
        if (riseStart != -1 && riseStart < n) {
            for (; riseStart < currentIndex; riseStart++) {
                output[riseStart] = percent;
            }
        }
    }
}
