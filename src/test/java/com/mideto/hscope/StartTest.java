/*
 * Boots the app as a launcher would: builds MainActivity to the resumed state, then checks that
 * the application object is the app's App class and that the scope screen fills contentFrame and
 * is visible after two seconds of looper time.
 */
package com.mideto.hscope;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app starts and the launcher activity shows the scope screen in contentFrame. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void keepTestJvmAlive() {
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace()); // the app's CrashHandler would end the test JVM
    }

    @Test
    public void appStartsOnTheScopeScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        // The static instance must be the very fragment the fragment manager holds in
        // contentFrame, not a second copy.
        assertSame(ScopeFragment.instance, activity.getFragmentManager().findFragmentById(R.id.contentFrame));
        assertTrue(ScopeFragment.instance.isVisible());
    }
}
