/*
 * Per-channel acquisition state for a scope: it turns raw ADC codes into calibrated values and
 * accumulates min, max, sum and sum of squares over a buffer. From these it derives peak, mean,
 * RMS and clipping. updateScale recomputes step size, offset, scale and the displayable limits
 * from the selected range, the calibration rows kept in the SettingsStore and the probe chosen
 * through ProbesManager; setValue and setRangeIndex call it and persist their choice. Each buffer
 * should start with resetAccumulators and end with computeStats(n), which also runs a timed zero
 * calibration and, while active and not DC-coupled, drifts accumulatedOffset toward the mean. The
 * ready flag is set when the shown state changes.
 */
package com.mideto;

import com.mideto.hscope.HWInterface.Framework.ProbesManager;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;

import java.text.DecimalFormat;
import java.util.Arrays;

public class ChannelState extends StateFlags
{
    public volatile int channelIndex;
    public volatile SettingsStore store;
    public volatile String label;
    public volatile ChannelRange[] ranges;
    public volatile ChannelRange[] rangeLabels;
    /**
     * ADC resolution in bits, taken from the constructor's samplesPerChannel argument; halfCount
     * is 2^(bits-1), the number of codes on each side of zero.
     */
    public volatile int bits;
    public volatile int halfCount;
    /**
     * Non-null while a zero calibration is pending; computeStats moves it forward and clears it.
     */
    public volatile CounterPair calibrationState;
    public volatile int modeIndex;
    public ChannelConfig4 channelConfig;
    public volatile boolean dcCoupled;
    public volatile double upperLimit;
    public volatile double lowerLimit;
    public volatile double stepSize;
    public volatile double lsb;
    public volatile double peakHigh;
    public volatile double peakLow;
    public volatile double peakToPeak;
    public volatile double mean;
    public volatile double rms;

    /**
     * Running accumulators for the current buffer, cleared by resetAccumulators.
     */
    public volatile double sumSquares;
    public volatile double sum;
    public volatile double minSample;
    public volatile double maxSample;
    public volatile double sample;

    public volatile double previousMean;
    public volatile double storedOffset;
    /**
     * Subtracted from every sample made by computeSample; it grows by a tenth of each buffer mean
     * while active and not DC-coupled, and is zeroed otherwise.
     */
    public volatile double accumulatedOffset;
    public volatile double scale;
    public volatile double offset;
    public volatile double fullScale;
    public volatile int precision;
    public volatile boolean clipping;
    public volatile boolean inverted;

    /**
     * Shared as the loop counter by the constructor and processBuffer.
     */
    public int loopIndex;
    public volatile double gainBase;
    public volatile int divisions = 10;

    public final void setActive(boolean on) {
        active = on;
    }

    /**
     * Builds a "±N V" label for each range from the controller's bands and takes DC coupling from
     * band value 19 being 1.0. setRangeIndex(0) then loads the probe and computes scaling, so
     * store and ranges must be set before it runs.
     */
    public ChannelState(int index, SoundEngine controller, int samplesPerChannel) {
        channelIndex = index;
        store = controller.settings;
        ranges = controller.bands;
        label = "CH-" + (channelIndex + 1);
        bits = samplesPerChannel;
        // E.g. 12 bits gives 2048 codes per polarity.
        halfCount = (int) Math.pow(2, bits - 1);
        calibrationState = null;
        dcCoupled = controller.getBandValue(19) == 1.0;
        rangeLabels = new ChannelRange[ranges.length];
        for (loopIndex = 0; loopIndex < ranges.length; loopIndex++) {
            rangeLabels[loopIndex] = new ChannelRange("±" + ranges[loopIndex].frequency + "V",
                    ranges[loopIndex].frequency);
        }
        precision = 4;
        previousMean = 0.0;
        accumulatedOffset = 0.0;
        setRangeIndex(0);
        inverted = false;
        enabled = true;
    }

    @Override
    public final void setMode(int newMode) {
        super.setMode(newMode);
        // Offset is the stored calibration offset plus the probe scale divided by gainBase. When
        // active, the drift correction is cleared, and with DC coupling the probe term is dropped.
        offset = storedOffset + channelConfig.scale / gainBase;

        if (active) {
            accumulatedOffset = 0;
            if (dcCoupled) {
                offset = storedOffset + 0.0;
            }
        }

        //persist state
        store.channelEnabled[channelIndex] = (mode != 2);
        store.flags[channelIndex] = (mode == 1);
        store.modes[channelIndex] = mode;
        store.save();

        // A probe flagged inverted starts a zero calibration: its scale is cleared here and
        // computeStats measures it later.
        if (channelConfig.inverted) {
            this.calibrationState = new CounterPair();
            channelConfig.scale = 0.0;
            updateScale();
        }
        ready = true;
        resetAccumulators();
    }

