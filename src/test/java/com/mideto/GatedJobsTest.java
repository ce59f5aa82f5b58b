/*
 * Checks that jobs behind the licence and feature gates refuse, and that a cloud request made with
 * no network reports null. Each test opens MainActivity through AppUnderTest. idle advances the
 * main looper two seconds so toasts and posted work run, and cacheHas scans the activity's cache
 * folder by name prefix and suffix to see which files a job wrote. The cloud test swaps
 * ApiClient.retrofit for a client whose interceptor fails every call, and restores it in finally.
 */
package com.mideto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import com.mideto.hscope.AutomotiveFragment;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.AppUnderTest;
import com.mideto.hscope.Network.API.Models.CloudWaveformList;
import com.mideto.hscope.R;
import com.mideto.hscope.ScopeFragment;
import com.mideto.hscope.graph.ScopeGraphView;
import com.mideto.hscope.tools.Taps;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import okhttp3.OkHttpClient;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** Licence-gated and cloud jobs. */
@RunWith(RobolectricTestRunner.class)
public class GatedJobsTest {
    private MainActivity act;

    @Before
    public void start() {
        act = AppUnderTest.open().get();
    }

    private static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); }

    private boolean cacheHas(String prefix, String suffix) {
        // Returns false when listFiles returns null, as for a missing folder; an empty prefix
        // matches any name.
        File[] files = act.getCacheDir().listFiles(); if (files != null) for (File f : files) if (f.getName().startsWith(prefix) && f.getName().endsWith(suffix)) return true;
        return false;
    }

    @Test // firing order, cursor graph and piston cycle overlays are refused without the automotive module
    public void automotiveOverlaysRefused() {
        ScopeGraphView graph = ScopeFragment.instance.binding.controller.views.scopeGraphView;
        TopMenuController top = graph.markers;
        int overlays = graph.overlays.size();
        // The firing-order, version and 360° cursor buttons of the top menu are each touched at
        // their centre.
        for (ShapeView b : new ShapeView[] {top.orderButton, top.versionButton, top.cursor360Button}) {
            // Cursors are shown again and the toast log reset before each touch, so each refusal
            // is checked on its own.
            top.setCursorsVisible(true);
            ShadowToast.reset();
            assertFalse(top.onTouch(b.bounds.centerX(), b.bounds.centerY()));
            idle();
            assertEquals(act.getString(R.string.need_purchase_auto_module), ShadowToast.getTextOfLatestToast());
        }
        // No refused button may have added an overlay.
        assertEquals(overlays, graph.overlays.size());
    }

    @Test // a zip shared to the running app is refused by the feature gate; nothing is copied in
    public void sharedZipImportRefused() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/zip")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://test/rec.zip"));
        // A second activity receives the shared zip while the first is running.
        Activity second = Robolectric.buildActivity(MainActivity.class, send).setup().get();
        idle();
        // The second instance finishes and the first stays the app's instance, so the share never
        // replaced the running screen.
        assertTrue(second.isFinishing());
        assertSame(act, MainActivity.getInstance());
        // No tmp_file*.zip in the cache means nothing was copied in.
        assertFalse(cacheHas("tmp_file", ".zip"));
    }

    @Test // without the report features the screenshot button writes a plain JPEG, no PDF
    public void screenshotWithoutReportFeature() {
        AutomotiveFragment.showAutomotive();
        idle();
        Taps.tap(act, "screenshotBtn", 2000);
        assertTrue(cacheHas("", ".jpg"));
        assertFalse(cacheHas("", ".pdf"));
        // The channel divider stays visible after the screenshot.
        assertEquals(View.VISIBLE, AutomotiveFragment.instance.binding.channelDivider.getVisibility());
    }

    @Test // the recording details dialog opens with its vehicle fields
    public void waveformDetailsDialogShowsFields() {
        // Built straight from the activity, without a recording or listener, to check only that
        // the fields inflate.
        WaveformDetailsDialog d = new WaveformDetailsDialog(act);
        d.show();
        assertTrue(d.isShowing());
        for (int id : new int[] {R.id.setMakerSpinner, R.id.setModelEdit, R.id.setEngineModelEdit, R.id.setYearSpinner})
            assertNotNull(d.findViewById(id));
    }

    @Test // when the cloud is unreachable the waveform list reports null (offline; no socket is opened)
    public void cloudListOfflineReportsNull() throws Exception {
        OkHttpClient offline = new OkHttpClient.Builder()
                .addInterceptor(chain -> { throw new IOException("offline"); }).build();
        Retrofit saved = ApiClient.retrofit;
        ApiClient.retrofit = new Retrofit.Builder().baseUrl("http://localhost/")
                .addConverterFactory(GsonConverterFactory.create()).client(offline).build();
        try {
            CountDownLatch done = new CountDownLatch(1);
            // "unset" tells a callback that never ran apart from one that delivered null.
            AtomicReference<Object> got = new AtomicReference<>("unset");
            CloudWaveformList.fetchFiltered("10", "", data -> { got.set(data); done.countDown(); });
            // Waits up to 50 rounds of 100 ms, idling between them so a result posted to the main
            // looper can be delivered.
            for (int i = 0; i < 50 && !done.await(100, TimeUnit.MILLISECONDS); i++) idle();
            assertNull(got.get());
        } finally {
            ApiClient.retrofit = saved;
        }
    }
}
