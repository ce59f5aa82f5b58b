/*
 * Checked exception with a message; Bwt901ble.open wraps any opening failure in it.
 */
package com.wit.witsdk.modular.sensor.device.exceptions;

public class OpenDeviceException extends Exception{
    public OpenDeviceException(String msg) {
        super(msg);
    }
}