    @Override
    public final void setValue(int newValue) {
        // Indices outside the ranges are ignored entirely; the store is written only when the
        // index actually changes.
        if (newValue >= 0 && newValue < ranges.length) {
            value = newValue;

            //persist state
            if (channelIndex < store.maxIndices.length && store.maxIndices[channelIndex] != newValue) {
                store.maxIndices[channelIndex] = newValue;
                store.save();
            }

            updateScale();
            ready = true;
            resetAccumulators();
        }
    }

    /**
     * Converts a raw code to a calibrated value: code times stepSize gives the input level, the
     * offset is removed, scale applies the gain, and the drift correction is subtracted. E.g. code
     * 100, stepSize 0.01, offset 0, scale 1 and no drift give 1.0. The result also feeds the
     * accumulators.
     */
    public float computeSample (double value) {
        sample = (value * stepSize - offset) * scale - accumulatedOffset;

        if (sample > maxSample) {
            maxSample = sample;
        }
        if (sample < minSample) {
            minSample = sample;
        }
        sum += sample;
        sumSquares += sample * sample;
        return (float) sample;
    }

    public final void updateScale() {
        // Full-scale value per code, e.g. a range of 5 with halfCount 2048 gives about 0.00244 per
        // code.
        stepSize = ranges[value].frequency / (double)halfCount;
        // Channels beyond the stored calibration rows get a zero offset; other channels use the
        // offset stored for their persisted range index.
        storedOffset = channelIndex >= store.primaryValues.length
                ? 0.0 : store.primaryValues[channelIndex][store.maxIndices[channelIndex]];
        gainBase = store.getScaledValue(channelIndex);
        offset = active && dcCoupled
                ? storedOffset + 0.0 : storedOffset + channelConfig.scale / gainBase;
        scale = gainBase * channelConfig.offset;

        // A negative scale flips the axis, so the code extremes swap roles and the top code
        // (halfCount-1) maps to the lower limit.
        if (scale > 0.0) {
            upperLimit = ((halfCount - 1) * stepSize - offset) * scale;
            lowerLimit = (-halfCount * stepSize - offset) * scale;
        } else {
            lowerLimit = ((halfCount - 1) * stepSize - offset) * scale;
            upperLimit = (-halfCount * stepSize - offset) * scale;
        }

        // Probe mode 4 shows the calibrated upper limit as full scale; other probes show the
        // nominal range value.
        ChannelConfig4 ch = ProbesManager.getProbe(channelIndex, modeIndex);
        if (ch.mode == 4) {
            fullScale = upperLimit;
        } else {
            fullScale = ranges[value].frequency;
        }

        // Equals upperLimit divided by 2^bits, e.g. an upper limit of 5 with 12 bits gives about
        // 0.00122.
        lsb = 2 * upperLimit / (2 * Math.pow(2, bits));
        final double fmax = 2 * upperLimit;
        final double fsq = fmax * fmax;
        Math.floor(4.34 * Math.log(fsq));

        final double lsbPeak = 2 * lsb;
        final double lsbSq = lsbPeak * lsbPeak;
        Math.floor(4.34 * Math.log(lsbSq));
    }

