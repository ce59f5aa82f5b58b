/*
 * Covers the probe lists and the reference-channel display. For probes, a storage permission grant
 * loads the two built-in probes. A ProbeSpec built from catalogue JSON is then added by clicking
 * its row's download button. The list is read back from the "config_probes" preference after the
 * ProbesManager singleton is dropped, as on a new start. For references, fields of the activity's
 * ScopeChannels are set as a loaded reference leaves them, and setSize(1406) must show or hide the
 * REF panel and the graph's reference traces to match.
 */
package com.mideto.hscope;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import com.mideto.PrefsStore;
import com.mideto.ProbeDownloadAdapter;
import com.mideto.ProbeSpec;
import com.mideto.ScopeChannels;
import com.mideto.SettingsFragment;
import com.mideto.hscope.HWInterface.Framework.ProbesManager;
import com.mideto.hscope.graph.ScopeGraphView;
import com.mideto.hscope.ui.ChannelRefView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Probes and reference channels. */
@RunWith(RobolectricTestRunner.class)
public class ProbesAndReferenceTest {
    private MainActivity act;

    @Before
    public void start() {
        // AppUnderTest does not clear this singleton, so it is dropped here; otherwise probes
        // added by an earlier test would still be listed.
        ProbesManager.instance = null;
        act = AppUnderTest.open().get();
    }

    private static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); }

    @Test // storage grant (request 42) loads x1/x10; a catalogue probe's download button adds, saves and lists it
    public void downloadedProbeIsListedAndPersisted() throws Exception {
        act.onRequestPermissionsResult(42, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // After the grant, group 0 lists only the two built-in probes.
        assertArrayEquals(new String[]{"x1", "x10"}, ProbesManager.getProbeNames(0));

        ProbeSpec hv = new ProbeSpec(new JSONObject("{\"title\":\"x100 HV\",\"multiplier\":100,"
                + "\"description\":\"HV probe\",\"unit\":\"V\",\"allowed-channels\":1}"));
        ArrayList<Object> catalogue = new ArrayList<>(Arrays.asList(hv));
        ProbeDownloadAdapter adapter = new ProbeDownloadAdapter(act, catalogue);
        View row = adapter.getView(0, null, new FrameLayout(act));
        row.findViewById(R.id.downloadBtn).performClick();

        assertTrue("added probes leave the download list", catalogue.isEmpty());
        assertArrayEquals(new String[]{"x1", "x10", "x100 HV"}, ProbesManager.getProbeNames(1));
        assertArrayEquals("allowed-channels 1: not offered to group 0",
                new String[]{"x1", "x10"}, ProbesManager.getProbeNames(0));
        // The stored text holds the probe as its title followed by 0.0 and 100.0, with the fields
        // split by "|".
        assertTrue(PrefsStore.getString2("config_probes", "").contains("\"x100 HV|0.0|100.0|"));

        ProbesManager.instance = null; // a new start reads "config_probes" back
        // Index 2 in group 1 is the downloaded probe, after x1 and x10. Its multiplier of 100
        // comes back in the offset field.
        assertEquals(100.0, ProbesManager.getProbe(1, 2).offset, 0);
        SettingsFragment.open(5);
        idle();
        List<?> listed = SettingsFragment.instance.binding.probesList.items;
        // Settings page 5 lists three probes, so the reloaded list contains the download as well
        // as the two built-ins.
        assertEquals(3, listed.size());
    }

    @Test // a probe whose title has an inch mark is saved so that a new start reads it back
    public void probeTitledInInchesIsReadBack() throws Exception {
        act.onRequestPermissionsResult(42, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The title is 12" clamp, with the quote escaped once for JSON and once for Java.
        ProbeSpec clamp = new ProbeSpec(new JSONObject("{\"title\":\"12\\\" clamp\",\"multiplier\":10,"
                + "\"description\":\"clamp\",\"unit\":\"A\",\"allowed-channels\":1}"));
        ProbeDownloadAdapter adapter = new ProbeDownloadAdapter(act, new ArrayList<>(Arrays.asList(clamp)));
        adapter.getView(0, null, new FrameLayout(act)).findViewById(R.id.downloadBtn).performClick();

        // The finally runs even when the read-back fails, so later tests never start with this
        // clamp stored.
        try {
            ProbesManager.instance = null; // a new start reads "config_probes" back
            String[] names = ProbesManager.getProbeNames(1);
            // The clamp is last in group 1's list, and its inch mark survives being stored and
            // read back.
            assertEquals("12\" clamp", names[names.length - 1]);
        } finally {
            PrefsStore.putString2("config_probes", ""); // the preferences outlive this test
        }
    }

    @Test // refresh 1406 shows the REF panel and the graph trace of a loaded reference only
    public void refreshShowsLoadedReferenceTrace() {
        ScopeFragment f = ScopeFragment.instance;
        ChannelRefView panel = f.binding.channelRefView;
        ScopeGraphView graph = f.binding.scopeGraphView;
        assertEquals("REF display starts off", View.GONE, panel.getVisibility());
        assertFalse(graph.refChannelA.enabled);

        ScopeChannels refs = act.dataSink; // as a loaded reference in slot REF-1 leaves it
        refs.enabled = true;
        refs.channels[0].enabled = true;
        refs.channels[0].coupling = 0; // coupling 2 means loaded but hidden
        // The panel and the traces do not follow these fields by themselves; setSize(1406) and a
        // looper run are what apply them.
        f.setSize(1406);
        idle();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Only REF-1 was enabled, so only its panel entry and its trace are on.
        assertTrue(panel.channelViews[0].enabled);
        assertFalse(panel.channelViews[1].enabled);
        assertTrue("REF-1 trace is drawn", graph.refChannelA.enabled);
        assertFalse(graph.refChannelB.enabled);

        refs.enabled = false; // REF display off hides the panel and every trace
        f.setSize(1406);
        idle();
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(graph.refChannelA.enabled);
    }
}
