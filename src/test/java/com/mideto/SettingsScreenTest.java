package com.mideto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import com.mideto.hscope.AppUnderTest;
import com.mideto.hscope.HWInterface.Framework.ProbesManager;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;
import com.mideto.hscope.tools.Taps;
import com.mideto.hscope.tools.Words;
import com.mideto.hscope.ui.materialspinner.MaterialSpinner;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen as a person taps it on the 800x480 screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SettingsScreenTest {
    MainActivity activity;

    @Before
    public void openSettings() {
        AppUnderTest.open();
        activity = MainActivity.getInstance();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4L << 30; // the host reports none; the system page divides by it
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        SettingsFragment.open(1); // what the scope screen's settings control calls (its binding case 53)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private String tap(String name) {
        return Taps.tap(activity, name, 500);
    }

    @Test // each page tab is reached and shows its page; the licence page stays behind the store check
    public void tabsShowTheirPages() {
        String[] tabs = {"settings_general", "settings_device", "settings_calibration", "settings_channels",
                "settings_probes", "settings_licences", "settings_system"};
        int[] pages = {R.id.setGeneralLayout, R.id.setOscilloscopeLayout, R.id.setCalibrationLayout, R.id.setChannelsLayout,
                R.id.setProbesLayout, R.id.licensesLayout, R.id.systemLayout};
        for (int i = 0; i < tabs.length; i++) {
            assertTrue(tap(tabs[i]).contains("reached"));
            assertEquals(i + 1, SettingsFragment.instance.currentPage);
            assertTrue(activity.findViewById(pages[i]).isShown());
            if (i == 3) assertTrue(SettingsFragment.instance.binding.channelNamesList.getChildCount() > 0); // rows have room
            if (i == 4) assertTrue(SettingsFragment.instance.binding.probesList.getChildCount() > 0);
        }
        tap("settings_licences");
        assertTrue(activity.findViewById(R.id.playNotPresentText).isShown());
        assertEquals(0, SettingsFragment.instance.binding.licenseView.licenses.size());
    }

    @Test // the documents folder row asks the system for a folder, which becomes the documents root
    public void documentsRowPicksAFolder() {
        activity.findViewById(R.id.setGeneralLayout).scrollTo(0, 700);
        assertTrue(tap("documentsRow").contains("reached"));
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test // a toggle and a list choice changed by tapping are stored where the settings are read back
    public void tappedSettingsAreStored() {
        assertTrue(tap("colorBlindToggle").contains("reached"));
        assertTrue(DisplaySettings.isBlindMode());
        assertTrue(SettingsFragment.instance.binding.imageView1.isShown());

        assertTrue(tap("fontSizeSpinner").contains("reached"));
        MaterialSpinner fontSize = activity.findViewById(R.id.fontSizeSpinner);
        ((ListView) fontSize.popup.getContentView()).performItemClick(null, 2, 2);
        assertEquals(2, DisplaySettings.getSetting(20));

        assertTrue(tap("settings_close").contains("reached"));
        SettingsFragment.open(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(DisplaySettings.getFontSizes()[2], ((MaterialSpinner) activity.findViewById(R.id.fontSizeSpinner)).getText().toString());
    }

    @Test // probes page: a probe typed into the editor is offered by Save, which adds it to the list and every channel's probe list
    public void probeEditorSavesTypedProbe() {
        tap("settings_probes");
        int listed = ProbesManager.getInstance().probeList.size();
        tap("probeNameEdit");
        tap("type:Clamp_20A");
        assertEquals("[tap] probeSaveBtn: not shown", tap("probeSaveBtn")); // no factor yet
        tap("probeFactorEdit");
        tap("type:100");
        tap("probeUnitSpinner");
        tap("text:A");
        assertTrue(tap("probeSaveBtn").contains("reached"));
        ChannelConfig4 saved = ProbesManager.getProbe(0, listed); // the last of CH1's probe list
        assertEquals("Clamp 20A", saved.label);
        assertEquals(100, saved.offset, 0); // the factor: the catalogue's "multiplier"
        assertEquals("A", saved.name);
        assertEquals(listed + 1, SettingsFragment.instance.binding.probesList.getChildCount());
        assertFalse(SettingsFragment.instance.binding.refreshButton.isShown()); // the editor starts over
    }

    @Test // probes page: a tap on a probe's row in the list reaches the settings handler, which marks the settings changed and starts the editor over
    public void probeRowTapIsHandled() {
        tap("settings_probes");
        tap("probeNameEdit");
        tap("type:Clamp");
        assertTrue(tap("text:x1").contains("reached"));
        assertTrue(SettingsFragment.instance.controller.settingsChanged);
        assertEquals("", SettingsFragment.instance.binding.searchEdit.getText().toString());
    }

    @Test // probes page: the cloud frame's import dialog hands a Probes.cfg import to the system picker
    public void cloudFrameImportOpensPicker() {
        tap("settings_probes");
        assertTrue(tap("probesCloudFrame").contains("reached"));
        Words.check(ShadowDialog.getLatestDialog());
        assertTrue(tap("importBtn").contains("reached"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(4524, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }
}
