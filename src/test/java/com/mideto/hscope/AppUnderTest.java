/*
 * Builds MainActivity through Robolectric for one test. First it clears the static instance fields
 * that the app's screens, settings, filter bank and engine keep, so no test starts from state an
 * earlier test in the same JVM left. It then creates, resumes and focuses the activity and runs
 * its startup work before handing back the controller.
 */
package com.mideto.hscope;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.mideto.DisplaySettings;
import com.mideto.SettingsFragment;
import com.mideto.VoltmeterFragment;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Opens the app for a test as a person would, after dropping the single instances an earlier test left. */
public final class AppUnderTest {
    private AppUnderTest() {
    }

    public static ActivityController<MainActivity> open() {
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace()); // the app's CrashHandler would end the test JVM
        // The fields are cleared before the activity is built, because building it may set them
        // again.
        MainActivity.instance = null;
        ScopeFragment.instance = null;
        AutomotiveFragment.instance = null;
        VoltmeterFragment.instance = null;
        SettingsFragment.instance = null;
        DisplaySettings.instance = null;
        com.mideto.FilterBank.instance = null; // a filter or math mode an earlier test chose
        com.mideto.ScopeEngine.instance = null;
        // setup() drives the activity through create, start and resume, and the window is then
        // reported as focused.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
        // Two seconds of main-looper time let the work posted during startup run before the caller
        // reads the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return app;
    }
}
