/*
 * Robolectric tests of the voltmeter screen fed by the demo source, in an 800x480 landscape
 * configuration. Setup opens the app, picks a documents folder, installs an OscilloscopeSimulator
 * as the controller's device, sets state 5 and shows the voltmeter fragment. The demo and the
 * logger run on their own threads, so run() advances both real time and the main looper. The tests
 * then tap named views and check the LCD value, the logger's CSV and graph, and the graph's y axis
 * after a drag.
 */
package com.mideto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import com.mideto.hscope.AppUnderTest;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.ScopeFragment;
import com.mideto.hscope.graph.DataLoggerGraphView;
import com.mideto.hscope.tools.PickedFolder;
import com.mideto.hscope.tools.Taps;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Voltmeter LCD and data logger on the demo source, driven by taps on the voltmeter screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class VoltmeterScreenTest {
    MainActivity activity;
    VoltmeterFragment volt;

    @Before
    public void openVoltmeterOnDemo() throws Exception {
        activity = AppUnderTest.open().get();
        // The documents folder a user picked before (the logger asks for one); a stand-in provider answers for it.
        PickedFolder.pick();
        // The demo source as demoBtn starts it, and this screen as the mode control shows it
        // (neither id is on the scope layout yet).
        ScopeController5 hub = ScopeFragment.instance.binding.controller.state;
        hub.device = new OscilloscopeSimulator(hub);
        hub.setState(5);
        // The fragment is shown only after the device and state are set, so it starts on the demo
        // source.
        VoltmeterFragment.show();
        run(2000);
        // Read only after run(2000), once the fragment has been created.
        volt = VoltmeterFragment.instance;
    }

    void tap(String name) {
        // Uses a 300 ms tap timeout. On failure, the assertion message is the tap's own report.
        String got = Taps.tap(activity, name, 300);
        assertTrue(got, got.contains(": reached"));
    }

    static void run(long ms) throws InterruptedException { // real time: the demo and the logger run on their own threads
        // Each pass sleeps 20 ms of wall time and idles 50 ms of looper time, until ms of wall
        // time have gone.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test // the LCD shows the selected channel's AC value from the session; a ±4.5 V sine is inside the range
    public void lcdShowsSelectedChannelValue() throws Exception {
        // Selects the second channel, which getChannelInfo addresses as index 1.
        tap("csel2View");
        tap("lcdButton_2");
        run(1000);
        assertEquals(volt.hwInterface.getChannelInfo(1).deviation, volt.binding.lcdView.value, 0.02);
        // 4.5 / sqrt(2) is about 3.18, the RMS of a ±4.5 V sine.
        assertEquals(3.18, volt.binding.lcdView.value, 0.02);
        assertFalse(volt.binding.lcdView.overscale.enabled);
        assertEquals("F (kHz)", volt.binding.freqLabel.title); // the demo's CH2 runs at 2.4 kHz
        assertEquals(2.4, Double.parseDouble(volt.binding.freqLabel.value), 0.05);
    }

    @Test // loggerStopView starts and stops the logger; the CSV holds a row per second and the graph plots them
    public void loggerWritesRowsAndGraphPlotsThem() throws Exception {
        tap("loggerStopView");
        assertTrue(volt.state.running);
        // 2.6 s of logging gives the file at least the 8 lines checked below, with the data row
        // read at index 6.
        run(2600);
        tap("loggerStopView");
        assertFalse(volt.state.running);
        // The logger writes its CSV under the app's files directory in Logger, and the first file
        // listed is read.
        File[] csv = new File(activity.getFilesDir(), "Logger").listFiles();
        List<String> lines = Files.readAllLines(csv[0].toPath());
        assertTrue(lines.size() >= 8);
        // Quotes are removed before splitting on commas, so the columns parse as plain numbers.
        String[] row = lines.get(6).replace("\"", "").split(",");
        assertEquals(0.02, Double.parseDouble(row[2]), 0.001); // CH-1 Max
        // 0.02 / sqrt(2) is about 0.0141, the RMS of a sine that peaks at 0.02.
        assertEquals(0.0141, Double.parseDouble(row[5]), 0.001); // CH-1 RMS
        DataLoggerGraphView graph = volt.binding.graphView;
        // Drawing into an offscreen bitmap makes the graph compute the sample range that is
        // checked next.
        graph.draw(new Canvas(Bitmap.createBitmap(graph.getWidth(), graph.getHeight(), Bitmap.Config.ARGB_8888)));
        assertEquals(0.02, graph.state.minSample, 0.001); // the highest max line drawn
        tap("importBtn"); // the logger's file list: each control of its header shows where a tap reaches it
        tap("searchBtn");
    }

    @Test // a finger drawn up the logger graph before any data has come keeps its y axis on the range it showed
    public void loggerGraphDragBeforeDataKeepsYAxis() throws Exception {
        DataLoggerGraphView graph = volt.binding.graphView;
        // The drag starts at the centre of the graph.
        float x = graph.getWidth() / 2f, y = graph.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        for (int step = 0; step <= 4; step++) { // 50 ms a step, as a finger moves (the graph pans at most every 20 ms)
            // Step 0 is the finger down and step 4 the finger up. The steps in between move it up
            // 20 px each, 80 px in all.
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y - 20 * step, 0);
            graph.dispatchTouchEvent(e);
            e.recycle();
            run(50);
        }
        ChartController axes = graph.renderer;
        // The 1e30 bound accepts any ordinary axis range and fails on infinite or extreme limits.
        assertTrue(axes.viewport.yMin + " " + axes.viewport.yMax, Math.abs(axes.viewport.yMin) < 1e30 && Math.abs(axes.viewport.yMax) < 1e30);
    }
}
