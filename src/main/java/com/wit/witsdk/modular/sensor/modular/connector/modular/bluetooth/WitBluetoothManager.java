/*
 * Holds scanned-device maps keyed by id and by MAC, a name prefix list, a shared instance slot and
 * a cache, and passes found BLE devices to registered observers. The constructor casts its Context
 * to Activity, so any other Context throws ClassCastException.
 */
package com.wit.witsdk.modular.sensor.modular.connector.modular.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.wit.witsdk.modular.sensor.modular.connector.modular.bluetooth.interfaces.IBluetoothFoundObserver;
import com.wit.witsdk.modular.sensor.modular.connector.modular.bluetooth.interfaces.IBluetoothFoundObserverable;
import com.wit.witsdk.modular.sensor.modular.connector.modular.bluetooth.interfaces.impl.BluetoothFoundObserverable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class WitBluetoothManager implements IBluetoothFoundObserverable {
    public final HashMap devicesById = new HashMap();
    public final HashMap devicesByMac = new HashMap();
    public static final List namePrefixes = Arrays.asList("", "");
    public final BluetoothFoundObserverable foundObserverable = new BluetoothFoundObserverable();



    public static WitBluetoothManager instance;
    public static final HashMap cache = new HashMap();


    public WitBluetoothManager(Context ctx) {
        Activity activity = (Activity)ctx;
        BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * The observer count is read once before the loop, so observers added during notification are
     * not called this time; each entry must implement IBluetoothFoundObserver.
     */
    public final void notifyBluetoothFound(BluetoothBLE device) {
        ArrayList observers = this.foundObserverable.observers;
        int i = 0;

        for(int n = observers.size(); i < n; ++i) {
            IBluetoothFoundObserver elem = (IBluetoothFoundObserver)observers.get(i);
            elem.onFoundBle(device);
        }

    }
}
