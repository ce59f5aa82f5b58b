package com.mideto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import com.mideto.hscope.AppUnderTest;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.ScopeFragment;
import com.mideto.hscope.graph.DataLoggerGraphView;
import com.mideto.hscope.tools.Taps;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J11 voltmeter LCD and J48 data logger on the demo source, driven by taps on the voltmeter screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class VoltmeterScreenTest {
    static final String DOCS = "com.android.externalstorage.documents";
    MainActivity activity;
    VoltmeterFragment volt;

    @Before
    public void openVoltmeterOnDemo() throws Exception {
        activity = AppUnderTest.open().get();
        // The documents folder a user picked before (the logger asks for one); a stand-in provider answers for it.
        Robolectric.setupContentProvider(Docs.class, DOCS);
        PrefsStore.putString2("documents_uri", DocumentsContract.buildTreeDocumentUri(DOCS, "primary:HScope").toString());
        // The demo source as demoBtn starts it, and this screen as the mode control shows it
        // (neither id is on the scope layout yet).
        ScopeController5 hub = ScopeFragment.instance.binding.controller.state;
        hub.device = new OscilloscopeSimulator(hub);
        hub.setState(5);
        VoltmeterFragment.show();
        run(2000);
        volt = VoltmeterFragment.instance;
    }

    void tap(String name) {
        String got = Taps.tap(activity, name, 300);
        assertTrue(got, got.contains(": reached"));
    }

    static void run(long ms) throws InterruptedException { // real time: the demo and the logger run on their own threads
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test // J11: the LCD shows the selected channel's AC value from the session; a ±4.5 V sine is inside the range
    public void lcdShowsSelectedChannelValue() throws Exception {
        tap("csel2View");
        tap("lcdButton_2");
        run(1000);
        assertEquals(volt.hwInterface.getChannelInfo(1).deviation, volt.binding.lcdView.value, 0.02);
        assertEquals(3.18, volt.binding.lcdView.value, 0.02);
        assertFalse(volt.binding.lcdView.overscale.enabled);
    }

    @Test // J48: loggerStopView starts and stops the logger; the CSV holds a row per second and the graph plots them
    public void loggerWritesRowsAndGraphPlotsThem() throws Exception {
        tap("loggerStopView");
        assertTrue(volt.state.running);
        run(2600);
        tap("loggerStopView");
        assertFalse(volt.state.running);
        File[] csv = new File(activity.getFilesDir(), "Logger").listFiles();
        List<String> lines = Files.readAllLines(csv[0].toPath());
        assertTrue(lines.size() >= 8);
        String[] row = lines.get(6).replace("\"", "").split(",");
        assertEquals(0.02, Double.parseDouble(row[2]), 0.001); // CH-1 Max
        assertEquals(0.0141, Double.parseDouble(row[5]), 0.001); // CH-1 RMS
        DataLoggerGraphView graph = volt.binding.graphView;
        graph.draw(new Canvas(Bitmap.createBitmap(graph.getWidth(), graph.getHeight(), Bitmap.Config.ARGB_8888)));
        assertEquals(0.02, graph.state.minSample, 0.001); // the highest max line drawn
    }

    /** Answers for the picked folder: a directory that takes new documents, with no children yet. */
    public static class Docs extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(cols);
            if (uri.getPath().endsWith("/children")) return c;
            Object[] row = new Object[cols.length];
            for (int i = 0; i < cols.length; i++) {
                row[i] = cols[i].equals("mime_type") ? DocumentsContract.Document.MIME_TYPE_DIR : cols[i].equals("flags") ? 8 : null;
            }
            c.addRow(row);
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
