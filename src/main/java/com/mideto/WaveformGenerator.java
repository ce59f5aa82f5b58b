/*
 * Synthesizes test waveforms for up to five channel slots. setChannel stores a WaveChannel holding
 * a type, period, amplitude and start phase. generateSamples(id, n) then produces n samples for
 * that slot's type, clamps each to ±limits[id], and advances the channel's stored phase, so
 * back-to-back calls continue one unbroken waveform. Samples per cycle are sampleRate divided by
 * the channel period.
 */
package com.mideto;

public class WaveformGenerator {
    public volatile double sampleRate;

    /**
     * Per-slot clamp magnitudes, all 0 until set; with a limit of 0 every output sample becomes
     * zero.
     */
    public volatile double limits[];
    public volatile WaveChannel[] channels;

    public WaveformGenerator() {
        limits = new double[4];
        channels = new WaveChannel[5];
    }

    /**
     * id must index both channels (five slots) and limits (four slots). An empty slot, or any type
     * other than 0, 1, 2, 3 or 5, returns n zeros without touching any phase.
     */
    public final float[] generateSamples(int id, int n) {
        if (channels[id] == null) return new float[n];
        switch (channels[id].type) {
            case 0: // sine
                WaveChannel sineCh = channels[id];
                // sampleRate 1000 with period 50 gives 20 samples per cycle.
                double sinePeriods = sampleRate / sineCh.period;
                double sinePeakVal = limits[id];

                float[] sineOut = new float[n];
                for (int i = 0; i < n; i++) {
                    // Uses i + 1, so the first sample is already one step past the stored phase.
                    // setChannel halved the amplitude, so an amplitude of 2 passed in swings ±1
                    // about the offset.
                    double sineSample = sineCh.offset + sineCh.amplitude * Math.sin((i + 1) * (2 * Math.PI) / sinePeriods + sineCh.phase);
                    sineSample += Math.random() * 0.0;
                    sineOut[i] = (float) sineSample;

                    // Clamp to max/min values
                    if (sineOut[i] > sinePeakVal) sineOut[i] = (float) sinePeakVal;
                    if (sineOut[i] < -sinePeakVal) sineOut[i] = (float) -sinePeakVal;
                }

                // Adds n steps in radians and wraps at 2π, so the next call's first sample lands
                // at step n + 1 and the wave continues.
                sineCh.phase = (sineCh.phase + (n * 2 * Math.PI / sinePeriods)) % (2 * Math.PI);

                return sineOut;

            case 1: // square
                WaveChannel sqCh = channels[id];
                double sqRate = sampleRate;
                double sqPeak = limits[id];

                float[] sqOut = new float[n];
                double sqPeriod = sqRate / sqCh.period;

                // Phase here counts samples, and the levels are offset ± amplitude / 2. With
                // sqPeriod 20 and phase 0, positions 0 through 10 pass the <= test and are high,
                // and positions 11 through 19 are low.
                for (int i = 0; i < n; i++) {
                    // High for the first half of each period (a 50 percent duty cycle), low for
                    // the rest.
                    if (((i + sqCh.phase) % sqPeriod) <= (50.0 * sqPeriod) / 100.0) {
                        double sqSample = sqCh.offset + sqCh.amplitude / 2;
                        sqSample += Math.random() * 0.0;
                        sqOut[i] = (float) sqSample;
                    } else {
                        double sqSample = sqCh.offset - sqCh.amplitude / 2;
                        sqSample += Math.random() * 0.0;
                        sqOut[i] = (float) sqSample;
                    }

                    // Clamp to max/min values
                    if (sqOut[i] > sqPeak) sqOut[i] = (float) sqPeak;
                    if (sqOut[i] < -sqPeak) sqOut[i] = (float) -sqPeak;
                }

                // Phase advances by n samples modulo the period, so the pattern continues across
                // calls.
                sqCh.phase = (sqCh.phase + n) % sqPeriod;

                return sqOut;

            case 2: // sawtooth
                WaveChannel sawCh = channels[id];
                double sawRate = sampleRate;
                double sawPeak = limits[id];

                float[] sawOut = new float[n];
                double sawPeriod = sawRate / sawCh.period;

                for (int i = 0; i < n; i++) {
                    // Ramps from offset - amplitude / 2 toward offset + amplitude / 2 in each
                    // cycle: period 4, amplitude 4 and offset 0 give -2, -1, 0, 1, then repeat.
                    double sawSample = sawCh.offset + sawCh.amplitude * ((i + sawCh.phase) % sawPeriod) / sawPeriod - sawCh.amplitude / 2;
                    sawSample += Math.random() * 0.0;
                    sawOut[i] = (float) sawSample;

                    // Clamp to max/min values
                    if (sawOut[i] > sawPeak) sawOut[i] = (float) sawPeak;
                    if (sawOut[i] < -sawPeak) sawOut[i] = (float) -sawPeak;
                }

                sawCh.phase = (sawCh.phase + n) % sawPeriod;

                return sawOut;

            case 3: // single-sample pulse once per period
                WaveChannel pulseCh = channels[id];
                double pulseRate = sampleRate;
                double pulsePeak = limits[id];

                float[] pulseOut = new float[n];
                double pulsePeriod = pulseRate / pulseCh.period;

                for (int i = 0; i < n; i++) {
                    double pulseSample = pulseCh.offset;
                    // A position below 1 after the modulo marks the pulse. With a fractional
                    // period such as 2.5, pulses fall at samples 0, 3 and 5, so they are 3 or 2
                    // samples apart.
                    if (((i + pulseCh.phase) % pulsePeriod) < 1.0) pulseSample += pulseCh.amplitude;
                    pulseSample += Math.random() * 0.0;
                    pulseOut[i] = (float) pulseSample;

                    // Clamp to max/min values
                    if (pulseOut[i] > pulsePeak) pulseOut[i] = (float) pulsePeak;
                    if (pulseOut[i] < -pulsePeak) pulseOut[i] = (float) -pulsePeak;
                }

                pulseCh.phase = (pulseCh.phase + n) % pulsePeriod;

                return pulseOut;

            case 5: // heartbeat
                WaveChannel heartCh = channels[id];
                double heartRate = sampleRate;
                double heartPeak = limits[id];

                float[] heartOut = new float[n];
                double heartPeriod = heartRate / heartCh.period;

                for (int i = 0; i < n; i++) {
                    double offset = heartCh.offset;
                    // This second sine completes a cycle every heartPeriod / 60 samples, starting
                    // from slowPhase, and its value is narrowed to float; heartPeriod 600 gives a
                    // 10-sample cycle.
                    double lfsineSample = (float) Math.sin((i + 1) * (2 * Math.PI) / (heartPeriod / 60) + heartCh.slowPhase);
                    double hfsineSample = offset + heartCh.amplitude * Math.sin((i + 1) * (2 * Math.PI) / heartPeriod + heartCh.phase);
                    hfsineSample += Math.random() * 0.0;
                    // Output is the offset-shifted sine multiplied by the second sine; amplitude
                    // is not halved for this type.
                    heartOut[i] = (float) (hfsineSample * lfsineSample);

                    // Clamp to max/min values
                    if (heartOut[i] > heartPeak) heartOut[i] = (float) heartPeak;
                    if (heartOut[i] < -heartPeak) heartOut[i] = (float) -heartPeak;
                }

                heartCh.phase = (heartCh.phase + (n * 2 * Math.PI / heartPeriod)) % (2 * Math.PI);
                // Each sine advances by its own cycle length and wraps at 2π, so both continue
                // across calls.
                heartCh.slowPhase = (heartCh.slowPhase + (n * (2 * Math.PI) / (heartPeriod / 60))) % (2 * Math.PI);

                return heartOut;
        }

        return new float[n];
    }

