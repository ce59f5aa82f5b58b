// Stand-in for part of the WIT BLE sensor SDK (com.wit.witsdk), which cannot be had; written from its callers.
package com.wit.witsdk.modular.sensor.modular.connector.modular.bluetooth.interfaces.impl;

import com.wit.witsdk.modular.sensor.modular.connector.modular.bluetooth.interfaces.IBluetoothFoundObserverable;

import java.util.ArrayList;

public class BluetoothFoundObserverable implements IBluetoothFoundObserverable {
    public final ArrayList observers = new ArrayList();
}
