/*
 * Carries a connection flag and a short error code as plain fields.
 */
package com.mideto;

public class DeviceStatus {
    public boolean connected;
    public short errorCode;

    public DeviceStatus() {}
}
