// Stand-in for part of the WIT BLE sensor SDK (com.wit.witsdk), which cannot be had; written from its callers.
package com.wit.witsdk.modular.sensor.modular.connector.modular.bluetooth.interfaces;

import com.wit.witsdk.modular.sensor.modular.connector.modular.bluetooth.BluetoothBLE;
import com.wit.witsdk.modular.sensor.modular.connector.modular.bluetooth.BluetoothSPP;

/** Told about each Bluetooth sensor found. */
public interface IBluetoothFoundObserver {
    void onFoundBle(BluetoothBLE ble);

    void onFoundSPP(BluetoothSPP spp);
}
