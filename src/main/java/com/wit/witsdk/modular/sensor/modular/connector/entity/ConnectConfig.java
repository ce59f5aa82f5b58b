/*
 * Bundles one option object per transport (USB, BLE, UDP, SPP), each created with the config and
 * never reassigned.
 */
package com.wit.witsdk.modular.sensor.modular.connector.entity;

public class ConnectConfig {
    public final Ch340UsbOption usbOption = new Ch340UsbOption();
    public final BluetoothBLEOption bleOption = new BluetoothBLEOption();
    public final UdpOption udpOption = new UdpOption();
    public final BluetoothSPPOption sppOption = new BluetoothSPPOption();
}
