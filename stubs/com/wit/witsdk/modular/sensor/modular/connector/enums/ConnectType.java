// Stand-in for part of the WIT BLE sensor SDK (com.wit.witsdk), which cannot be had; written from its callers.
package com.wit.witsdk.modular.sensor.modular.connector.enums;

public enum ConnectType {
    BluetoothBLE, BluetoothSPP, CH340USB, UDP
}
