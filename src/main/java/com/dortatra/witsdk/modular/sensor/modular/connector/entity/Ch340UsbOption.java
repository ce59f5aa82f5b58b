package com.dortatra.witsdk.modular.sensor.modular.connector.entity;

public class Ch340UsbOption {
}
