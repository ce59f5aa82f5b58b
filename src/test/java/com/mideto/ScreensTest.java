/*
 * Robolectric tests that switch screens through the app's static entry points:
 * SettingsFragment.open and close, VoltmeterFragment.show, MainActivity.dispatchCommand and
 * DisplaySettings. Each test starts from a newly opened app. It then idles the main looper so
 * queued fragment work runs before the static instance fields are checked. The display tests also
 * watch the listener callback and the changed flag.
 */
package com.mideto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.mideto.hscope.AutomotiveFragment;
import com.mideto.hscope.AppUnderTest;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.ScopeFragment;
import com.mideto.hscope.tools.Taps;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings, voltmeter, automotive and display-theme screens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Runs before every test, so each case starts from a newly opened app rather than from the
     * screen a previous test left behind.
     */
    @Before
    public void start() {
        AppUnderTest.open();
    }

    private static void idle() {
        // Advances two seconds of main-looper time so that posted fragment transactions and
        // delayed UI work have run before anything is asserted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test // open shows the settings page over the scope; its close control removes it once
    public void settingsOpenAndClose() {
        SettingsFragment.open(2);
        idle();
        assertTrue(SettingsFragment.instance.isVisible());
        // Taps.tap returns a text report about the named view. Only the word "reached" is looked
        // for.
        assertTrue(Taps.tap(MainActivity.getInstance(), "settings_close", 2000).contains("reached"));
        // Closing through the control clears the static instance. The later direct close therefore
        // has nothing to close and returns false.
        assertNull(SettingsFragment.instance);
        assertTrue(ScopeFragment.instance.isVisible());
        assertFalse(SettingsFragment.close());
    }

    @Test // the voltmeter screen replaces the scope in contentFrame; its mode control brings the scope back
    public void voltmeterShowsAndModeReturnsToScope() {
        VoltmeterFragment.show();
        idle();
        assertTrue(VoltmeterFragment.instance.isVisible());
        assertFalse(ScopeFragment.instance.isVisible());
        assertTrue(Taps.tap(MainActivity.getInstance(), "modeBtn", 2000).contains(": reached"));
        assertTrue(ScopeFragment.instance.isVisible());
        assertFalse(VoltmeterFragment.instance.isVisible());
    }

    @Test // the mode command (modeBtn, 1805) on the scope screen puts the automotive screen in contentFrame
    public void automotiveShows() {
        MainActivity.dispatchCommand(1805);
        idle();
        assertTrue(AutomotiveFragment.instance.isVisible());
        assertFalse(ScopeFragment.instance.isVisible());
    }

    @Test // the white theme (4) is licence-gated and refused here, so the display stays dark
    public void whiteThemeRefusedWithoutLicence() {
        // setSetting returns true even though the value is refused. The stored background still
        // reads back 0.
        assertTrue(DisplaySettings.setSetting(DisplaySettings.SETTING_BACKGROUND, 4));
        assertEquals(0, DisplaySettings.getSetting(DisplaySettings.SETTING_BACKGROUND));
        assertFalse(DisplaySettings.getInstance().whiteBackground);
    }

    @Test // a display change made in settings is announced as 104 when settings close
    public void displayChangeAnnouncedOnSettingsClose() {
        List<Integer> got = new ArrayList<>();
        SettingsFragment.open(2);
        idle();
        // The listener is added only after settings are open, so it collects only what this change
        // and the close announce.
        DisplaySettings.addListener(got::add);
        DisplaySettings.setSetting(DisplaySettings.SETTING_INTERPOLATION, 0);
        SettingsFragment.close();
        idle();
        assertTrue(got.contains(104));
        // Closing settings both sends the announcement and resets the changed flag.
        assertFalse(DisplaySettings.getInstance().changed);
    }
}
