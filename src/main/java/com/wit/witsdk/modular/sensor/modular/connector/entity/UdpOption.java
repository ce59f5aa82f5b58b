/*
 * Holds local and remote UDP port numbers, both defaulting to zero.
 */
package com.wit.witsdk.modular.sensor.modular.connector.entity;

public class UdpOption {
    public int localPort;
    public int remotePort;
}