    /**
     * Replaces the slot's channel, so the phase restarts from mPhase and slowPhase from 0, and the
     * offset is always 0. Sine amplitude is halved here, so mAmplitude acts as the peak-to-peak
     * span for types 0, 1 and 2.
     */
    public final synchronized void setChannel(int id, double mPeriod, double mAmplitude, int mType, int mPhase) {
        if (mType == 0) mAmplitude /= 2.0;

        channels[id] = new WaveChannel(id, mType, mPeriod, mAmplitude, 0, mPhase);
    }

    public static class WaveChannel {
        volatile public int type;
        volatile public double period;
        volatile public double inversePeriod;
        volatile public double amplitude;
        volatile public double offset;

        /**
         * Radians for types 0 and 5; a sample count for types 1, 2 and 3.
         */
        public double phase;
        volatile public double phaseSeed;
        public double slowPhase;

        public WaveChannel(int series, int mType, double mPeriod, double mAmplitude, double mOffset, int mPhase) {
            type = mType;
            amplitude = mAmplitude;
            period = mPeriod;
            inversePeriod = 1.0 / period;
            offset = mOffset;
            phaseSeed = mPhase;

            if (type == 0) {
                // mPhase is a percent of a cycle: 25 gives 0.25 * 2π = π/2 radians.
                phase = ((phaseSeed / 100.0) * 2 * Math.PI) % (2 * Math.PI);
            }

            // Types 1 and 2 take mPhase / 100 wrapped by 1 / period; types 3 and 5 start at phase
            // 0.
            if (type == 2)
                phase = (phaseSeed / 100.0) % inversePeriod;

            if (type == 1)
                phase = (phaseSeed / 100.0) % inversePeriod;
        }
    }
}
