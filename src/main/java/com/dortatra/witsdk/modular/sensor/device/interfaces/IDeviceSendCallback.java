package com.dortatra.witsdk.modular.sensor.device.interfaces;

@FunctionalInterface
public interface IDeviceSendCallback {
    void onSend(Byte[] data);
}
