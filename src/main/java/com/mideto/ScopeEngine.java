/*
 * Builds a derived "Math" trace from two scope channels and is shared through a lazily created
 * singleton. Modes 0 to 7 combine CH1 and CH2 sample by sample in computeSample. Modes 8 to 12
 * process whole blocks in processBlock, using a SignalState for mode 8 or PeakDetector
 * measurements for the others. reset must run before each acquisition: it clears the buffers,
 * picks a trigger index for the current mode and reconfigures both helpers for the sample rate.
 * setRunning and setMode notify MainActivity with command 15.
 */
package com.mideto;

import com.mideto.hscope.MainActivity;

import java.util.Arrays;

public class ScopeEngine {

    /**
     * Double-checked locking in getInstance depends on this field being volatile, so other threads
     * never see a partly built engine.
     */
    public static volatile ScopeEngine instance = null;
    public volatile boolean running = false;
    public volatile int mode = 0;
    public final float[] work;
    /**
     * computeSample writes at sampleIndex with no check of its own, so indices of 147556 or more
     * throw ArrayIndexOutOfBoundsException.
     */
    public volatile float[] samples = new float[147556];
    public float sampleValue;
    /**
     * reset sets this to -1, then to a mode-dependent value that is copied into scope.attenuation;
     * it stays -1 when no case applies.
     */
    public volatile int triggerIndex;
    public volatile ChannelState2 scope = new ChannelState2(9, "Math");
    public final SignalState peakDetector;
    public final PeakDetector measurer;

    public static ScopeEngine getInstance() {
        if (ScopeEngine.instance == null) {
            synchronized (ScopeEngine.class) {
                if (ScopeEngine.instance == null) {
                    ScopeEngine.instance = new ScopeEngine();
                }
            }
        }

        return ScopeEngine.instance;
    }

    public ScopeEngine() {
        this.scope.coupling = 0;

        this.mode = 0;
        this.work = new float[64];
        this.peakDetector = new SignalState(this);
        this.measurer = new PeakDetector(this);
    }

    /**
     * Returns false rather than creating the engine when no instance exists yet.
     */
    public static boolean isRunning() {
        return instance != null && instance.running;
    }

    /**
     * After the commit, the current min and max are saved as lastMin and lastMax.
     */
    public final void setChannelEnabled(int channel, boolean enabled) {
        this.scope.calc.commit(channel, enabled);
        this.scope.calc.lastMin = this.scope.calc.min;
        this.scope.calc.lastMax = this.scope.calc.max;
    }

    /**
     * Modes outside 0 to 7 match no case and reuse the previous sampleValue (0 after reset), which
     * is still filtered, stored and added to the statistics.
     */
    public final float computeSample(float[][] pSamples, int sampleIndex) {
        switch (mode) {
            case 0:
                this.sampleValue = pSamples[0][sampleIndex];
                break;
            case 1:
                this.sampleValue = pSamples[1][sampleIndex];
                break;
            case 2:
                this.sampleValue = pSamples[0][sampleIndex] + pSamples[1][sampleIndex];
                break;
            case 3:
                this.sampleValue = pSamples[0][sampleIndex] - pSamples[1][sampleIndex];
                break;
            case 4:
                this.sampleValue = pSamples[1][sampleIndex] - pSamples[0][sampleIndex];
                break;
            case 5:
                this.sampleValue = pSamples[0][sampleIndex] * pSamples[1][sampleIndex];
                break;
            case 6:
                // Float division by zero gives Infinity, which the clamps below turn into plus or
                // minus 1000 (e.g. 5 / 0 stores 1000). NaN from 0 / 0 fails both comparisons and
                // is kept.
                this.sampleValue = pSamples[0][sampleIndex] / pSamples[1][sampleIndex];

                if (this.sampleValue > 1000.0f) {
                    this.sampleValue = 1000.0f;
                }

                if (this.sampleValue < -1000.0f) {
                    this.sampleValue = -1000.0f;
                }

                break;
            case 7:
                this.sampleValue = pSamples[1][sampleIndex] / pSamples[0][sampleIndex];

                if (this.sampleValue > 1000.0f) {
                    this.sampleValue = 1000.0f;
                }

                if (this.sampleValue < -1000.0f) {
                    this.sampleValue = -1000.0f;
                }

                break;
        }

        FilterBank filterBank = FilterBank.getInstance();
        this.sampleValue = filterBank.applyFilter(9, this.sampleValue);
        this.samples[sampleIndex] = this.sampleValue;
        this.scope.calc.addSample(this.sampleValue);
        return this.sampleValue;
    }

