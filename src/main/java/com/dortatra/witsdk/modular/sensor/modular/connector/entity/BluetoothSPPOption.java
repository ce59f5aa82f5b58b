package com.dortatra.witsdk.modular.sensor.modular.connector.entity;

import java.util.UUID;

public class BluetoothSPPOption {
    public String address;

    static {
        UUID.fromString("");
    }
}
