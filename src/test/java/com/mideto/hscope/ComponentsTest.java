/*
 * Runs one acquisition cycle on the demo source. A click on demoBtn puts an OscilloscopeSimulator
 * on the activity's ScopeController5 and starts its session log. Pausing the activity stops that
 * log. A broadcast USB detach intent, once the main looper has run, leaves the hub with no device.
 */
package com.mideto.hscope;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import com.mideto.OscilloscopeSimulator;
import com.mideto.ScopeController5;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The manifest's USBReceiver hands a detach to the device hub; pausing while acquiring. */
@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {

    @Test
    public void pauseWhileAcquiringThenUsbDetach() {
        ActivityController<MainActivity> app = AppUnderTest.open();
        MainActivity activity = app.get();
        ScopeController5 hub = activity.deviceHandle;
        activity.findViewById(R.id.demoBtn).performClick();
        assertTrue(hub.device instanceof OscilloscopeSimulator);
        // Both hold only while the demo is being read, which shows that the pause below acts on a
        // running session.
        assertTrue(hub.isStopping() && hub.sessionLog.running);
        app.pause(); // acquiring: the pause stops the session log
        assertFalse(hub.sessionLog.running);
        activity.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
        // The broadcast is delivered through the main looper, so the looper must be idled before
        // the device is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(hub.device);
    }
}
