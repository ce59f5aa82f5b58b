/*
 * Drives the file, share, cloud, account, update and decoder dialogs through the same click
 * listeners and callbacks the screens use, then checks each shown dialog's fields and what its
 * buttons leave behind. Each test starts from a freshly opened MainActivity and the exporter's
 * FileListAdapter. Setup replaces the shared ApiClient.retrofit with a client that fails every
 * request and delivers answers on the activity's main executor, and teardown puts the previous one
 * back. Saved recordings come from the real zip export, which the test polls for. Dialogs are
 * found through ShadowDialog's latest dialog, so a test must open a dialog before it inspects one.
 */
package com.mideto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.*;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.mideto.hscope.*;
import com.mideto.hscope.Network.API.Models.CloudWaveform;
import com.mideto.hscope.Network.API.Models.CloudWaveformList;
import com.mideto.hscope.tools.Words;
import com.mideto.hscope.ui.*;
import com.mideto.hscope.ui.materialspinner.MaterialSpinner;
import java.io.*;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import okhttp3.OkHttpClient;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** File, share, cloud, account and update dialogs, each opened through the listener the app wires to it. */
@RunWith(RobolectricTestRunner.class)
public class FileDialogsTest {
    private MainActivity act;
    /**
     * The adapter the Files panel shows; the row handlers get it so they act on the same list the
     * user sees, and cloudPageListsTwoCharacterChannelText counts its filteredItems.
     */
    private FileListAdapter files;
    /**
     * Holds the Retrofit instance replaced in start so restore can reinstate it; otherwise later
     * tests would inherit the client that fails every call.
     */
    private Retrofit saved;

    @Before
    public void start() {
        act = AppUnderTest.open().get();
        files = MainActivity.getExporter().adapter;
        saved = ApiClient.retrofit; // every request fails as if offline (no socket); answers arrive on the main thread as on Android
        // The interceptor throws before any connection is opened, so every call ends in Retrofit's
        // failure path, and callbackExecutor runs that failure on the main looper, where idle and
        // waitFor drain it.
        ApiClient.retrofit = new Retrofit.Builder().baseUrl("http://localhost/").addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(act.getMainExecutor())
                .client(new OkHttpClient.Builder().addInterceptor(c -> { throw new IOException("offline"); }).build()).build();
    }

    /**
     * JUnit runs this after every test, including a failing one, so the failing client never
     * outlives its test.
     */
    @After public void restore() { ApiClient.retrofit = saved; }

    /**
     * Advances the main looper's clock by two seconds and runs everything due in that span, such
     * as toasts and delayed posts.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); }
    private static void waitFor(BooleanSupplier c) throws InterruptedException {
        // Polls up to 100 times with 50 ms sleeps, about 5 s, and drains the main looper each
        // round so a background result posted there is delivered; it returns quietly on timeout,
        // so callers assert afterwards.
        for (int i = 0; i < 100 && !c.getAsBoolean(); i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
    }
    private static <T extends Dialog> T shown(Class<T> type) { // the latest dialog, which must be showing, each control with a word
        Dialog d = ShadowDialog.getLatestDialog(); assertTrue(type.isInstance(d) && d.isShowing()); Words.check(d); return type.cast(d);
    }
    /**
     * The click runs synchronously; the result is whether the dialog is still showing, so
     * assertFalse(click(...)) means the button dismissed it and assertTrue means it stayed open.
     */
    private static boolean click(Dialog d, int id) { d.findViewById(id).performClick(); return d.isShowing(); }
    private static String text(Dialog d, int id) { return ((TextView) d.findViewById(id)).getText().toString(); }

    /**
     * Builds a one-channel recording of 100 zero samples at timebase 8000 with source type 0,
     * exports it to a zip in the Scope folder and waits for the export to report back.
     */
    private static RecordingInfo savedZip(String name) throws Exception {
        ParsedRecording rec = new ParsedRecording();
        rec.timebase = 8000; rec.sampleCount = 100; rec.sourceType = 0; rec.outputFile = FileUtils.createFile("Scope", name, "zip");
        rec.addChannel(0, false).setSamples(100, new float[100]);
        // done starts at 99 so that any count the export reports, 0 included, ends the wait.
        int[] done = {99}; ConnectionState.exportCapture(rec, n -> done[0] = n);
        waitFor(() -> done[0] != 99);
        return new RecordingInfo(rec.outputFile); // as the file list reads it
    }

    /**
     * Wraps a CloudWaveform with id 42 in a RecordingInfo, the type the list holds for cloud rows;
     * the image count sets how many preview pages the cloud preview cycles through.
     */
    private static RecordingInfo cloudItem(int images) {
        CloudWaveform w = new CloudWaveform(); w.id = 42; w.user_name = "Ann"; w.user_id = "7"; w.title = "idle";
        w.rate = 8000; w.data_len = 100; w.n_images = images; return new RecordingInfo(w);
    }

