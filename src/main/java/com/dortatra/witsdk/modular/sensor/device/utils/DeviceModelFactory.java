package com.dortatra.witsdk.modular.sensor.device.utils;

public class DeviceModelFactory {
}
