/*
 * Enumerates device connection events, each tied to a fixed string code from "0" to "4" in
 * declaration order and read through getCode.
 */
package com.wit.witsdk.modular.sensor.device.constant;

import java.io.Serializable;

public enum DeviceChangeType implements Serializable {
    CONNECTING("0"),
    DISCONNECTED("1"),
    CONNECTED("2"),
    CONNECTION_FAIL("3"),
    FOUND_DEVICE("4");
    private String code;

    DeviceChangeType(String code) {
        this.code = code;
    }
    public String getCode() {
        return code;
    }
}