    @Test // share refuses an upload without vehicle data; its CSV button exports the zip to a CSV beside it
    public void shareDialogRefusesUploadAndExportsCsv() throws Exception {
        RecordingInfo rec = savedZip("share");
        // Action 2 of WaveformClickListener opens the share dialog for this recording.
        new WaveformClickListener(rec, 2).onClick(null);
        ShareDialog d = shown(ShareDialog.class);
        // Upload keeps the dialog open because the recording has no vehicle details; the refusal
        // toast only appears after the looper is idled.
        assertTrue(click(d, R.id.uploadBtn3));
        idle();
        assertEquals(act.getString(R.string.missing_waveform_info), ShadowToast.getTextOfLatestToast());
        // The CSV button closes the dialog and exports in the background, so the test waits up to
        // about 5 s for the CSV next to the zip to appear.
        assertFalse(click(d, R.id.csvBtn));
        File csv = FileUtils.withFileExtension(rec.file, "csv"); waitFor(csv::exists);
        assertTrue(csv.length() > 0);
    }

    @Test // image previews (local and cloud) step and wrap at both ends; delete asks first, cancel keeps, OK deletes
    public void fileRowDialogs() throws Exception {
        RecordingInfo local = savedZip("row");
        // With imageCount 2 the local preview cycles over indices 0..2: prev from 0 wraps to 2,
        // and next from 2 wraps back to 0.
        local.imageCount = 2;
        new ClickActionHandler(files, local, 0).onClick(null);
        FilePreviewDialog fp = shown(FilePreviewDialog.class);
        click(fp, R.id.prevBtn); assertEquals(2, fp.index);
        click(fp, R.id.nextBtn); assertEquals(0, fp.index);
        assertFalse(click(fp, R.id.closeBtn));
        // With one image the cloud preview cycles over 0..1: next goes 0 to 1, then wraps to 0.
        new ClickActionHandler(files, cloudItem(1), 0).onClick(null);
        WaveformPreviewDialog wp = shown(WaveformPreviewDialog.class);
        click(wp, R.id.nextBtn); assertEquals(1, wp.index);
        click(wp, R.id.nextBtn); assertEquals(0, wp.index);
        assertFalse(click(wp, R.id.closeBtn));
        // Action 5 asks before deleting; cancel closes the AdviceDialog and leaves the file.
        new ClickActionHandler(files, local, 5).onClick(null);
        assertFalse(click(shown(AdviceDialog.class), R.id.btn_dialog_cancel));
        assertTrue(local.file.exists());
        // The same action is sent again because the cancelled dialog is gone; this time OK deletes
        // the zip.
        new ClickActionHandler(files, local, 5).onClick(null);
        assertFalse(click(shown(AdviceDialog.class), R.id.btn_dialog_ok));
        assertFalse(local.file.exists());
    }

    @Test // a new name in a script the file-name filter drops (Cyrillic) leaves the recording as it was, not renamed to a bare ".zip"
    public void renameWithDroppedLettersKeepsRecording() throws Exception {
        RecordingInfo rec = savedZip("trip");
        new ClickActionHandler(files, rec, 1).onClick(null); // the row's rename button
        ActionRunner d = shown(ActionRunner.class);
        // Every letter here is dropped by the file-name filter, which would leave only the
        // extension as the new name.
        d.input.setText("Запись");
        assertFalse(click(d, R.id.confirmBtn));
        // The rename is checked only after the looper has run, so a posted rename would already
        // have happened.
        idle();
        assertTrue(rec.file.exists());
        assertFalse(new File(rec.file.getParentFile(), ".zip").exists());
    }

    @Test // a loaded cloud page lists a waveform whose channel text is two characters ("12") beside one marked "3+D"
    public void cloudPageListsTwoCharacterChannelText() {
        CloudWaveformList page = new CloudWaveformList();
        // The two waveforms differ only in n_channels, so the two rows' channelsText differ only
        // because of that field.
        for (String n : new String[] {"12", "3+D"}) { CloudWaveform w = new CloudWaveform(); w.title = "idle"; w.rate = 8000; w.data_len = 100; w.n_channels = n; page.data.add(w); }
        // The adapter may already hold rows, so the new ones are found by their offset from the
        // earlier size.
        int before = files.filteredItems.size();
        new CloudFolderCallback(files).onLoaded(page);
        assertEquals(before + 2, files.filteredItems.size());
        // "12" gives channel text without the "+D" marker.
        assertFalse(((RecordingInfo) files.filteredItems.get(before)).channelsText.contains("+D"));
        // "3+D" gives text containing "3 CH+D".
        assertTrue(((RecordingInfo) files.filteredItems.get(before + 1)).channelsText.contains("3 CH+D"));
    }

