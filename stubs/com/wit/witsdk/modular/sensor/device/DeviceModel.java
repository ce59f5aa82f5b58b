// Stand-in for part of the WIT BLE sensor SDK (com.wit.witsdk), which cannot be had; written from its callers.
package com.wit.witsdk.modular.sensor.device;

import com.wit.witsdk.modular.observer.interfaces.Observer;
import com.wit.witsdk.modular.sensor.device.interfaces.IListenKeyUpdateObserver;
import com.wit.witsdk.modular.sensor.device.interfaces.impl.ListenKeyUpdateObserverServer;
import com.wit.witsdk.modular.sensor.modular.connector.roles.WitCoreConnect;
import com.wit.witsdk.modular.sensor.modular.processor.interfaces.IDataProcessor;
import com.wit.witsdk.modular.sensor.modular.resolver.interfaces.IProtocolResolver;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One sensor: its connection, the key/value data decoded from it, and the observers told when the
 * listened key is updated.
 */
public class DeviceModel implements Observer {
    public final String deviceName;
    public final IProtocolResolver protocolResolver;
    public final IDataProcessor dataProcessor;
    public final String listenKey;
    public WitCoreConnect coreConnect;
    public final ListenKeyUpdateObserverServer listenKeyUpdateObserverServer = new ListenKeyUpdateObserverServer();
    private final ConcurrentHashMap<String, String> deviceData = new ConcurrentHashMap<>();

    public DeviceModel(String deviceName, IProtocolResolver protocolResolver, IDataProcessor dataProcessor, String listenKey) {
        this.deviceName = deviceName;
        this.protocolResolver = protocolResolver;
        this.dataProcessor = dataProcessor;
        this.listenKey = listenKey;
    }

    public void setDeviceData(String key, String value) {
        if (key == null || value == null) return;
        deviceData.put(key, value);
        if (key.equals(listenKey)) {
            for (Object o : new ArrayList(listenKeyUpdateObserverServer.observers)) {
                ((IListenKeyUpdateObserver) o).onListenKeyUpdate();
            }
        }
    }

    public String getDeviceData(String key) {
        return deviceData.get(key);
    }

    /** Closes the connection and stops the data processor. */
    public void closeDevice() {
        if (dataProcessor != null) dataProcessor.onClose();
        if (coreConnect != null) coreConnect.close();
    }

    /** Data received from the connection. */
    @Override
    public void update(byte[] data) {
        protocolResolver.passiveReceiveData(data, this);
    }
}
