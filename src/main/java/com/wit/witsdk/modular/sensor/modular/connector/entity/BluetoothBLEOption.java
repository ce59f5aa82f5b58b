/*
 * Holds the BLE target address, which Bwt901ble fills from the scanned device.
 */
package com.wit.witsdk.modular.sensor.modular.connector.entity;

import java.util.UUID;

public class BluetoothBLEOption {
    public String address;

    public BluetoothBLEOption() {
        UUID.fromString("");
        UUID.fromString("");
        UUID.fromString("");
    }
}