    @Test // the file-list import dialog hands over to the system picker
    public void importDialogsOpenPickers() {
        // Action 23 of DialogClickListener opens the waveform import dialog.
        new DialogClickListener(files, 23).onClick(null);
        assertFalse(click(shown(WaveformImportDialog.class), R.id.fileImportBtn));
        ShadowActivity.IntentForResult pick = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(4524, pick.requestCode);
        // The started activity is a wrapper; the document picker's own intent, with its MIME
        // filter, travels in EXTRA_INTENT.
        Intent open = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] {"application/zip", "audio/*"}, open.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
    }

    @Test // the details dialog's firing-order field opens the order dialog; share writes order and cylinders back
    public void fireOrderDialogFillsDetails() throws Exception {
        // Action 2 of ClickActionHandler opens the details dialog for a freshly saved zip.
        new ClickActionHandler(files, savedZip("order"), 2).onClick(null);
        WaveformDetailsDialog details = shown(WaveformDetailsDialog.class);
        DualTextView order = details.findViewById(R.id.setFireOrderText);
        order.performClick();
        FireOrderDialog d = shown(FireOrderDialog.class);
        assertEquals("1-2-3-4", ((FireOrderView) d.findViewById(R.id.fireOrderView)).sequenceText); // "N/A" gives the default
        // Share closes the order dialog and writes the sequence into the details dialog's field
        // and its cylinder spinner.
        assertFalse(click(d, R.id.btn_dialog_share));
        assertEquals("1-2-3-4", order.rightText);
        // After the four-entry order "1-2-3-4" the cylinder spinner sits at index 4.
        assertEquals(4, ((MaterialSpinner) details.findViewById(R.id.setCylindersSpinner)).getSelectedIndex());
    }

    @Test // an author opens the profile dialog (a failed profile load must not crash); an upload id opens the copyable cloud-ID dialog
    public void cloudDialogs() throws Exception {
        // Action 0 on a cloud row opens the author's profile dialog.
        new WaveformClickListener(cloudItem(0), 0).onClick(null);
        UserInfoDialog d = shown(UserInfoDialog.class);
        assertEquals("Ann", text(d, R.id.titleText));
        View progress = d.findViewById(R.id.progressBar);
        // The profile request fails through the offline client; the progress bar going GONE shows
        // the failure was handled, not left spinning.
        waitFor(() -> progress.getVisibility() == View.GONE);
        assertEquals(View.GONE, progress.getVisibility());
        assertFalse(click(d, R.id.closeBtn));
        // A 200 answer whose JSON carries id 42 opens the cloud-share dialog for that id.
        new MultiCallback(new ObjectConstructorImpl(21), 15, Uri.fromFile(new File("/x/rec.zip")))
                .onJsonResult(200, new JSONObject().put("id", 42));
        CloudShareDialog c = shown(CloudShareDialog.class);
        click(c, R.id.btn_dialog_copy);
        ClipboardManager clip = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts "Cloud ID " plus the id on the system clipboard.
        assertEquals("Cloud ID 42", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(click(c, R.id.btn_dialog_close));
    }

    @Test // the weekly update upsell is refused by the licence stand-in; the update tile's dialog offers no store
    public void updateOffersWithoutStores() {
        // The latest dialog is kept so the test can show BackgroundTask3 opened none.
        Dialog before = ShadowDialog.getLatestDialog();
        new BackgroundTask3(12).run();
        assertSame(before, ShadowDialog.getLatestDialog());
        SettingsFragment.open(6); // licences page
        idle();
        // Tapping the licences page's title opens the update purchase dialog.
        SettingsFragment.instance.binding.titleText.performClick();
        PurchaseUpdateDialog d = shown(PurchaseUpdateDialog.class);
        assertEquals("UPDATE 2025/2026", text(d, R.id.title));
        // Both store buttons are hidden, so the dialog offers no way to buy.
        for (int id : new int[] {R.id.playButton, R.id.hmsButton}) assertEquals(View.GONE, d.findViewById(id).getVisibility());
        assertFalse(click(d, R.id.btn_dialog_close));
    }

    @Test // touching a decoded LIN frame opens its info dialog; close dismisses it
    public void decoderFrameInfoDialog() {
        LinDecoder lin = new LinDecoder(0);
        // Command 0x10 is shown in the content text as "0x010 (valid)".
        Packet p = new Packet(); p.command = 0x10; p.length = 1; p.data = new byte[] {0x12}; p.toValue = 100;
        lin.frames.add(p); // as renderRegion stores a decoded frame
        // setMode(50) opens the info dialog for the stored frame without any touch event.
        lin.setMode(50);
        DecoderInfoDialog d = shown(DecoderInfoDialog.class);
        assertTrue(text(d, R.id.contentText).contains("0x010 (valid)"));
        assertFalse(click(d, R.id.closeBtn));
    }
}
