/*
 * Callback interface with a single no-argument, no-result notification method.
 */
package com.wit.witsdk.modular.sensor.device.interfaces;

public interface IKeyUpdateObserver {
    void onKeyUpdate();
}
