// Stand-in for part of the WIT BLE sensor SDK (com.wit.witsdk), which cannot be had; written from its callers.
package com.wit.witsdk.modular.sensor.modular.connector.enums;

public enum ConnectStatus {
    Closed(0), Opened(1);

    private final int code;

    ConnectStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
