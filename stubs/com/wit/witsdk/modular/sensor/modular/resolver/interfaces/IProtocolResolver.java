// Stand-in for part of the WIT BLE sensor SDK (com.wit.witsdk), which cannot be had; written from its callers.
package com.wit.witsdk.modular.sensor.modular.resolver.interfaces;

import com.wit.witsdk.modular.sensor.device.DeviceModel;

/** Turns the device's byte stream into device data and sends commands. */
public interface IProtocolResolver {
    void sendData(byte[] data, DeviceModel model) throws Exception;

    void passiveReceiveData(byte[] data, DeviceModel model);
}
