/*
 * Tracks one BLE GATT link and turns its notifications into observer events. On connect,
 * gattCallback starts service discovery and tells the listener; on disconnect it clears ready and
 * tells the listener. Discovery finds the service matching serviceUuid, keeps its write
 * characteristic and switches on notifications for its notify characteristic. Each later
 * characteristic change is forwarded as raw bytes to the observers server.
 */
package com.wit.witsdk.modular.sensor.modular.connector.modular.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.wit.witsdk.modular.observer.interfaces.Observerable;
import com.wit.witsdk.modular.observer.role.ObserverServer;

import java.util.UUID;

public class CustomBluetoothBLE implements Observerable {
    public String address;
    public final String name;
    public static UUID serviceUuid;
    public static UUID notifyUuid;
    public static UUID writeUuid;

    public BluetoothGatt gatt;
    public BluetoothGattCharacteristic writeCharacteristic;

    public final BLEStatusListenerInterface listener;

    public final Context context;

    /**
     * Set true once either the write or the notify characteristic is found, so it alone does not
     * prove writeCharacteristic is set; cleared on disconnect.
     */
    public boolean ready = false;
    /**
     * Epoch milliseconds of the last discovery match on a target characteristic; zero until then.
     */
    public long lastActiveTime = 0;

    public final ObserverServer observers;
    static {
        writeUuid = UUID.fromString("");
        notifyUuid = UUID.fromString("");
        serviceUuid = UUID.fromString("");
    }

    @SuppressLint("MissingPermission")
    public CustomBluetoothBLE(Context context, String address, String name, BLEStatusListenerInterface listener) {
        this.observers = new ObserverServer();
        this.context = context;
        this.address = address;
        this.name = name;
        this.listener = listener;
        // Bluetooth is enabled if present and off; without an adapter, construction still
        // completes with listener and observers set.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) return;
        if (!adapter.isEnabled()) {
            adapter.enable();
        }
    }

    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            final BLEStatusListenerInterface listener = CustomBluetoothBLE.this.listener;
            // 2 and 0 are Android's connected and disconnected profile states; intermediate states
            // only reach the superclass.
            if (newState == 2) {
                gatt.discoverServices();
                if (listener != null) {
                    listener.onConnected();
                }
            } else if (newState == 0) {
                ready = false;
                if (listener != null) {
                    listener.onDisconnected();
                }
            }
            super.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Status 0 is GATT success; on any other status nothing is matched and ready stays as
            // it was.
            if (status == 0 && gatt != null) {
                for (BluetoothGattService service : gatt.getServices()) {
                    service.getUuid().toString();
                    // Services and characteristics are matched by comparing UUID string forms.
                    if (CustomBluetoothBLE.serviceUuid.toString().equals(service.getUuid().toString())) {
                        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                            String s = characteristic.getUuid().toString();
                            if (s.equals(CustomBluetoothBLE.writeUuid.toString())) {
                                writeCharacteristic = characteristic;
                                ready = true;
                                lastActiveTime = System.currentTimeMillis();
                            }else if (s.equals(CustomBluetoothBLE.notifyUuid.toString())) {
                                // The local flag alone is not enough: the peripheral only sends
                                // updates once its configuration descriptor is written, so each
                                // non-null descriptor is written here.
                                boolean notification = gatt.setCharacteristicNotification(characteristic, true);
                                if (notification) {
                                    for (BluetoothGattDescriptor desc : characteristic.getDescriptors()) {
                                        if (desc != null) {
                                            int properties = characteristic.getProperties();
                                            // 0x10 is the notify property and 0x20 the indicate
                                            // property; notify wins when both are set, and a
                                            // descriptor with neither is still written with its
                                            // existing value.
                                            if ((properties & 0x10) != 0) {
                                                desc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                            } else if ((properties & 0x20) != 0) {
                                                desc.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                                            }
                                            gatt.writeDescriptor(desc);
                                        }
                                    }
                                }
                                ready = true;
                                lastActiveTime = System.currentTimeMillis();
                            }
                        }
                    }
                }
            }
            super.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            characteristic.getValue();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // Each change goes to observers as the array getValue returns.
            byte[] bytes = characteristic.getValue();
            observers.notifyObservers(bytes);
        }
    };

    public interface BLEStatusListenerInterface {
        void onDisconnected();
        void onConnected();
    }
}
