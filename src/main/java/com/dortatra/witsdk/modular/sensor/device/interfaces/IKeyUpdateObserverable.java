package com.dortatra.witsdk.modular.sensor.device.interfaces;

public interface IKeyUpdateObserverable {
}
