package com.mideto.hscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import com.mideto.OscilloscopeSimulator;
import com.mideto.Session;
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

/** Issues 21 and 27: the demo source's frames reach the scope traces, the spectrum and the measurements. */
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

    @Test // 21: with FFT on, the spectrum's highest point is drawn at FftProcessor's peak frequency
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
    }

    @Test // 27: CH2's measured frequency is the one the simulator generates
    public void measuredFrequencyOfChannel2IsTheSimulators() {
        tap("ch_1_layout"); // CH2's coupling from OFF to DC
        waitFor(() -> session.getTrigger(1).trend != -1);
        OscilloscopeSimulator sim = (OscilloscopeSimulator) session.device.device;
        assertEquals(sim.trace.channels[1].period, session.getTrigger(1).trend, 1.0);
        assertEquals(1 / sim.trace.channels[1].period, session.getTrigger(1).period, 1e-6);
    }
}
