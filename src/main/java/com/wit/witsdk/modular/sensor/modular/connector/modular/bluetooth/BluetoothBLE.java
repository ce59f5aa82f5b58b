/*
 * Subclass that adds nothing; its constructor passes all four arguments straight to
 * CustomBluetoothBLE.
 */
package com.wit.witsdk.modular.sensor.modular.connector.modular.bluetooth;

import android.content.Context;

public class BluetoothBLE extends CustomBluetoothBLE {
    public BluetoothBLE(Context context, String address, String name, BLEStatusListenerInterface listener) {
        super(context, address, name, listener);
    }
}
