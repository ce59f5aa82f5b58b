/*
 * Single no-argument callback; Bwt901ble implements it to notify its record observers.
 */
package com.wit.witsdk.modular.sensor.device.interfaces;

public interface IListenKeyUpdateObserver {
    void onListenKeyUpdate();
}
