/*
 * Covers how the app picks and releases a device driver after Bluetooth discovery, mDNS discovery
 * and polling tasks, plus the purchase and login dialogs, each on a fresh Robolectric
 * MainActivity. Setup clears MainActivity.instance and BluetoothScanner.instance before building
 * the activity because both are static and would still hold a previous test's objects. It then
 * keeps the activity's device handle as state. Tests check state.device, whose class identifies
 * the chosen driver, and the transport's serial and address.
 */
package com.mideto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;
import com.mideto.hscope.ui.materialspinner.MaterialSpinner;
import java.net.InetAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Device connectivity and account/purchase jobs. */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityTest {
    MainActivity activity;
    ScopeController5 state;

    @Before
    public void startApp() {
        // Uncaught exceptions on any thread are only printed, so background failures cannot end
        // the test run.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
        MainActivity.instance = null; // stray posts from an earlier test still find the old screen
        BluetoothScanner.instance = null;
        activity = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
        // The two-second idle runs the start-up posts before deviceHandle is read.
        idle();
        state = activity.deviceHandle;
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); }

    static boolean waitFor(BooleanSupplier cond) throws InterruptedException {
        // Up to 50 rounds of 100 ms, about 5 s. Each round runs only looper tasks already due,
        // unlike idle()'s two-second advance.
        for (int i = 0; i < 50 && !cond.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return cond.getAsBoolean();
    }

    @Test // discovery starts, a found device becomes the target and code 22 picks its driver
    public void bluetoothDiscoveryRoutesFoundDeviceToDriver() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        // Permissions, an enabled location provider and an enabled adapter are all set up before
        // enableBluetooth, so the scan-enabled check runs with them in place.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bt).setEnabled(true);
        BluetoothScanner scanner = BluetoothScanner.getInstance();
        scanner.enableBluetooth(activity);
        assertTrue(BluetoothScanner.isScanEnabled());
        scanner.setSize(303);
        scanner.scanForDevices();
        assertTrue(bt.isDiscovering());

        BluetoothDevice dev = bt.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(dev).setName("HS-ACCEL");
        // Imitates the system reporting the device, named as set just above, with an RSSI of -40
        // dBm; the RSSI extra is a short, as the platform sends it.
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, dev).putExtra(BluetoothDevice.EXTRA_RSSI, (short) -40));
        idle();
        assertEquals(dev, scanner.targetDevice);
        assertTrue(scanner.scanLog.contains("00:11:22:33:44:55"));
        // The task runs directly on the test thread, so the driver choice is made before the
        // assertion.
        new BackgroundTask3(4).run();
        assertTrue(state.device instanceof HsAccelDevice2);
    }

    @Test // scanning saved as on by an earlier run, location and Bluetooth permissions granted after the start: the device poll goes on
    public void devicePollAfterLateBluetoothPermission() {
        // sb is stored as true before the activity below is built, so that activity starts with
        // scanning saved as on.
        FeatureFlags2.putBoolean2("sb", true);
        MainActivity.instance = null;
        BluetoothScanner.instance = null;
        activity = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
        idle();
        state = activity.deviceHandle;
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        assertTrue(BluetoothScanner.isScanEnabled());
        // The poll runs after the late grant without throwing; with no device found, the target is
        // reported as not connected.
        new PollTask(state.transport, 6).run();
        assertFalse(state.transport.permissionHelper.isTargetConnected());
    }

    @Test // an mDNS result on loopback sets the serial and code 21 picks the driver by name
    public void networkDiscoveryPicksDriverBySerialName() throws Exception {
        InetAddress lo = InetAddress.getLoopbackAddress();
        // The discovery callback gets the loopback address; the serial comes from the host name
        // before ".local", so "fosc.local" gives "fosc".
        new DeviceDiscoveryHandler(new PollTask(state.transport, 6), 2).onDeviceFound("fosc.local", lo, 1);
        assertTrue(waitFor(() -> state.device instanceof OscilloscopeScreen));
        assertEquals("fosc", state.transport.serial);
        assertSame(lo, state.transport.address);

        state.transport.serial = "UNKNOWN";
        // A serial that matches no driver name makes this call drop the current device and leave
        // device null.
        state.setSize(21);
        assertNull("unknown name: the previous driver is released and none is chosen", state.device);
    }

    @Test // calibration with no device connected does not start the sequencer
    public void calibrationNeedsConnectedDevice() {
        // No device is connected, so pendingAction stays 0, meaning no sequencer step is queued.
        state.startCalibration(null, 0, 0);
        assertEquals(0, state.sequencer.pendingAction);
    }

    @Test // with the stand-in nothing is owned, so every primary model is offered after "-"
    public void purchaseDialogListsAllModels() {
        PurchaseDialog.showPurchaseDialog(activity, (a, p) -> false);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof PurchaseDialog && d.isShowing());
        MaterialSpinner sp = d.findViewById(R.id.deviceSpinner);
        // The spinner holds every primary model plus the leading "-" entry, hence length + 1.
        assertEquals(DeviceRegistry.primaryModels.length + 1, sp.getAdapter().getCount());
        assertEquals("-", sp.getAdapter().getItem(0));
    }

    @Test // the integrity poll with readCounter 0 leaves a network device untouched
    public void integrityPollWithZeroCounterKeepsAcquisition() {
        OscilloscopeScreen dev = new OscilloscopeScreen(state);
        state.device = dev;
        int model = dev.modelCode;
        // Task 5 built on the activity runs the integrity poll; the device's model code and its
        // identity in state must both survive it.
        new PollTask(activity, 5).run();
        assertEquals(model, dev.modelCode);
        assertSame(dev, state.device);
    }

    @Test // not logged in by default; an invalid e-mail is rejected before any request
    public void loginRejectsInvalidEmail() {
        assertFalse(Billing.isLoggedIn(false));
        UserLoginDialog.showDialog(activity);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof UserLoginDialog);
        ((EditText) d.findViewById(R.id.editTextEmailAddress)).setText("not-an-email");
        d.findViewById(R.id.sendEmailCodeButton).performClick();
        idle();
        // The toast is compared with the app's own string resource, and the send button must stay
        // enabled so the address can be corrected and sent again.
        assertEquals(activity.getString(R.string.email_not_valid), ShadowToast.getTextOfLatestToast());
        assertTrue(d.findViewById(R.id.sendEmailCodeButton).isEnabled());
    }
}
