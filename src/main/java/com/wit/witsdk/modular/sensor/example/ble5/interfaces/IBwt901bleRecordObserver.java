/*
 * Receives the Bwt901ble instance each time it notifies its record observers.
 */
package com.wit.witsdk.modular.sensor.example.ble5.interfaces;

import com.wit.witsdk.modular.sensor.example.ble5.Bwt901ble;

public interface IBwt901bleRecordObserver {
    void onRecord(Bwt901ble bwt901ble);
}
