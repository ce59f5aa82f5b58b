package com.dortatra.witsdk.modular.sensor.modular.connector.entity;

public class UdpOption {
    public int localPort;
    public int remotePort;
}
