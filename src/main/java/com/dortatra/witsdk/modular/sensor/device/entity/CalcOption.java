package com.dortatra.witsdk.modular.sensor.device.entity;

public class CalcOption {
}
