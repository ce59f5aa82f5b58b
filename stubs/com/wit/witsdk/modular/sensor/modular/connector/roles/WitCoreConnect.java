// Stand-in for part of the WIT BLE sensor SDK (com.wit.witsdk), which cannot be had; written from its callers.
package com.wit.witsdk.modular.sensor.modular.connector.roles;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;

import com.wit.witsdk.modular.observer.interfaces.Observer;
import com.wit.witsdk.modular.observer.role.ObserverServer;
import com.wit.witsdk.modular.sensor.modular.connector.entity.ConnectConfig;
import com.wit.witsdk.modular.sensor.modular.connector.enums.ConnectStatus;
import com.wit.witsdk.modular.sensor.modular.connector.enums.ConnectType;
import com.wit.witsdk.modular.sensor.modular.connector.exceptions.ConnectOpenException;
import com.wit.witsdk.modular.sensor.modular.connector.modular.bluetooth.BluetoothBLE;
import com.wit.witsdk.modular.sensor.modular.connector.modular.bluetooth.BluetoothSPP;
import com.wit.witsdk.modular.sensor.modular.connector.modular.bluetooth.WitBluetoothManager;

/**
 * A device connection over the BLE or SPP connector found by WitBluetoothManager; received data
 * goes to the observers in observerServer.
 */
public class WitCoreConnect implements Observer {
    public ConnectType connectType = ConnectType.BluetoothBLE;
    public final ConnectConfig config = new ConnectConfig();
    public volatile ConnectStatus connectStatus = ConnectStatus.Closed;
    public final ObserverServer observerServer = new ObserverServer();
    private BluetoothBLE ble;
    private BluetoothSPP spp;

    @SuppressLint("MissingPermission")
    public void open() throws ConnectOpenException {
        WitBluetoothManager manager = WitBluetoothManager.instance;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (manager == null || adapter == null) throw new ConnectOpenException("Bluetooth not available");
        if (connectType == ConnectType.BluetoothBLE) {
            ble = (BluetoothBLE) manager.devicesById.get(config.bleOption.address);
            if (ble == null) throw new ConnectOpenException("Unknown device " + config.bleOption.address);
            ble.observers.removeObserver(this);
            ble.observers.observers.add(this);
            ble.gatt = adapter.getRemoteDevice(ble.address).connectGatt(ble.context, false, ble.gattCallback);
        } else if (connectType == ConnectType.BluetoothSPP) {
            spp = (BluetoothSPP) manager.devicesByMac.get(config.sppOption.address);
            if (spp == null) throw new ConnectOpenException("Unknown device " + config.sppOption.address);
            spp.observers.removeObserver(this);
            spp.observers.observers.add(this);
            spp.connect(spp.address);
        } else {
            throw new ConnectOpenException("Unsupported connection " + connectType);
        }
        connectStatus = ConnectStatus.Opened;
    }

    @SuppressLint("MissingPermission")
    public void close() {
        if (ble != null) {
            ble.observers.removeObserver(this);
            if (ble.gatt != null) ble.gatt.close();
            ble.gatt = null;
            ble.ready = false;
        }
        if (spp != null) {
            spp.observers.removeObserver(this);
            spp.stop();
        }
        connectStatus = ConnectStatus.Closed;
    }

    @SuppressLint("MissingPermission")
    public void sendData(byte[] data) {
        if (ble != null && ble.ready && ble.gatt != null && ble.writeCharacteristic != null) {
            ble.writeCharacteristic.setValue(data);
            ble.gatt.writeCharacteristic(ble.writeCharacteristic);
        } else if (spp != null) {
            spp.write(data);
        }
    }

    @Override
    public void update(byte[] data) {
        observerServer.notifyObservers(data);
    }
}
