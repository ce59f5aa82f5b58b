package com.mideto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.mideto.hscope.AppUnderTest;
import com.mideto.hscope.HWInterface.Framework.ProbesManager;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.Network.API.Models.CloudWaveformList;
import com.mideto.hscope.R;
import com.mideto.hscope.ui.KeyboardT9View;
import com.mideto.hscope.tools.Taps;
import com.mideto.hscope.tools.Words;
import com.mideto.hscope.ui.Probes_Download_List;
import java.io.*;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Account, waveform cloud and probe catalogue against the service stand-in (stubs/server/service.py) on a free localhost port. */
@RunWith(RobolectricTestRunner.class)
public class CloudServiceTest {
    private Process service;
    private BufferedReader log;
    private MainActivity act;

    @Before
    public void start() throws IOException {
        service = new ProcessBuilder("python3", "stubs/server/service.py", "0",
                Files.createTempDirectory(Paths.get("target"), "service").toString()).redirectErrorStream(true).start();
        log = new BufferedReader(new InputStreamReader(service.getInputStream()));
        System.setProperty("hscope.service", logLine("listening on "));
        ApiClient.retrofit = null; // an earlier test's client named another address
        Billing.instance = null; // nor may an earlier test's settings screen hear of the login
        act = AppUnderTest.open().get();
    }

    @After
    public void stop() throws IOException {
        while (log.ready()) System.out.println(log.readLine());
        service.destroy();
        System.clearProperty("hscope.service");
        ApiClient.retrofit = null;
    }

    private String logLine(String marker) throws IOException { // the rest of the stand-in's next line holding marker
        for (String line; (line = log.readLine()) != null; ) {
            System.out.println(line);
            if (line.contains(marker)) return line.substring(line.indexOf(marker) + marker.length());
        }
        throw new EOFException(marker);
    }

