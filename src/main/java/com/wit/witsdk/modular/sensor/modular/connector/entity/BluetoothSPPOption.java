/*
 * Holds the SPP device address as a public mutable field.
 */
package com.wit.witsdk.modular.sensor.modular.connector.entity;

import java.util.UUID;

public class BluetoothSPPOption {
    public String address;

    static {
        UUID.fromString("");
    }
}
