package com.mideto.hscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import com.mideto.DecibelAxisRenderer;
import com.mideto.OscilloscopeSimulator;
import com.mideto.ScopeEngine;
import com.mideto.Session;
import com.mideto.TriggerController;
import com.mideto.hscope.graph.FFTGraphView;
import com.mideto.hscope.graph.ScopeGraphView;
import com.mideto.hscope.tools.Taps;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The demo source's frames reach the scope traces, the spectrum, the measurements, the DSP filters, the math channel and the trigger. */
@RunWith(RobolectricTestRunner.class)
public class GraphTest {
    private MainActivity act;
    private Session session;

    @Before
    public void startDemo() {
        RuntimeEnvironment.setQualifiers("w800dp-h480dp-land-mdpi");
        act = AppUnderTest.open().get();
        session = act.scopeState;
        tap("demoBtn");
        waitFor(() -> ScopeFragment.instance.binding.scopeGraphView.channelA.size == session.device.getBufferSize()); // a frame reached CH1's trace
    }

    private void tap(String... ids) {
        for (String id : ids) {
            String said = Taps.tap(act, id, 300);
            assertTrue(said, said.contains("reached"));
        }
    }

    private static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(250); // the demo source generates its frames on its own thread
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static Bitmap draw(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b)); // the first draw may widen the axis labels and relayout
        v.draw(new Canvas(b));
        return b;
    }

    @Test // 21: CH1's trace spans the grid; the readout has the source's sample rate
    public void traceOfTheEnabledChannelIsDrawnAcrossTheGrid() {
        ScopeGraphView g = ScopeFragment.instance.binding.scopeGraphView;
        Bitmap b = draw(g);
        int columns = 0; // with a coloured pixel: the grid and the texts are grey
        for (int x = (int) g.leftPad; x < g.rightPad; x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                int p = b.getPixel(x, y);
                if (Math.abs(Color.red(p) - Color.blue(p)) > 40) {
                    columns++;
                    break;
                }
            }
        }
        assertTrue("columns with a trace: " + columns, columns > 0.9 * g.widthScale);
        assertEquals(session.device.device.getCurrentRange().frequency, g.controlPanel.sampleRate, 0);
    }

    @Test // with FFT on, the spectrum's highest point is drawn at FftProcessor's peak frequency, where the axis labels put it
    public void spectrumPeaksAtTheFftPeak() {
        tap("modulesBtn", "fftBtn");
        FFTGraphView f = ScopeFragment.instance.binding.fftGraphView;
        waitFor(() -> f.spectrumGraph.stepX == session.sampleRate / session.fft.fftSize); // bins of the source's rate on screen
        Bitmap b = draw(f);
        int top = b.getHeight(), peakX = -1;
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < top; y++) {
                if (b.getPixel(x, y) == f.spectrumGraph.linePaint.getColor()) {
                    top = y;
                    peakX = x;
                }
            }
        }
        assertEquals(f.timeToX(session.fft.peakFrequency), peakX, 3);
        java.util.List<float[]> ticks = new java.util.ArrayList<>(); // the frequency axis' labels (kHz) and where they stand
        f.draw(new Canvas(Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                if (y == f.baselineY - f.padding && text.matches("\\d+")) ticks.add(new float[] {Float.parseFloat(text), x});
            }
        });
        float[] a = ticks.get(1), c = ticks.get(2); // the peak read off the labelled axis
        assertEquals(session.fft.peakFrequency / 1000, a[0] + (peakX - a[1]) * (c[0] - a[0]) / (c[1] - a[1]), 0.15);
    }

    @Test // a dB axis built for the FFT graph, which already holds its spectrum, takes the spectrum's colour
    public void decibelAxisBuiltOverTheSpectrumTakesItsColour() {
        FFTGraphView f = ScopeFragment.instance.binding.fftGraphView;
        assertEquals(f.spectrumGraph.getCount(), new DecibelAxisRenderer(f).colors[0]);
    }

    @Test // 27: CH2's measured frequency is the one the simulator generates
    public void measuredFrequencyOfChannel2IsTheSimulators() {
        tap("ch_1_layout"); // CH2's coupling from OFF to DC
        waitFor(() -> session.getTrigger(1).trend != -1);
        OscilloscopeSimulator sim = (OscilloscopeSimulator) session.device.device;
        assertEquals(sim.trace.channels[1].period, session.getTrigger(1).trend, 1.0);
        assertEquals(1 / sim.trace.channels[1].period, session.getTrigger(1).period, 1e-6);
    }

    @Test // a low-pass (1 kHz) picked in CH2's DSP dialog lowers the RMS of CH2's 2.4 kHz sine on its stats line
    public void lowPassInTheDspDialogLowersChannel2sRms() {
        tap("ch_1_layout"); // CH2's coupling from OFF to DC
        ScopeGraphView g = ScopeFragment.instance.binding.scopeGraphView;
        waitFor(() -> g.channelB.params.stdDev > 3);
        double rms = g.channelB.params.stdDev; // 4.5 V peak: 3.18 V
        tap("swipe:menuLayout", "dspCh1Btn", "setDSPFilterSpinner", "text:Low pass");
        waitFor(() -> g.channelB.params.stdDev < rms / 2);
        assertTrue("RMS " + rms + " -> " + g.channelB.params.stdDev, g.channelB.params.stdDev < rms / 2);
    }

    @Test // Math "CH1 + CH2" draws the sum of the demo's two sines in antiphase, about ±4.5 V, with its figures
    public void mathChannelAddsChannels1And2() {
        tap("modulesBtn", "mathBtn", "swipe:menuLayout", "mathSpinner", "text:CH1 + CH2");
        ScopeEngine math = ScopeEngine.getInstance();
        waitFor(() -> math.scope.calc.max > 4);
        ScopeGraphView g = ScopeFragment.instance.binding.scopeGraphView;
        assertTrue(g.mathChannel.active);
        assertTrue(g.mathChannel.values == math.samples && g.mathChannel.size == session.sampleCount);
        synchronized (session) { // a whole frame's figures
            assertEquals(4.48, math.scope.calc.max, 0.02);
            assertEquals(-4.48, math.scope.calc.min, 0.02);
            assertEquals(4.48 / Math.sqrt(2), math.scope.calc.stdDev, 0.02);
        }
    }

    @Test // trigger Normal on CH1 at 0 V, rising then falling: each record is placed with that crossing at its centre
    public void triggerPlacesTheCrossingAtTheRecordsCentre() {
        tap("triggerMode1"); // Auto -> Normal
        assertEquals(1, TriggerController.instance.mode);
        waitFor(() -> crossingAtCentre(1));
        assertTrue(crossingAtCentre(1));
        tap("slopeRisingBtn"); // -> falling
        waitFor(() -> crossingAtCentre(-1));
        assertTrue(crossingAtCentre(-1));
    }

    @Test // Normal shows on the mode control; a level set at the trigger marker above CH1's ±0.02 V holds the frames until Auto
    public void normalTriggerHoldsFramesAboveTheSignal() {
        tap("triggerMode1"); // Auto -> Normal
        assertTrue(act.findViewById(R.id.triggerMode2).isShown());
        ScopeGraphView g = ScopeFragment.instance.binding.scopeGraphView;
        tap("xy:graph:2," + (int) (g.valueToY(0) - g.textHeight)); // the marker at the plot's left edge, one text height up
        float level = TriggerController.instance.scale;
        assertTrue("level " + level, level > 0.1);
        assertEquals(String.format("%.2fV", level), ((android.widget.TextView) act.findViewById(R.id.triggerValueText)).getText().toString());
        session.hasData = false;
        Taps.run(3000); // the demo makes several frames a second
        assertTrue("a frame went by without a crossing", !session.hasData);
        tap("triggerMode2"); // Normal -> Auto (Single needs the licence)
        waitFor(() -> session.hasData);
        assertTrue(session.hasData);
    }

    @Test // a channel being on is not its marker drag: with CH2 on, no OK button (the drag's end) is drawn on the plot
    public void channel2OnDrawsNoOkButton() {
        tap("ch_1_layout"); // CH2's coupling from OFF to DC
        ScopeGraphView g = ScopeFragment.instance.binding.scopeGraphView;
        waitFor(() -> g.channelB.active);
        Bitmap b = draw(g);
        android.graphics.RectF ok = g.channelB.okButton.bounds;
        int coloured = 0; // the grid and the texts are grey
        for (int x = (int) ok.left; x < ok.right; x++) {
            for (int y = (int) ok.top; y < ok.bottom; y++) if (Math.abs(Color.red(b.getPixel(x, y)) - Color.blue(b.getPixel(x, y))) > 40) coloured++;
        }
        assertEquals(0, coloured);
    }

    /** The tracker found CH1's crossing of 0 V on that slope in this record, now between the samples at its centre. */
    private boolean crossingAtCentre(int slope) {
        synchronized (session) {
            float[] s = session.getSamples(0);
            int c = session.sampleCount / 2;
            return TriggerController.tracker.crossingIndex > 0 && TriggerController.tracker.size == session.sampleCount && slope * s[c - 1] < 0 && slope * s[c] >= 0;
        }
    }
}
