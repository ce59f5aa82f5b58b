/*
 * Turns one channel of each sample frame into a dB spectrum with an in-place radix-2 complex FFT.
 * It then finds the peak bin, the level range and the peak frequency and writes them into a Range
 * and the channel's statistics. setFftSize allocates every array and, through configureFftw, the
 * window, so processFrame depends on it having run before enabled is set. Data runs from the frame
 * buffer into workBuffer, then into powerSpectrum, levels and spectrum. The loop counters index,
 * pairIndex, stepIndex, radix and stride are fields shared by every call.
 */
package com.mideto;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FftProcessor {

    public final ArrayList<ScaleOption> channelList;
    public final Range rangeTracker;
    // Number of frames
    public volatile int frameCounter = 0;
    // FFT size
    public volatile int currentSize;
    public volatile int binCount;
    public volatile int fftSize;
    public volatile boolean enabled;
    // Sample rate
    public volatile double sampleRate;
    public volatile int selectedChannel;
    public volatile FftWindow window;
    public volatile double windowPower;
    public volatile float[] levels;
    public volatile float[] spectrum;
    public int index;
    public volatile double peakFrequency;
    public volatile double frequencyStep;
    // FFT buffers
    public volatile float[] workBuffer;
    public volatile int bufferLength;
    public volatile float[] powerSpectrum;
    public volatile double halfBinWidth;
    public double peakValueDb;
    public double peakFrequencyHz;
    public volatile double displayMin;
    public volatile double minValue;
    public final Session channels;
    public static volatile double noiseFloorDb;
    public int stepIndex;
    public int radix;
    public int stride;
    public double sinStep;
    public double twiddleRe;
    public double twiddleIm;
    public double angle;
    public double twiddleStep;
    public int pairIndex;

    /**
     * Buffers and the window are not created here. The requested size goes with this processor to
     * a DeferredTask run on a new single-thread executor, and the arrays stay null until
     * setFftSize runs.
     */
    public FftProcessor(Session channels, int fftSize, double originSampleRate) {
        this.channelList = new ArrayList();
        this.channels = channels;
        this.selectedChannel = 0;
        this.sampleRate = originSampleRate;

        // Create Range objects
        this.rangeTracker = new Range();

        ExecutorService mExecutorService = Executors
                .newSingleThreadExecutor();
        Runnable mRunnable = new DeferredTask(fftSize, 2, this);
        mExecutorService.execute(mRunnable);

        // Reset frame counter
        frameCounter = 0;

        // FFT off
        enabled = false;
    }

    /**
     * Rebuilds the selectable list from the enabled channels 0 to 3, each keyed by its channel
     * number, plus a MATH entry keyed 9 while the engine runs. If the selected channel is now
     * disabled, the first entry's key is taken instead; with an empty list the selection is kept.
     */
    public final void refreshChannels() {
        channelList.clear();

        for (int i = 0; i < 4; ++i) {
            if (channels.isChannelEnabled(i)) {
                ScaleOption channelOption = new ScaleOption(
                        channels.getChannelName(i), i);
                channelList.add(channelOption);
            }
        }

        // Add the MATH channel
        if (ScopeEngine.isRunning()) {
            ScaleOption mathOption = new ScaleOption("MATH",
                    9.0);
            channelList.add(mathOption);
        }

        // If selected channel was disabled
        if (!channelList.isEmpty()
                && !channels.isChannelEnabled(selectedChannel)) {
            // Choose first
            selectedChannel = (int) ((ScaleOption) channelList.get(0)).value;
        }

    }

    /**
     * Counts the bins of a one-sided spectrum, DC through Nyquist: fftSize 1024 gives 513.
     */
    public final int getSize() {
        return fftSize / 2 + 1;
    }

    public final int size() {
        return getSize();
    }

    /**
     * Returns the list position whose key equals selectedChannel. When no entry matches, position
     * 0 is returned.
     */
    public final int getSelectedChannel() {

        Iterator iter = channelList.iterator();

        for (int index = 0; iter.hasNext(); ++index) {
            if (((ScaleOption) iter.next()).value == (double) selectedChannel) {
                return index;
            }
        }

        return 0;
    }

    /**
     * Computes the spectrum of the selected channel.
     */
    public final void processFrame(Session session, float[][] frameBuffer, boolean force) {
        if (!enabled) {
            if (frameCounter == 0 || force) {
                for (int channel = 0; channel < 4; ++channel) {
                    session.isChannelEnabled(channel);
                }
                session.isChannelEnabled(9);
            }
        } else {
            // The buffer is read as interleaved real and imaginary pairs, so fftSize complex
            // samples take 2 * fftSize floats. The copy into workBuffer starts at offset 1, giving
            // the 1-based layout the FFT loops use: complex sample k sits at positions 2k+1 (real)
            // and 2k+2 (imaginary).
            float[] channelBuffer = frameBuffer[selectedChannel];

            double resolution = session
                    .getChannel(selectedChannel).calc.resolution;

            // The peak starts at the most negative double and its frequency at -1, so the first
            // bin examined always wins. minValue starts at Double.MAX_VALUE for the same reason.
            peakValueDb = -1.7976931348623157E308;
            peakFrequencyHz = -1.0;
            minValue = Double.MAX_VALUE;

            if (fftSize > currentSize) {
                // Zero padding
                for (index = 2 * currentSize; index < 2 * fftSize; ++index) {
                    channelBuffer[index] = 0.0F;
                }
            }

            // Copy to working buffer
            System.arraycopy(channelBuffer, 0, workBuffer, 1, bufferLength);

            // Fft window
            if (window.type > 0) {

                // index counts complex samples and pairIndex walks float positions, so one
                // coefficient scales both halves of a pair. For example, coefficient 0 scales
                // positions 1 and 2, and coefficient 1 scales positions 3 and 4.
                index = 0;

                for (pairIndex = 1; index < fftSize; ++pairIndex) {
                    workBuffer[pairIndex] = workBuffer[pairIndex]
                            * window.coefficients[index];
                    ++pairIndex;
                    workBuffer[pairIndex] = workBuffer[pairIndex]
                            * window.coefficients[index];
                    ++index;
                }
            }


            float[] buffer = workBuffer;
            pairIndex = 1;

            // This is the bit-reversal reorder. index visits each real position, pairIndex tracks
            // its bit-reversed partner, and a pair is swapped only when pairIndex > index so no
            // swap is undone. With fftSize 4 (bufferLength 8) the only swap exchanges positions
            // 3,4 with 5,6, that is complex samples 1 and 2 (binary 01 and 10).
            for (index = 1; index < bufferLength; index += 2) {

                if (pairIndex > index) {
                    float tmp = buffer[pairIndex];
                    buffer[pairIndex] = buffer[index];
                    buffer[index] = tmp;
                    tmp = buffer[pairIndex + 1];
                    buffer[pairIndex + 1] = buffer[index + 1];
                    buffer[index + 1] = tmp;
                }

                stepIndex = bufferLength >> 1;

                while (stepIndex >= 2 && pairIndex > stepIndex) {
                    pairIndex -= stepIndex;
                    stepIndex >>= 1;
                }

                pairIndex += stepIndex;
            }


            // These are the butterfly passes. radix is the span in floats of the sub-transforms
            // being merged; it doubles each pass until it reaches bufferLength, and angle is 2π
            // divided by radix.
            for (radix = 2; bufferLength > radix; radix = stride) {
                stride = radix * 2;
                angle = 1 * (6.28318530717959 / radix);


                double halfSin = Math.sin(angle * 0.5);

                // twiddleStep equals cos(angle) - 1, computed as -2sin²(angle/2). This lets the
                // twiddle factor advance by a small increment instead of calling cos and sin at
                // each step.
                twiddleStep = -2.0 * halfSin * halfSin;
                sinStep = Math.sin(angle);
                twiddleRe = 1.0;
                twiddleIm = 0.0;

                for (stepIndex = 1; stepIndex < radix; stepIndex += 2) {
                    for (index = stepIndex; index <= bufferLength; index = index + stride) {
                        // The partner of position index sits radix floats later. The twiddled
                        // partner is subtracted into the partner slot and added into index.
                        pairIndex = index + radix;
                        double tempRe = twiddleRe * workBuffer[pairIndex]
                                - twiddleIm * workBuffer[pairIndex + 1];
                        double tempIm = twiddleRe * workBuffer[pairIndex + 1]
                                + twiddleIm * workBuffer[pairIndex];
                        workBuffer[pairIndex] = (float) (workBuffer[index] - tempRe);
                        workBuffer[pairIndex + 1] = (float) (workBuffer[index + 1] - tempIm);
                        workBuffer[index] = (float) (workBuffer[index] + tempRe);
                        workBuffer[index + 1] = (float) (workBuffer[index + 1] + tempIm);
                    }

                    // twiddleRe is overwritten first, so its old value is kept for the imaginary
                    // update.
                    double previousRe = twiddleRe;
                    twiddleRe = twiddleRe * twiddleStep - twiddleIm * sinStep
                            + twiddleRe;
                    twiddleIm = Helpers.fmaSum(previousRe, sinStep, twiddleIm * twiddleStep,
                            twiddleIm);
                }
            }


            // Spectrum calculation
            powerSpectrum[0] = (float) ((workBuffer[0] * workBuffer[0] + workBuffer[1] * workBuffer[1]) / (windowPower * windowPower));
            // An exact zero at DC becomes 1e-6 so the log below stays finite.
            if (powerSpectrum[0] == 0.0F) {
                powerSpectrum[0] = 1.0E-6F;
            }
            // Powers are divided by windowPower squared to remove the window's gain. ln(x) * 4.34
            // approximates 10 * log10(x), so levels are in dB: a power of 0.5 doubles to 1 and
            // gives 0 dB.
            levels[0] = (float) (Math.log(powerSpectrum[0] * 2.0F + 0.0) * 4.34);

            spectrum[0] = levels[0];

            // pairIndex is bumped to 3 before bin 1 and ends at 4, then goes to 5 before bin 2,
            // keeping bin k at positions 2k+1 and 2k+2. Interior bins are doubled once more to
            // fold in the mirrored negative frequencies.
            pairIndex = 2;
            for (index = 1; index < fftSize / 2; ++index) {

                ++pairIndex;
                powerSpectrum[index] = (float) ((workBuffer[pairIndex] * workBuffer[pairIndex] + workBuffer[pairIndex + 1] * workBuffer[pairIndex + 1])
                        * 2.0 / (windowPower * windowPower));
                ++pairIndex;
                levels[index] = (float) (Math.log(powerSpectrum[index] * 2.0F + 0.0) * 4.34);

                spectrum[index] = levels[index];

                // Bins 0 and 1 are never taken as the peak. The peak frequency is the bin times
                // frequencyStep: bin 10 at 48000 Hz with fftSize 1024 gives 10 * 46.875 = 468.75
                // Hz.
                if (levels[index] > peakValueDb && index > 1) {
                    peakValueDb = levels[index];
                    peakFrequencyHz = index * frequencyStep;
                }

                // Interior bins get no 1e-6 floor, so a zero power yields -Infinity; minValue
                // tracks only finite levels.
                if (!Double.isInfinite(levels[index])
                        && levels[index] < minValue) {
                    minValue = levels[index];
                }
            }

            // Remove -Infinity values
            for (index = 1; index < fftSize / 2; ++index) {
                // Only levels is patched with the lowest finite level; spectrum was copied earlier
                // and keeps the unpatched values.
                if (Double.isInfinite((double) levels[index])) {
                    levels[index] = (float) minValue;
                }
            }

            // After the loop pairIndex equals fftSize, so the increment lands on position fftSize
            // + 1. That is the Nyquist bin, at 2k+1 with k = fftSize / 2.
            ++pairIndex;
            powerSpectrum[fftSize / 2] = (float) ((workBuffer[pairIndex] * workBuffer[pairIndex] + workBuffer[pairIndex + 1] * workBuffer[pairIndex + 1]) / (windowPower * windowPower));
            if (powerSpectrum[fftSize / 2] == 0.0F) {
                powerSpectrum[fftSize / 2] = 1.0E-6F;
            }
            levels[fftSize / 2] = (float) (Math.log(powerSpectrum[fftSize / 2] * 2.0F + 0.0) * 4.34);

            spectrum[fftSize / 2] = levels[fftSize / 2];
            // The noise floor is the dB of the channel resolution squared, rounded down:
            // resolution 0.01 gives ln(0.0001) * 4.34 ≈ -39.97, floored to -40. A peak below it
            // reports frequency 0 and uses the DC level as the top of the range.
            noiseFloorDb = Math
                    .floor(Math.log(resolution * resolution) * 4.34);
            if (peakValueDb < noiseFloorDb) {
                peakFrequency = 0.0;
                displayMin = levels[0];
            } else {
                displayMin = peakValueDb;
                peakFrequency = peakFrequencyHz;
            }

            // Reset tracking range
            rangeTracker.reset();

            // Update ranges
            Range range = rangeTracker;
            double maxFrequency = sampleRate / 2.0;
            double minLevel = minValue;
            double maxLevel = displayMin;
            // Frequency extent 0..Nyquist and level extent of this frame; min/max only widen.
            range.setOffsets(0.0, maxFrequency);
            range.anchorLow = minLevel;
            range.anchorHigh = maxLevel;
            range.extendRange(minLevel, maxLevel);

            // Frequency meter
            StatsAccumulator triggerParams = session
                    .getChannel(selectedChannel).calc;
            double displayWidth = session.displayWidth;
            // When the peak frequency is 0 the period becomes Infinity. With a positive
            // displayWidth, the int cast of the width divided by 0 yields Integer.MAX_VALUE.
            triggerParams.trend = peakFrequency;
            triggerParams.period = 1.0 / peakFrequency;
            triggerParams.changePeriod = (int) (displayWidth / peakFrequency);

        }

        // The counter cycles from 0 to 10, so the disabled branch's periodic work runs on one call
        // in eleven unless force is set.
        ++frameCounter;
        if (frameCounter > 10) {
            frameCounter = 0;
        }
    }

    /**
     * The window is rebuilt only when the requested type differs from the stored FFTW preference
     * or force is true. The new type is then saved, and command 15 is dispatched only if
     * notifyChange is set.
     */
    public final void configureFftw(int fftw, boolean force, boolean notifyChange) {
        if (fftw != PrefsStore
                .getInt2("FFTW", 0) || force) {
            window = new FftWindow(fftw, fftSize);
            windowPower = window.coefficientSum;
            PrefsStore.putInt2(fftw, "FFTW");
            if (notifyChange) {
                channels.dispatchCommand(15);
            }
        }

    }

    /**
     * Reallocates only when the requested size changes. fftSize comes from FftUtil.floorPowerOfTwo
     * of the request. bufferLength holds fftSize interleaved pairs, and workBuffer gets one extra
     * slot for the 1-based layout. configureFftw is forced so the window matches the new size,
     * without dispatching command 15. At 48000 Hz with fftSize 1024, frequencyStep is 46.875 Hz
     * and halfBinWidth is 23.4375 Hz.
     */
    public final void setFftSize(int size) {
        if (currentSize != size) {
            currentSize = size;
            fftSize = FftUtil.floorPowerOfTwo(currentSize);
            binCount = fftSize / 2 + 1;
            levels = new float[binCount];
            bufferLength = fftSize * 2;
            // We use a 1 base!
            workBuffer = new float[bufferLength + 1];
            powerSpectrum = new float[binCount];
            spectrum = new float[binCount];
            configureFftw(PrefsStore.getInt2("FFTW", 0), true,
                    false);
            new FftWindow(7, fftSize);
            frequencyStep = sampleRate / fftSize;
            halfBinWidth = sampleRate / fftSize / 2.0;
        }

    }
}
