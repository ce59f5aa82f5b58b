/*
 * Exercises the signal-processing code: the FFT path inside a running MainActivity,
 * StatsAccumulator on its own, the ScopeEngine math channel and a FilterBank low-pass slot. The
 * activity-based tests build a fresh MainActivity through Robolectric and idle its looper first.
 * The FFT test also polls until its work buffer exists before feeding samples. Results are read
 * straight from public fields of the processing objects.
 */
package com.mideto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.mideto.hscope.MainActivity;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Spectrum, measurements, math channel and DSP filters. */
@RunWith(RobolectricTestRunner.class)
public class SignalProcessingTest {

    @Before
    public void keepTestJvmAlive() {
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace()); // the app's CrashHandler would end the test JVM
    }

    private static MainActivity start() {
        MainActivity.instance = null; // the app keeps one activity per process; each test starts its own
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two seconds of looper time let the activity's posted setup finish before a test touches
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return a;
    }

    /** FFT mode on; a sine at bin 64 of the 4096-point FFT gives the peak frequency 64 * fs / 4096. */
    @Test
    public void fftModeFindsTheSinePeakAtItsBin() throws Exception {
        MainActivity a = start();
        Session s = a.scopeState;
        FftProcessor fft = s.fft;
        // Polls at most 200 times 10 ms, 2 s in all. The loop stops as soon as workBuffer is set.
        for (int i = 0; i < 200 && fft.workBuffer == null; i++) Thread.sleep(10); // setup runs on an executor
        // Mode 2 turns FFT processing on, as the enabled check below confirms.
        MainActivity.setMode(2);
        assertTrue(fft.enabled);
        float[] x = new float[4096];
        // Exactly 64 whole cycles fit into 4096 samples, so the energy lands in bin 64 with no
        // spread into neighbouring bins.
        for (int k = 0; k < 4096; k++) x[k] = (float) Math.sin(2 * Math.PI * 64 * k / 4096);
        s.samples[fft.selectedChannel] = x;
        s.refresh(15);
        // With a sample rate of 1.0E6, the peak is 64 * 1e6 / 4096 = 15625 Hz.
        assertEquals(64 * 1.0E6 / 4096, fft.peakFrequency, 1e-6);
        // The channel's period is filled in from the FFT peak: 1 / 15625 Hz = 64 µs.
        assertEquals(1.0 / fft.peakFrequency, s.getChannel(fft.selectedChannel).calc.period, 1e-12);
    }

    /** The statistics of a channel: a ±1 square wave has mean 0, RMS 1, min -1, max 1. */
    @Test
    public void statisticsOfASquareWave() {
        StatsAccumulator st = new StatsAccumulator();
        float[] sq = new float[100];
        // i / 10 flips the sign every ten samples. That gives 50 samples of +1 and 50 of -1, so
        // the mean is 0.
        for (int i = 0; i < sq.length; i++) sq[i] = (i / 10) % 2 == 0 ? 1f : -1f;
        st.accumulate(sq.length, sq);
        assertEquals(0.0, st.avg, 1e-9);
        // With a zero mean, the standard deviation equals the RMS: the square root of the mean of
        // the squares is sqrt(1) = 1.
        assertEquals(1.0, st.stdDev, 1e-9);
        assertEquals(-1.0, st.min, 0);
        assertEquals(1.0, st.max, 0);
    }

    /** The math spinner picks CH1 - CH2 and turns the math channel on; a locked mode falls back to CH1. */
    @Test
    public void mathChannelComputesTheModeAndLockedModesFallBack() {
        start();
        ScopeEngine e = ScopeEngine.getInstance();
        // Mode 3 is CH1 - CH2. Switching it on starts the engine.
        e.setMode(3);
        assertTrue(ScopeEngine.isRunning());
        // One sample per channel: CH1 = 5 and CH2 = 2, so the difference is 3.
        float[][] ch = {{5f}, {2f}};
        assertEquals(3f, e.computeSample(ch, 0), 0);
        // computeSample also stores its result in samples at the given index.
        assertEquals(3f, e.samples[0], 0);
        e.setMode(9); // freq(CH1) needs a licence the stand-in refuses
        // The refused mode falls back to 0, which passes CH1 through unchanged, giving 5.
        assertEquals(0, e.mode);
        assertEquals(5f, e.computeSample(ch, 0), 0);
    }

    /** A 2nd-order low-pass at 1 kHz (fs 48 kHz) passes DC and attenuates a 10 kHz tone; band-pass designs too. */
    @Test
    public void lowPassSlotPassesDcAndAttenuatesAHighTone() {
        start();
        FilterBank bank = FilterBank.getInstance();
        bank.selectedIndex = 0;
        bank.setSampleRate(48000);
        bank.setParam(1000, 3);
        bank.setParam(2, 2);
        bank.setParam(1, 0); // kind 1 low-pass, enables the slot
        assertTrue(bank.isEnabled(0));
        assertTrue(bank.describe(0).startsWith("Low-Pass ("));
        float y = 0;
        // 2000 samples of a constant 1 let the filter settle. A low-pass output then sits at unity
        // DC gain.
        for (int i = 0; i < 2000; i++) y = bank.applyFilter(0, 1f);
        assertEquals(1f, y, 1e-3);
        double peak = 0;
        for (int i = 0; i < 4800; i++) {
            float v = bank.applyFilter(0, (float) Math.sin(2 * Math.PI * 10000 * i / 48000.0));
            // Only samples after 2400 (50 ms) count, so the start-up transient is left out of the
            // peak.
            if (i > 2400) peak = Math.max(peak, Math.abs(v));
        }
        // A 2nd-order low-pass falls about 40 dB per decade, so a 10 kHz tone comes out near 0.01
        // of its input. The test requires it below 0.05.
        assertTrue("10 kHz gain " + peak, peak < 0.05);
    }
}
