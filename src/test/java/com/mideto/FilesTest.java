package com.mideto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import com.mideto.hscope.App;
import com.mideto.hscope.AppUnderTest;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;
import com.mideto.hscope.tools.PickedFolder;
import com.mideto.hscope.tools.Taps;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** File jobs through the code the app runs for them. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        RuntimeEnvironment.setQualifiers("w800dp-h480dp-land-mdpi"); // the screen the app is laid out for
        controller = AppUnderTest.open();
        activity = controller.get();
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The logger's CSV goes to Logger/DataLogger_<ts>.csv with the header for the chosen channel. */
    @Test
    public void loggerCreatesCsvWithHeader() throws Exception {
        DataLogger logger = activity.measurements;
        logger.channelEnabled[0] = true;
        logger.channelEnabled[1] = false;
        assertTrue(logger.createLogFile());
        File csv = logger.logFile;
        assertEquals(new File(App.appContext.getFilesDir(), "Logger"), csv.getParentFile());
        assertTrue(csv.getName().matches("DataLogger_\\d{6}_\\d{6}\\.csv"));
        logger.fileStream.close();
        String text = new String(Files.readAllBytes(csv.toPath()));
        assertTrue(text.startsWith("\"Start Date:\""));
        assertTrue(text.contains("\"Interval:\",\"1000 ms\""));
        assertTrue(text.endsWith("\"Time (abs)\",\"Time (rel)\",\"CH-1 Max\",\"CH-1 Min\",\"CH-1 DC\",\"CH-1 RMS\""));
        // A second call while the file is open keeps the same file (no second header).
        assertTrue(logger.createLogFile());
        assertEquals(csv, logger.logFile);
    }

    /** The three storage folders exist once storage is granted, and files land inside them. */
    @Test
    public void storageFoldersAreCreated() {
        for (String name : new String[] {"Scope", "Automotive", "Logger"}) {
            File f = FileUtils.createFile(name, "probe", "txt");
            assertNotNull(f);
            assertTrue(f.exists());
            assertEquals(name, f.getParentFile().getName());
            assertTrue(FileUtils.listFiles(name).length >= 1);
        }
    }

    private static ParsedRecording recording(File out) {
        ParsedRecording rec = new ParsedRecording();
        rec.timebase = 8000;
        rec.sampleCount = 100;
        float[] data = new float[100];
        for (int i = 0; i < 100; i++) data[i] = (float) Math.sin(i / 5.0);
        rec.addChannel(0, false).setSamples(100, data);
        rec.outputFile = out;
        return rec;
    }

    /** Export to WAV writes a valid RIFF/WAVE header and 16-bit samples. */
    @Test
    public void exportWavWritesRiffHeader() throws Exception {
        File wav = new File(App.appContext.getCacheDir(), "rec.wav");
        ExportTask task = new ExportTask();
        task.outputFile = wav;
        assertEquals(0, task.doInBackground(new ParsedRecording[] {recording(wav)}));
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(44 + 200, b.limit());
        assertEquals("RIFF", tag(b, 0));
        assertEquals(b.limit() - 8, b.getInt(4));
        assertEquals("WAVE", tag(b, 8));
        assertEquals(1, b.getShort(20));       // PCM
        assertEquals(1, b.getShort(22));       // one channel
        assertEquals(8000, b.getInt(24));
        assertEquals("data", tag(b, 36));
        assertEquals(200, b.getInt(40));
    }

    /** A WAV export whose file cannot be written is not reported as done. */
    @Test
    public void exportWavThatCannotBeWrittenIsNotDone() {
        File wav = new File(App.appContext.getCacheDir(), "gone/rec.wav");
        ExportTask task = new ExportTask();
        task.outputFile = wav;
        assertEquals(-1, task.doInBackground(new ParsedRecording[] {recording(wav)}));
    }

    private static String tag(ByteBuffer b, int at) {
        return new String(new byte[] {b.get(at), b.get(at + 1), b.get(at + 2), b.get(at + 3)});
    }

    /** XML export then reload gives the same rate, count, channel and samples (cut to three decimals). */
    @Test
    public void exportXmlRoundTrip() {
        File xml = new File(App.appContext.getCacheDir(), "rec.xml");
        ParsedRecording rec = recording(new File(App.appContext.getCacheDir(), "capture.hxml"));
        ExportTask task = new ExportTask();
        task.outputFile = xml;
        assertEquals(0, task.doInBackground(new ParsedRecording[] {rec}));
        ParsedRecording back = WaveformXml.loadWaveform(xml);
        assertEquals(8000.0, back.timebase, 1e-9);
        assertEquals(100, back.sampleCount);
        assertEquals(1, back.channels.size());
        assertEquals(0, back.channels.get(0).channelIndex);
        assertEquals((int) (Math.sin(7 / 5.0) * 1000) / 1000f, back.getChannelFloatBuffer(0).get(7), 1e-6);
    }

    /** With the documents folder picked, a start makes the Scope, Automotive and Logger folders. */
    @Test
    public void startWithPickedFolderMakesStorageFolders() {
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // what the closed app still posted
        PickedFolder.pick();
        controller = AppUnderTest.open();
        for (String name : new String[] {"Scope", "Automotive", "Logger"}) {
            assertTrue(name, new File(App.appContext.getFilesDir(), name).isDirectory());
        }
    }

    /** A capture saved as a zip archive loads back with its rate, length and channel. */
    @Test
    public void zipSaveAndLoadRoundTrip() throws Exception {
        File zip = new File(App.appContext.getCacheDir(), "cap.zip");
        ParsedRecording rec = recording(zip);
        rec.sourceType = 0;
        int[] saved = {99};
        ConnectionState.exportCapture(rec, count -> saved[0] = count);
        for (int i = 0; i < 100 && saved[0] == 99; i++) settle();
        assertEquals(0, saved[0]);
        ParsedRecording[] loaded = {null};
        ConnectionState.loadFile(zip, capture -> loaded[0] = capture);
        for (int i = 0; i < 100 && loaded[0] == null; i++) settle();
        assertEquals(8000.0, loaded[0].timebase, 1e-9);
        assertEquals(100, loaded[0].sampleCount);
        assertEquals(0, loaded[0].channels.get(0).channelIndex);
    }

    /** A tap on a saved recording's row in Files closes the panel and loads it into the scope session. */
    @Test
    public void tappedRowOpensRecording() throws Exception {
        // saved as Scope/<label>.zip by the export the scope's Save makes once its licence check (rb 1536) lets it
        ParsedRecording rec = recording(FileUtils.createFile("Scope", "sine", "zip"));
        int[] saved = {99};
        ConnectionState.exportCapture(rec, count -> saved[0] = count);
        assertTrue(AcquisitionTest.waitFor(() -> saved[0] == 0));
        PickedFolder.pick(); // Files asks for the documents folder first
        for (String name : new String[] {"importBtn", "title1"}) { // Files, then the recording's row
            String said = Taps.tap(activity, name, 1000);
            assertTrue(said, said.contains("reached"));
        }
        Session session = activity.scopeState;
        assertTrue(AcquisitionTest.waitFor(() -> session.recorded));
        assertEquals(View.GONE, activity.binding.zipPanel.getVisibility());
        assertEquals(100, session.sampleCount);
        assertEquals(8000.0, session.sampleRate, 1e-9);
        assertEquals((float) Math.sin(7 / 5.0), session.samples[0][7], 1e-6);
    }

    private static void settle() throws InterruptedException {
        Thread.sleep(50); // the save and load run on their own executor, then report on the main looper
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The voltmeter's screenshot button writes the screen as a JPEG in the cache folder. */
    @Test
    public void screenshotButtonWritesJpeg() throws Exception {
        VoltmeterFragment.show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        VoltmeterFragment.instance.getView().findViewById(R.id.screenshotBtn).performClick(); // the scope screen has one too
        shadowOf(Looper.getMainLooper()).idle();
        File jpg = new File(App.appContext.getCacheDir(), "Screenshot.jpg");
        byte[] bytes = Files.readAllBytes(jpg.toPath());
        assertTrue(bytes.length > 2);
        assertEquals((byte) 0xFF, bytes[0]);
        assertEquals((byte) 0xD8, bytes[1]);
    }
}
