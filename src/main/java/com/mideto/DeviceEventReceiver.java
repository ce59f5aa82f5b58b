/*
 * Handles two kinds of broadcast, chosen by kind. With kind 0 it processes Bluetooth discovery
 * results for a BluetoothScanner owner; with any other kind it shows the battery level on a
 * SettingsFragment owner. For each newly seen device address it appends a coloured name and
 * address line to the scanner's scanLog, and it may pick that device as the scanner's
 * targetDevice. The owner is cast to the type that matches kind, so a receiver must be built with
 * an owner of that type.
 */
package com.mideto;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Bundle;

import com.mideto.hscope.R;

import java.util.ArrayList;
import java.util.List;

public final class DeviceEventReceiver extends BroadcastReceiver {
    /**
     * 0 selects discovery handling; any other value selects battery handling.
     */
    public final int kind;
    public final ValueListener owner;

    public DeviceEventReceiver(ValueListener owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (kind) {
            case 0:
                // Process discovered devices
                final String intentAction = intent.getAction();
                if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(intentAction)) {

                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intentAction)) {

                } else if (BluetoothDevice.ACTION_FOUND.equals(intentAction)) {
                    final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    final Bundle extras = intent.getExtras();
                    // Bundle.getShort returns 0 when the RSSI extra is absent.
                    final short rssi = extras.getShort(BluetoothDevice.EXTRA_RSSI);

                    String name = "";
                    // If getName fails, the default name is kept and the log line is still
                    // written.
                    try {
                        name = device.getName();
                    } catch (Exception e) {
                    }
                    
                    final String deviceAddress = device.getAddress();
                    // scanLog also serves as the set of seen devices: an address already in it is
                    // skipped, so a repeated found event adds no second line and does not pick the
                    // target again.
                    if (!((BluetoothScanner)owner).scanLog.contains(deviceAddress)) {
                        ((BluetoothScanner)owner).scanLog = Helpers.appendToString(new StringBuilder().append(((BluetoothScanner) owner).scanLog).append("<font color=\"#73a6e5\">").append(name).append("</font> <font color=\"#dfc513\">"), deviceAddress, "</font><br/>");
                        

                        // A device that either connection class accepts becomes the target
                        // directly, and no RSSI is recorded for it.
                        if (DeviceConnectionPage.isSupported(device) || HsAccelDevice2.isSupported(device)) {
                            ((BluetoothScanner)owner).targetDevice = device;
                        } else {
                            // Otherwise the device is chosen only when it matches a bonded device
                            // whose name has at least six characters and passes isHs10xDevice; its
                            // RSSI then goes into discoveryState.
                            final List<BluetoothDevice> pairedDevices = new ArrayList<>(((BluetoothScanner)owner).adapter.getBondedDevices());
                            for (BluetoothDevice paired : pairedDevices) {
                                if (paired != null && paired.getName() != null && !paired.getName().isEmpty() && paired.getName().length() >= 6) {
                                    if (DeviceState.isHs10xDevice(paired)) {
                                        if (paired.getAddress().equals(deviceAddress)) {
                                            ((BluetoothScanner)owner).targetDevice = device;
                                            ((BluetoothScanner) owner).discoveryState = rssi;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            default:
                // Get battery level
                final int batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                // The binding or its view may already be gone; in that case the update is skipped.
                if (((SettingsFragment) owner).binding != null && ((SettingsFragment) owner).binding.voltageView != null) {
                    ((SettingsFragment) owner).binding.voltageView.setRightText(batteryLevel + "%");
                    // Below 15 percent the text turns to the warning colour: 14 changes it, 15
                    // does not.
                    if (batteryLevel < 15) {
                        ((SettingsFragment) owner).binding.voltageView.setTextColor(((SettingsFragment) owner).getResources().getColor(R.color.warningText));
                    }
                }
                break;
        }
    }
}
