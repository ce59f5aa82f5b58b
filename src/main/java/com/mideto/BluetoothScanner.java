/*
 * Manages Bluetooth device discovery through one shared instance, which the constructor stores in
 * a static field. It checks runtime permissions, asks the user to turn on location and Bluetooth,
 * and starts adapter discovery. Lifecycle events arrive through setSize: 303 registers a
 * DeviceEventReceiver for found, discovery-started and discovery-finished broadcasts, 304
 * unregisters it, and 305 unregisters it and closes every tracked Device session. The "sb"
 * preference gates scanning: enableBluetooth sets it true once Bluetooth is on, and scanForDevices
 * sets it false when the network location provider is off.
 */
package com.mideto;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.collection.ArrayMap;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mideto.hscope.App;
import com.mideto.hscope.MainActivity;
import com.wit.witsdk.modular.sensor.modular.connector.modular.bluetooth.WitBluetoothManager;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BluetoothScanner implements Closeable, ValueListener {
    public static BluetoothScanner instance;
    public final ArrayMap deviceSessions; // values are Device
    public final DeviceEventReceiver receiver;
    public BluetoothAdapter adapter;
    /**
     * Set to null by close and by scanForDevices, and read by isTargetConnected.
     */
    public volatile BluetoothDevice targetDevice;
    public volatile int discoveryState;
    /**
     * Reset to the "Discovered devices<br/>" header each time scanForDevices starts a scan.
     */
    public volatile String scanLog;

    /**
     * Registers an ActivityResultHandler on the activity's resultListeners. If "sb" was already
     * stored as true, Bluetooth setup runs again at once.
     */
    public BluetoothScanner(MainActivity activity) {
        this.deviceSessions = new ArrayMap();
        this.scanLog = "";
        this.receiver = new DeviceEventReceiver(this, 0);
        instance = this;
        ActivityResultHandler handler = new ActivityResultHandler(this, activity);
        activity.resultListeners.add(handler);

        if (FeatureFlags2.getBoolean2("sb", false))
            enableBluetooth(activity);
    }

    /**
     * Builds the permission list for the running API level; on API 32, for example, that is coarse
     * location, fine location, scan and connect. Returns true only if every one is granted, and
     * false when the app is shutting down. If some are missing and doRequest is set, it asks for
     * them with request code 42 and still returns false, because the answer comes back later.
     */
    public static boolean requestPermissions(boolean doRequest) {
        List<String> permList = new ArrayList();
        permList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        if (Build.VERSION.SDK_INT <= 33) {
            permList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (Build.VERSION.SDK_INT >= 31) {
            permList.add(Manifest.permission.BLUETOOTH_SCAN);
            permList.add(Manifest.permission.BLUETOOTH_CONNECT);
        }
        String[] permissions = permList.toArray(new String[0]);
        if (App.isShutdown()) {
            return false;
        }
        boolean hasPermission = true;
        for (String permission : permissions) {
            // PERMISSION_GRANTED is 0, so any other result counts as missing.
            if (ContextCompat.checkSelfPermission(MainActivity.getInstance(), permission) != 0) {
                hasPermission = false;
            }
        }
        if (hasPermission) {
            return true;
        } else if (doRequest) {
            ActivityCompat.requestPermissions(MainActivity.getInstance(), permissions, 42);
        }
        return false;
    }

    /**
     * Builds the scanner on first use from the current MainActivity.
     */
    public static BluetoothScanner getInstance() {
        if (instance == null)
            instance = new BluetoothScanner(MainActivity.getInstance());
        return instance;
    }

    /**
     * Checks permissions without prompting, so a missing permission just yields false.
     */
    public static boolean isScanEnabled() {
        return FeatureFlags2.getBoolean2("sb", false) && requestPermissions(false);
    }

    @Override
    public final void setSize(int event) {
        switch (event) {

            case 303: {
                Context context = MainActivity.getInstance();
                DeviceEventReceiver receiver = this.receiver;
                IntentFilter filter = new IntentFilter();
                filter.addAction(BluetoothDevice.ACTION_FOUND);
                filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
                filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                if (Build.VERSION.SDK_INT >= 26)
                    context.registerReceiver(receiver, filter, 2);
                else
                    context.registerReceiver(receiver, filter);
                break;
            }
            case 304: {
                Context context = MainActivity.getInstance();
                // unregisterReceiver throws IllegalArgumentException when the receiver is not
                // registered; swallowing it lets 304 and 305 repeat harmlessly.
                try {
                    context.unregisterReceiver(this.receiver);
                } catch (IllegalArgumentException illegalArgumentException) {
                }
                break;
            }

            case 305: {
                Context context = MainActivity.getInstance();
                try {
                    context.unregisterReceiver(this.receiver);
                } catch (IllegalArgumentException ignored) {
                }
                close();
            }

        }
    }

    /**
     * Closes each tracked session and ignores failures, so one failing device does not stop the
     * rest. Entries are removed through the iterator so the map can change while it is walked.
     */
    @Override
    public final void close() {
        this.targetDevice = null;
        for (Iterator it = this.deviceSessions.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            try {
                Device device = (Device) entry.getValue();
                device.close();
            } catch (Throwable t) {
            }
            it.remove();
        }
    }

    /**
     * Does nothing until permissions are granted. If Bluetooth is present but off, it only asks
     * the user to turn it on (request code 12351232) and leaves "sb" as it was. Otherwise, with
     * the adapter on or missing, it sets "sb", registers with App and creates WitBluetoothManager
     * once.
     */
    public final void enableBluetooth(Activity activity) {
        if (requestPermissions(true)) {
            // Opens location settings with request code 1 when the network provider is off.
            if (!((LocationManager) activity.getSystemService("location")).isProviderEnabled("network")) {
                activity.startActivityForResult(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"), 1);
            }
            adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null && !adapter.isEnabled()) {
                Intent enableBtIntent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                activity.startActivityForResult(enableBtIntent, 12351232);
            } else {
                FeatureFlags2.putBoolean2("sb", true);
                App.addListener(this);
                if (WitBluetoothManager.instance == null)
                    WitBluetoothManager.instance = new WitBluetoothManager(activity);
            }
        }
    }

    /**
     * Returns true when targetDevice's address matches a bonded device, or when HsAccelDevice2 or
     * DeviceState accepts it. Otherwise it starts a scan unless one is already running, and
     * returns false. It also returns false when scanning is disabled or the adapter is missing or
     * off.
     */
    public final boolean isTargetConnected() {
        List<BluetoothDevice> devices = new ArrayList();
        // adapter stays null until enableBluetooth sets it, so it is checked before use.
        if (isScanEnabled() && adapter != null && adapter.isEnabled()) {
            devices.addAll(adapter.getBondedDevices());
            boolean deviceReady = (targetDevice != null) &&
                    devices.stream().anyMatch(
                            bluetoothDevice -> bluetoothDevice.getAddress().equals(targetDevice.getAddress())
                    );
            if (deviceReady || HsAccelDevice2.isSupported(targetDevice) || DeviceState.isHs10xDevice(targetDevice)) {
                deviceReady = true;
            } else if (adapter != null && !adapter.isDiscovering())
                scanForDevices();
            return deviceReady;
        }
        return false;
    }

    /**
     * Clears the target and the log before discovery.
     */
    public final void scanForDevices() {

        if (!isScanEnabled())
            return;
        this.targetDevice = null;
        this.scanLog = "Discovered devices<br/>";
        requestPermissions(true);
        LocationManager lm = (LocationManager) MainActivity.getInstance().getSystemService("location");
        // With the network provider off, it posts BackgroundTask3(1) on the main thread and clears
        // "sb", so isScanEnabled stays false until enableBluetooth runs again.
        if (!lm.isProviderEnabled("network")) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new BackgroundTask3(1));
            FeatureFlags2.putBoolean2("sb", false);
        } else if (adapter != null)
            adapter.startDiscovery();
    }
}
