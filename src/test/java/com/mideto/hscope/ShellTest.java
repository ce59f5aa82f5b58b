package com.mideto.hscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import com.mideto.CrashHandler;
import com.mideto.SettingsFragment;
import com.mideto.VoltmeterFragment;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Event bus, back/exit, crash screen and mode cycling. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    private ActivityController<MainActivity> ctl;
    private MainActivity act;

    @Before
    public void start() {
        ctl = AppUnderTest.open();
        act = ctl.get();
        idle(2);
    }

    private static void idle(int s) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s)); }

    private static Fragment shown() {
        for (Fragment f : new Fragment[] {ScopeFragment.instance, AutomotiveFragment.instance, VoltmeterFragment.instance})
            if (f != null && f.isVisible()) return f;
        return null;
    }

    @Test // pause/resume become 304/303 for App listeners; a setSize code reaches the shown screen
    public void lifecycleAndCodesReachListeners() {
        List<Integer> got = new ArrayList<>();
        App.addListener(got::add);
        ctl.pause();
        ctl.resume();
        assertEquals(Arrays.asList(304, 303), got);
        boolean panel = ScopeFragment.instance.panelVisible;
        MainActivity.dispatchCommand(1806); // side panel toggle
        idle(1);
        assertEquals(!panel, ScopeFragment.instance.panelVisible);
    }

    @Test // state 3 tells listeners 305, then drops them and the bus ignores codes
    public void shutdownClearsListenersAndStopsTheBus() {
        List<Integer> got = new ArrayList<>();
        App.addListener(got::add);
        App.setState(3);
        App.setState(1);
        assertEquals(Arrays.asList(305), got);
        App.setState(3);
        boolean panel = ScopeFragment.instance.panelVisible;
        MainActivity.dispatchCommand(1806);
        idle(1);
        assertEquals(panel, ScopeFragment.instance.panelVisible);
    }

    @Test // first back arms exit (disarmed after 3 s), second back finishes and shuts down
    public void backTwiceExits() {
        act.onBackPressed();
        assertTrue(act.exitArmed);
        idle(4);
        assertFalse(act.exitArmed);
        act.onBackPressed();
        act.onBackPressed();
        assertTrue(act.isFinishing());
        assertTrue(App.isShutdown());
    }

    @Test // exit, open again and exit: neither the display settings nor the filter bank keep a closed screen's listeners
    public void reopenedAppLeavesNoListenersOfClosedScreens() {
        MainActivity.dispatchCommand(1805); // the automotive screen registers its own too
        idle(1);
        ctl.pause().stop().destroy();
        idle(1);
        ctl = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true); // a new start in the same process
        idle(2);
        List<com.mideto.ValueListener> display = com.mideto.DisplaySettings.getInstance().listeners;
        assertFalse(display.isEmpty());
        ctl.pause().stop().destroy();
        idle(1);
        assertTrue(display.isEmpty());
        assertTrue(com.mideto.FilterBank.instance.listeners.isEmpty());
    }

    @Test // back first closes an open settings screen without arming exit
    public void backClosesSettingsFirst() {
        SettingsFragment.open(1);
        idle(1);
        act.onBackPressed();
        idle(1);
        assertNull(SettingsFragment.instance);
        assertFalse(act.exitArmed);
        assertFalse(act.isFinishing());
    }

    @Test // the mode button code cycles Scope -> Automotive -> Voltmeter -> Scope
    public void modeButtonCyclesScreens() {
        assertSame(ScopeFragment.instance, shown());
        MainActivity.dispatchCommand(1805);
        idle(1);
        assertSame(AutomotiveFragment.instance, shown());
        MainActivity.dispatchCommand(1805);
        idle(1);
        assertSame(VoltmeterFragment.instance, shown());
        MainActivity.dispatchCommand(1805);
        idle(1);
        assertSame(ScopeFragment.instance, shown());
    }

    @Test // an uncaught exception starts CrashActivity with the stack in "error", which shows it
    public void crashOpensCrashScreen() throws InterruptedException {
        blockAppExit();
        new CrashHandler(RuntimeEnvironment.getApplication())
                .uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CrashActivity.class.getName(), next.getComponent().getClassName());
        String error = next.getStringExtra("error");
        assertTrue(error.contains("IllegalStateException: boom"));
        CrashActivity crash = Robolectric.buildActivity(CrashActivity.class, next).setup().get();
        assertEquals(error, CrashActivity.binding.firstLabel.getText().toString());
        Thread.sleep(5500); // its 5 s timer closes the screen (its exit is blocked here)
        assertTrue(crash.isFinishing());
    }

    // System.exit from app code (CrashHandler, the crash screen's 5 s timer) would end the test JVM.
    private static void blockAppExit() {
        if (System.getSecurityManager() != null) return;
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission p) { }
            @Override public void checkPermission(Permission p, Object c) { }
            @Override public void checkExit(int status) {
                for (StackTraceElement e : Thread.currentThread().getStackTrace())
                    if (e.getClassName().startsWith("com.mideto.") && !e.getClassName().contains("Test"))
                        throw new SecurityException("exit blocked in test");
            }
        });
    }
}