    private static void waitFor(BooleanSupplier c) throws InterruptedException {
        for (int i = 0; !c.getAsBoolean(); i++) { assertTrue(i < 300); Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
    }

    private static Dialog shown() {
        Dialog d = ShadowDialog.getLatestDialog(); assertTrue(d.isShowing()); return d;
    }

    private static void press(View keypad, float x, float y) { // a finger on the keypad at this share of its width and height
        long t = SystemClock.uptimeMillis();
        keypad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, keypad.getWidth() * x, keypad.getHeight() * y, 0));
    }

    private static void pick(RecyclerView list, String title) throws InterruptedException { // taps the row whose title starts so
        waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++)
                if (((TextView) list.getChildAt(i).findViewById(R.id.titleText)).getText().toString().startsWith(title)) return list.getChildAt(i).performClick();
            return false;
        });
    }

    @Test // the code the stand-in printed for the address logs in and page 7 shows the profile and version; a wrong code is refused; the web-login control sends a scanned QR token
    @Config(qualifiers = "w800dp-h480dp-land-mdpi")
    public void loginWithPrintedCode() throws Exception {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4L << 30; // a phone's 4 GB (the page shows the share its timebase takes)
        shadowOf((ActivityManager) act.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        SettingsFragment.open(7);
        waitFor(() -> SettingsFragment.instance.binding != null);
        SettingsFragment.instance.binding.readoutMinText.performClick();
        Dialog d = shown();
        ((EditText) d.findViewById(R.id.editTextEmailAddress)).setText("ann@example.org");
        d.findViewById(R.id.sendEmailCodeButton).performClick();
        KeyboardT9View keypad = d.findViewById(R.id.numberKeyboard);
        waitFor(() -> keypad.getVisibility() == View.VISIBLE);
        String code = logLine("e-mail code for ann@example.org: ");
        for (char c : (code.equals("1111") ? "2222" : "1111").toCharArray()) keypad.appendDigit(c - '0'); // its digits: it draws no keys to tap
        waitFor(() -> "Wrong code".equals(ShadowToast.getTextOfLatestToast()) && keypad.input.isEmpty());
        assertFalse(Billing.isLoggedIn(false));
        for (char c : code.toCharArray()) keypad.appendDigit(c - '0');
        waitFor(() -> !d.isShowing());
        assertTrue(Billing.isLoggedIn(false));
        assertEquals(View.VISIBLE, SettingsFragment.instance.binding.profileLayout.getVisibility());
        ScopeActivityBinding page = SettingsFragment.instance.binding;
        assertEquals("ann", page.feedbackText.getText().toString());
        assertEquals("since " + java.time.Year.now(), page.copyrightText.getText().toString());
        assertEquals("Waveforms: 0 Score: 0", page.linkText.getText() + " " + page.scoreText.getText());
        assertEquals("HScope v. 1.0 (1)", page.versionLabelText.getText().toString());

        // web login: the signed-in user's control opens the QR scanner; the camera's decoder hands its result to the callback the scanner holds
        assertTrue(Taps.tap(act, "webLoginImage", 500).contains("reached"));
        QrScannerDialog qr = (QrScannerDialog) shown();
        Words.check(qr);
        qr.beepManager.setBeepEnabled(false); // Robolectric on JDK 17 cannot close the beep asset's descriptor
        Field held = BarcodeView.class.getDeclaredField("callback");
        held.setAccessible(true);
        ((BarcodeCallback) held.get(qr.scannerView.getBarcodeView())).barcodeResult(new BarcodeResult(new Result("web-42", null, null, BarcodeFormat.QR_CODE), null));
        assertFalse(qr.isShowing());
        assertEquals("web-42 for ann", logLine("web login "));
    }

    @Test // a recording with vehicle data shared for the cloud gets an ID; the maker folder and a search by the ID list it; import by the ID downloads it again
    public void uploadListSearchAndImportById() throws Exception {
        PrefsStore.putString2("session_id", "s1"); // as a login leaves it (the login has its own test)
        ParsedRecording rec = new ParsedRecording();
        rec.timebase = 8000; rec.sampleCount = 100; rec.sourceType = 0; rec.outputFile = FileUtils.createFile("Scope", "idle", "zip");
        rec.settings.make = "Audi"; rec.settings.model = "A4"; rec.settings.year = 2010;
        rec.addChannel(0, false).setSamples(100, new float[100]);
        int[] done = {99}; ConnectionState.exportCapture(rec, n -> done[0] = n);
        waitFor(() -> done[0] != 99);
        File zip = rec.outputFile;
        long size = zip.length();
        new WaveformClickListener(new RecordingInfo(zip), 2).onClick(null); // the file row's share button
        shown().findViewById(R.id.uploadBtn2).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CloudShareDialog);
        String id = ((TextView) shown().findViewById(R.id.dialogTitleTextView)).getText().toString().replace("Cloud ID ", "");
        shown().findViewById(R.id.btn_dialog_close).performClick();

        FileListAdapter files = MainActivity.getExporter().adapter;
        FileListAdapter.FileHeaderViewHolder header = (FileListAdapter.FileHeaderViewHolder) files.createViewHolder(act.binding.fileList, 1);
        header.folderLabel.performClick();
        FolderFilterDialog folders = (FolderFilterDialog) shown();
        folders.findViewById(R.id.btnCloud).performClick();
        pick(folders.mainFolderList, "maker");
        pick(folders.secondFolderList, "Audi");
        waitFor(() -> !folders.isShowing());
        assertEquals(1, files.filteredItems.size());
        assertEquals("A4", ((RecordingInfo) files.filteredItems.get(0)).cloudData.model);
        files.filteredItems.clear();
        CloudWaveformList.fetchById(id, new CloudFolderCallback(files)); // what the search box asks once its feature check passes (the stand-in refuses it)
        waitFor(() -> files.filteredItems.size() == 1);

        assertTrue(zip.delete());
        header.importButton.performClick();
        shown().findViewById(R.id.sharerImportBtn).performClick();
        View keypad = shown().findViewById(R.id.numberKeyboard);
        waitFor(() -> keypad.getHeight() > 0);
        // its keys in six columns under the typed number: 1-5 and ⌫ above, 6-9, 0 and ✔ below
        for (char c : id.toCharArray()) press(keypad, c == '0' ? .75f : ((c - '1') % 5 + .5f) / 6, c == '0' || c > '5' ? .82f : .47f);
        press(keypad, .9f, .82f); // ✔
        waitFor(() -> zip.length() == size && files.fileItems.stream().anyMatch(r -> zip.equals(((RecordingInfo) r).file)));
    }

    @Test // a makers reply of 200 whose JSON has no "error" key is a success: its list is kept and no error is shown
    public void makersReplyWithoutErrorKeyIsKept() throws Exception {
        new UserSyncCallback(10).onJsonResult(200, new org.json.JSONObject("{\"data\":[\"Audi\",\"BMW\"]}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[\"Audi\",\"BMW\"]", FeatureFlags2.getString2("wm_data", ""));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test // the probes page's cloud frame opens the import dialog; its download lists the bundled catalogue, then, opened again, the stand-in's; a listed probe is added
    @Config(qualifiers = "w800dp-h480dp-land-mdpi")
    public void probeCatalogueDownloadsAndAddsProbe() throws Exception {
        ProbesManager.instance = null;
        ApiCallback2.instance = null; // its request queue belongs to an earlier test's screen
        act.onRequestPermissionsResult(42, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        SettingsFragment.open(5);
        waitFor(() -> SettingsFragment.instance.binding != null);
        assertTrue(Taps.tap(act, "probesCloudFrame", 500).contains("reached"));
        Words.check(shown());
        assertTrue(Taps.tap(act, "downloadBtn", 500).contains("reached"));
        assertEquals(2, Probes_Download_List.downloadItems.size()); // assets/probes_db.json until a download is saved
        File saved = new File(act.getFilesDir(), "probes_db.json");
        waitFor(() -> saved.length() > 0);
        Taps.tap(act, "settings_probes", 500);
        Taps.tap(act, "probesCloudFrame", 500);
        Taps.tap(act, "downloadBtn", 500);
        assertEquals(3, Probes_Download_List.downloadItems.size());
        assertTrue(Taps.tap(act, "probesCloudAll", 500).contains("reached"));
        assertTrue(Taps.tap(act, "downloadBtn", 500).contains("reached")); // the last row's: Ignition x10000, for the second channel group
        assertArrayEquals(new String[] {"x1", "x10", "Ignition x10000"}, ProbesManager.getProbeNames(1));
    }
}