    /**
     * The early return avoids dispatching command 15 when the state does not change.
     */
    public final void setRunning(boolean running) {
        if (this.running == running) {
            return;
        }

        this.running = running;
        this.scope.enabled = this.running;
        MainActivity.dispatchCommand(15);
    }

    /**
     * The array index equals the mode value, e.g. 3 is CH1 - CH2; entries 8 to 12 are the block
     * modes that processBlock handles.
     */
    public static String[] getModeNames() {
        return new String[]{
                "CH1",
                "CH2",
                "CH1 + CH2",
                "CH1 - CH2",
                "CH2 - CH1",
                "CH1 x CH2",
                "CH1 : CH2",
                "CH2 : CH1",
                "demod(CH1)",
                "freq(CH1)",
                "freq(CH2)",
                "duty(CH1)",
                "duty(CH2)"};
    }

    /**
     * True for the per-sample modes 0 to 7; modes 8 and up go through processBlock instead.
     */
    public final boolean isWaveMode() {
        return this.mode < 8;
    }

    /**
     * Mode 11 or 12 must pass both the second and the third gate, and failing either resets the
     * mode to 0. Unlike setRunning, this method forces running on and always dispatches command
     * 15.
     */
    public final void setMode(int value) {
        this.mode = value;

        // Fall back to CH1 when the selected mode is not available
        if (this.mode == 8 && !FeatureGate2.checkFeature(1595814168L, true)) {
            this.mode = 0;
        }

        if (this.mode >= 9 && !FeatureGate2.checkFeature(1627350168L, true)) {
            this.mode = 0;
        }

        if (this.mode >= 11 && !FeatureGate2.checkFeature(1658927003L, true)) {
            this.mode = 0;
        }

        if (!this.running) {
            this.running = true;
            this.scope.enabled = true;
        }

        MainActivity.dispatchCommand(15);
    }

