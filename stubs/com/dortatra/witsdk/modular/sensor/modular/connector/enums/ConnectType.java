// Stand-in for part of the WIT BLE sensor SDK (com.dortatra.witsdk), which cannot be had; written from its callers.
package com.dortatra.witsdk.modular.sensor.modular.connector.enums;

public enum ConnectType {
    BluetoothBLE, BluetoothSPP, CH340USB, UDP
}
