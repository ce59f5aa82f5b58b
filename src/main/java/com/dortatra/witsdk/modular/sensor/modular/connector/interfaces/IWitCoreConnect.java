package com.dortatra.witsdk.modular.sensor.modular.connector.interfaces;

public interface IWitCoreConnect {
}