    /**
     * Turns the accumulators into peak, mean and RMS over n samples; an n of zero makes mean and
     * RMS NaN.
     */
    public final void computeStats(int n) {
        peakHigh = maxSample;
        peakLow = minSample;
        peakToPeak = peakHigh - peakLow;
        mean = sum / n;
        rms = Math.sqrt(sumSquares / n);

        // Clipping is reported when a peak passes 95% of a limit, and ready is set only when that
        // state changes, not on every buffer. The lower check is skipped when the lower limit is
        // exactly zero.
        if ((peakHigh > 0.95 * upperLimit) || ((peakLow < 0.95 * lowerLimit) && (lowerLimit != 0.0))) {
            if (!clipping) {
                clipping = true;
                ready = true;
            }
        } else if (clipping) {
            clipping = false;
            ready = true;
        }

        // Zero calibration in two steps: the first call shows the calibration notice and takes a
        // timestamp. Once 1.5 s have passed, the current mean divided by the probe offset becomes
        // the probe scale, and the scaling, labels and UI are refreshed.
        if (calibrationState != null) {
            if (calibrationState.count == 0) {
                calibrationState.count = 1;
                MainActivity.updateDrawRect(R.string.calibZeroTitle, 0, 0, null);
                calibrationState.timestamp = System.currentTimeMillis();
            } else {
                if (System.currentTimeMillis() >= calibrationState.timestamp + 1500L) {
                    channelConfig.scale = mean / channelConfig.offset;
                    updateScale();
                    updateRangeLabels();
                    MainActivity.refreshUi();
                    calibrationState = null;
                }
            }
        }

        // Each buffer adds a tenth of its mean, so samples from computeSample lose 10% of the
        // remaining level per buffer, e.g. a steady 1.0 becomes 0.9, then 0.81.
        if (!dcCoupled && active) {
            accumulatedOffset += mean / 10.0;
        }
        // commitOffset reads this value later, after the accumulators of the next buffer may
        // already have been reset.
        previousMean = mean;
    }

    /**
     * Recomputes statistics for samples that are already converted; unlike computeSample, no
     * offset, scale or drift correction is applied.
     */
    public final void processBuffer(int sampleCount, float[] samples) {
        resetAccumulators();

        for (loopIndex = 0; loopIndex < sampleCount; loopIndex++) {
            sample = samples[loopIndex];
            if (sample > maxSample) {
                maxSample = sample;
            }
            if (sample < minSample) {
                minSample = sample;
            }
            sum += sample;
            sumSquares += sample * sample;
        }

        computeStats(sampleCount);
    }

    /**
     * Relabels every range with its usable symmetric limit. The probe factor and a fixed four
     * decimals apply only for a nonzero probe index whose probe mode is 4.
     */
    public final void updateRangeLabels() {
        int index;
        if (modeIndex == 0) {
            index = 0;
            for (ChannelRange band : ranges) {
                rangeLabels[index].label = "±".concat(NumberFormat2.formatScaled(computeLimitValue(index, false), precision));
                index++;
            }
        } else {
            if (channelConfig.mode == 4) {
                index = 0;
                for (ChannelRange band : ranges) {
                    rangeLabels[index].label = "±".concat(NumberFormat2.formatScaled(computeLimitValue(index, true), 4));
                    index++;
                }
            } else {
                index = 0;
                for (ChannelRange band : ranges) {
                    rangeLabels[index].label = "±".concat(NumberFormat2.formatScaled(computeLimitValue(index, false), precision));
                    index++;
                }
            }
        }
    }

    /**
     * Computes the calibrated top and bottom of the given range from that range's stored offset
     * and scale rows, and returns the smaller magnitude truncated, not rounded, to three decimals.
     * E.g. upper 4.9876 and lower -5.1 give 4.987, so a ± label never exceeds either side.
     */
    public final double computeLimitValue(int index, boolean applyProbe) {
        double[] primary = store.getPrimaryRow(channelIndex);
        double[] scales = store.getScaleRow(channelIndex);

        double upper = ((halfCount - 1) * ranges[index].frequency / (double)halfCount - primary[index]) * scales[index];
        double lower = ((-halfCount) * ranges[index].frequency / (double)halfCount - primary[index]) * scales[index];
        if (applyProbe) {
            final double absDivider = -lower;
            double divider = absDivider < upper ? absDivider : upper;
            divider *= channelConfig.offset;
            return (int) (divider * 1000.0) / 1000.0;
        }

        final double absLower = -lower;
        final double candidate = absLower < upper ? absLower : upper;
        return (int) (candidate * 1000.0) / 1000.0;
    }

    /**
     * Writes the range bounds into peakHigh and peakLow as a side effect, replacing the measured
     * peaks until computeStats runs again. Values are truncated toward zero to three decimals and
     * joined by an HTML character entity.
     */
    public final String formatRange(int index, DecimalFormat formatter) {
        String text;
        if (index >= ranges.length) {
            text = "N/A";
        } else {
            double[] primary = store.getPrimaryRow(channelIndex);
            double[] scales = store.getScaleRow(channelIndex);

            peakHigh = ((halfCount - 1) * ranges[index].frequency / (double)halfCount - primary[index]) * scales[index];
            peakLow = (-halfCount * ranges[index].frequency / (double)halfCount - primary[index]) * scales[index];

            peakLow = (int) (peakLow * 1000.0) / 1000.0;
            peakHigh = (int) (peakHigh * 1000.0) / 1000.0;

            if (formatter != null) {
                text = formatter.format(peakLow) + "&#10141;" + formatter.format(peakHigh);
            } else {
                text = peakLow + "&#10141;" + peakHigh;
            }
        }
        return text;
    }

