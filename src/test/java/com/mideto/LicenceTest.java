/*
 * Checks the licence gates, the start-up billing probe and the usage statistics as the app runs
 * them here: the gates refuse, the logger interval falls back to 1 s, no purchase is found, and
 * each connect stores a record. MainActivity is opened before each test and destroyed after it,
 * and the main looper is drained so teardown work finishes before the next test.
 */
package com.mideto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.mideto.hscope.AppUnderTest;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.Network.API.Stats.OscStatObj;
import com.mideto.hscope.Network.API.Stats.OscStatStorage;
import com.mideto.hscope.R;
import java.time.Duration;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Licence, billing and usage statistics with the native stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        controller = AppUnderTest.open();
        activity = controller.get();
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Native gates refuse; the voltmeter's logger interval button stays pinned at 1 s. */
    @Test
    public void gatesRefuseAndLoggerIntervalIsPinned() {
        assertFalse(FeatureGate2.checkFeature(1690387200L, false));
        assertFalse(FeatureGate2.checkFeature(1595814168L, true));
        assertFalse(HostCalls.isUnlocked(false));

        VoltmeterFragment.show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        DataLogger logger = activity.measurements;
        logger.setModeIndex(4); // 5 s, as a previously unlocked install could have saved
        // Mode index 4 gives a 5000 ms interval before the button is pressed.
        assertEquals(5000, logger.intervalMs);
        // Pressing the interval view while locked moves the logger to index 2, 1000 ms, instead of
        // advancing.
        activity.findViewById(R.id.loggerTimeView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, logger.modeIndex);
        assertEquals(1000, logger.intervalMs);
    }

    /** The start-up billing probe finds no HMS, constructs no Huawei client and records no purchase. */
    @Test
    public void billingReportsNothingPurchased() throws Exception {
        PurchaseManager pm = PurchaseManager.getInstance();
        // The probe runs off the main thread; the test polls up to about 5 s for huaweiReady, then
        // idles so anything it posted runs.
        for (int i = 0; i < 100 && !pm.huaweiReady; i++) Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(pm.huaweiReady);
        assertNull(HuaweiBilling.instance);
        assertFalse(HuaweiBilling.isAvailable());
        assertFalse(FeatureGate.isReady());
        assertTrue(pm.purchases.isEmpty());
        assertTrue(PurchaseManager.getProductIds().isEmpty());
        assertEquals(0L, pm.latestPurchaseTime);
    }

    /** Each connect (code 5) stores a record per device; only the first one for a name is sent. */
    @Test
    public void usageStatsSentOncePerDevice() {
        // Clearing the stored stats means only this test's connects are counted.
        PrefsStore.putString("stat_osc", "");
        ScopeController5 handle = activity.deviceHandle;
        // The simulator gives the handle a device to report a model name for.
        handle.device = new OscilloscopeSimulator(handle);
        handle.setState(5);
        // Two connects of the same device store two records: the first is marked sent (status
        // true), the second not.
        handle.setState(5);
        shadowOf(Looper.getMainLooper()).idle();
        String name = handle.getModel();
        handle.device = null; // pausing while running (state 7) trips the unset MainActivity.recorder
        // state is reset by hand, together with device, so teardown does not pause a running
        // device.
        handle.state = 0;
        List<OscStatObj> stored = OscStatStorage.load();
        assertEquals(2, stored.size());
        assertEquals(name, stored.get(0).message);
        assertEquals(name, stored.get(1).message);
        assertTrue(stored.get(0).status);
        assertFalse(stored.get(1).status);
    }
}