    /**
     * Modes 0 to 7 match no case and leave output and stats untouched; mode 8 ignores ch2 and
     * output.
     */
    public final void processBlock(float[] ch1, float[] ch2, float[] output, StatsAccumulator stats, int count) {
        SignalState signal;
        switch (this.mode) {
            case 8 -> {
                // Envelope follower: holds the peak and lets it decay exponentially
                signal = this.peakDetector;
                double trend = stats.trend;
                // reset stored 1/sampleRate in signal.output, so the first argument is the sample
                // rate itself.
                signal.filter.configure(1.0d / signal.output, trend / 4.0d, 1);
                // Decay constant from the trend: a trend of zero with a positive scale makes
                // smoothing infinite, so the held level never decays.
                signal.smoothing = signal.scale * 20.0d / trend;
                // The mean-removed copy of ch1 lands in signal.source.samples, and both loops then
                // rewrite that array in place.
                SignalUtils.subtractMean(ch1, signal.source.samples, count);

                for (int i = 0; i < count; ++i) {
                    float sample = signal.source.samples[i];
                    // A sample at or above the held level becomes the new peak, and the sample
                    // counter restarts.
                    if (Math.abs(sample) >= signal.offset) {
                        signal.lastValue = Math.abs(sample);
                        signal.integral = 0.0d;
                        signal.offset = signal.lastValue;
                    } else {
                        signal.integral += 1.0d;
                        // The error is the sample count since the peak times the sample period. At
                        // 1000 Hz after 50 samples it is 0.05, so the held value is lastValue *
                        // exp(-0.05 / smoothing).
                        signal.error = signal.output * signal.integral;
                        signal.offset = (float) (signal.lastValue * Math.exp(-signal.error / signal.smoothing));

                        // If the decayed level falls below the current sample, that sample becomes
                        // the new peak, so the held level never drops beneath |sample|.
                        if (signal.offset < Math.abs(sample)) {
                            signal.lastValue = Math.abs(sample);
                            signal.integral = 0.0d;
                            signal.offset = signal.lastValue;
                        }
                    }

                    signal.source.samples[i] = (float) signal.filter.process(signal.offset);
                }

                // Filter again in reverse order and feed the statistics
                for (int j = count - 1; j >= 0; --j) {
                    // The filter keeps its state from the forward pass, and only this reverse pass
                    // feeds addSample, so the statistics see the twice-filtered values.
                    signal.source.samples[j] = (float) signal.filter.process(signal.source.samples[j]);
                    signal.source.scope.calc.addSample(signal.source.samples[j]);
                }
            }
            // Modes 9 to 12 pass the raw channel array to PeakDetector, which writes into output.
            case 9 -> {
                this.measurer.detectPeaks(ch1, output, count);
            }
            case 10 -> {
                this.measurer.detectPeaks(ch2, output, count);
            }
            case 11 -> {
                this.measurer.computePercentRise(ch1, output, count);
            }
            case 12 -> {
                this.measurer.computePercentRise(ch2, output, count);
            }
        }
    }

    /**
     * Must run before computeSample or processBlock for a new capture, because it zeroes the
     * samples, the statistics and the mode 8 hold state.
     */
    public final void reset(double sampleRate, int pValue, int pSecondValue) {
        this.scope.calc.reset();
        Arrays.fill(this.work, 0.0f);
        Arrays.fill(this.samples, 0.0f);
        this.triggerIndex = -1;

        switch (this.mode) {
            case 0:
                this.triggerIndex = pValue;
                break;
            case 1:
                this.triggerIndex = pSecondValue;
                break;
            case 2:
                this.triggerIndex = pValue;
                break;
            case 3:
                this.triggerIndex = pValue;
                break;
            case 4:
                this.triggerIndex = pValue;
                break;
            case 5:
                // Modes 5 and 6 give 19 or 20 only for pValue 4 with pSecondValue 7. Mode 7 needs
                // the pair the other way round; otherwise triggerIndex stays -1.
                if (pValue != 4 || pSecondValue != 7) {
                    break;
                }

                this.triggerIndex = 19;
                break;
            case 6:
                if (pValue != 4 || pSecondValue != 7) {
                    break;
                }

                this.triggerIndex = 20;
                break;
            case 7:
                if (pSecondValue != 4 || pValue != 7) {
                    break;
                }

                this.triggerIndex = 20;
                break;
            case 8:
                this.triggerIndex = pValue;
                break;
            case 9:
                this.triggerIndex = 2;
                break;
            case 10:
                this.triggerIndex = 2;
                break;
            case 11:
                this.triggerIndex = 13;
                break;
            case 12:
                this.triggerIndex = 13;
                break;
        }

        this.scope.attenuation = this.triggerIndex;
        this.sampleValue = 0.0f;
        SignalState signal = this.peakDetector;
        signal.lastValue = 0.0d;
        signal.integral = 0.0d;
        // The sample period, used by processBlock mode 8 both as the inverse filter rate and to
        // turn a sample count into elapsed time.
        signal.output = 1.0d / sampleRate;
        signal.filter.reset();
        PeakDetector measurer = this.measurer;
        // The PeakDetector gets a new ProcessingStarter only when the sample rate changes, while
        // the mode 8 filter is reset on every call.
        if (measurer.scale != 1.0d / sampleRate) {
            measurer.filter = new ProcessingStarter();
            measurer.sampleInterval = sampleRate;
            measurer.scale = 1.0d / sampleRate;
        }
    }
}
