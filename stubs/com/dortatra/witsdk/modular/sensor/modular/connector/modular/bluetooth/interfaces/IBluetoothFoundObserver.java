// Stand-in for part of the WIT BLE sensor SDK (com.dortatra.witsdk), which cannot be had; written from its callers.
package com.dortatra.witsdk.modular.sensor.modular.connector.modular.bluetooth.interfaces;

import com.dortatra.witsdk.modular.sensor.modular.connector.modular.bluetooth.BluetoothBLE;
import com.dortatra.witsdk.modular.sensor.modular.connector.modular.bluetooth.BluetoothSPP;

/** Told about each Bluetooth sensor found. */
public interface IBluetoothFoundObserver {
    void onFoundBle(BluetoothBLE ble);

    void onFoundSPP(BluetoothSPP spp);
}
