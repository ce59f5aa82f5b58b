/*
 * Single-method callback that receives outgoing data as a boxed Byte array.
 */
package com.wit.witsdk.modular.sensor.device.interfaces;

@FunctionalInterface
public interface IDeviceSendCallback {
    void onSend(Byte[] data);
}