    public final ChannelRange getCurrentRange() {
        return ranges[value];
    }

    /**
     * Accumulates the value as given, without any conversion.
     */
    public final float addSample(double value) {
        sample = value;

        if (sample > maxSample) {
            maxSample = sample;
        }
        if (sample < minSample) {
            minSample = sample;
        }
        sum += sample;
        sumSquares += sample * sample;
        return (float) sample;
    }

    /**
     * Clears all three calibration rows of this channel for every range, saves, and recomputes
     * scaling with a zero offset.
     */
    public final void resetCalibration() {
        Arrays.fill(store.primaryValues[channelIndex], 0.0);
        Arrays.fill(store.secondaryOffsets[channelIndex], 0.0);
        Arrays.fill(store.tertiaryOffsets[channelIndex], 0.0);
        store.save();
        updateScale();
    }

    /**
     * Minimum and maximum start at opposite extremes so that the first sample sets both. The drift
     * correction survives only while active and not DC-coupled.
     */
    public final void resetAccumulators() {
        maxSample = -Double.MAX_VALUE;
        minSample = Double.MAX_VALUE;
        sum = 0.0;
        sumSquares = 0.0;
        if (!active || dcCoupled) {
            accumulatedOffset = 0.0;
        }
        peakHigh = 0.0;
        peakLow = 0.0;
        peakToPeak = 0.0;
        previousMean = 0.0;

    }

    /**
     * Inverse of computeSample: adds the drift back, undoes scale and offset, and divides by
     * stepSize to get a code. Without fromUpper the code is shifted by halfCount so zero lands
     * mid-scale; with it the result is doubled instead.
     */
    public final int toPixel(double value, boolean fromUpper) {
        final double adjusted = value + accumulatedOffset;
        if (fromUpper) {
            return (int) ((2 * ((adjusted) / scale + offset)) / stepSize);
        } else {
            return (halfCount + (int) (((adjusted) / scale + offset) / stepSize));
        }
    }

    public final void setInverted(boolean inverted) {
        this.inverted = inverted;
        store.invertedFlags[channelIndex] = inverted;
        store.save();
    }

    /**
     * Stores the last mean divided by scale as the zero offset of the current range, and the peak
     * excursions from that mean as the secondary and tertiary values. computeStats must have run
     * first, and no reset may come between, because resetAccumulators clears previousMean and the
     * peaks.
     */
    public final double commitOffset() {
        double result = previousMean / scale;

        double primary = result;
        double secondary = maxSample - previousMean;
        double tertiary = minSample - previousMean;

        store.primaryValues[channelIndex][store.maxIndices[channelIndex]] = primary;
        store.secondaryOffsets[channelIndex][store.maxIndices[channelIndex]] = secondary;
        store.tertiaryOffsets[channelIndex][store.maxIndices[channelIndex]] = tertiary;

        store.save();
        updateScale();
        return result;
    }

    /**
     * Indices outside the probe count fall back to the first probe.
     */
    public final void setRangeIndex(int index) {
        if ((index < 0) || (index >= ProbesManager.countProbes(channelIndex))) {
            index = 0;
        }

        modeIndex = index;
        channelConfig = ProbesManager.getProbe(channelIndex, index);
        if (channelConfig.inverted) {
            this.calibrationState = new CounterPair();
            channelConfig.scale = 0.0;
        }

        //persist state
        if (channelIndex < store.minIndices.length && store.minIndices[channelIndex] != index) {
            store.minIndices[channelIndex] = index;
            store.save();
        }

        updateScale();
        updateRangeLabels();
        ready = true;
        resetAccumulators();
    }

    /**
     * Drops the calibration offset only in memory; the next updateScale reloads it from the store.
     */
    public final void resetOffset() {
        storedOffset = 0.0;
        if (active && dcCoupled) {
            offset = storedOffset + 0.0;
        } else {
            offset = storedOffset + channelConfig.scale / gainBase;
        }
    }

}
