/*
 * Wraps one BLE sensor as a DeviceModel whose WitCoreConnect is set to BluetoothBLE and aimed at
 * the scanned device's address. open starts the link, registers the model as its data observer and
 * lets the data processor react. Listen-key updates are fanned out to record observers, and
 * commands go out as five-byte frames through the model's protocol resolver.
 */
package com.wit.witsdk.modular.sensor.example.ble5;

import com.mideto.ErrorUtils;
import com.mideto.Helpers;
import com.wit.witsdk.modular.sensor.device.DeviceModel;
import com.wit.witsdk.modular.sensor.device.exceptions.OpenDeviceException;
import com.wit.witsdk.modular.sensor.device.interfaces.IListenKeyUpdateObserver;
import com.wit.witsdk.modular.sensor.example.ble5.interfaces.IBwt901bleRecordObserver;
import com.wit.witsdk.modular.sensor.modular.connector.enums.ConnectStatus;
import com.wit.witsdk.modular.sensor.modular.connector.enums.ConnectType;
import com.wit.witsdk.modular.sensor.modular.connector.modular.bluetooth.BluetoothBLE;
import com.wit.witsdk.modular.sensor.modular.connector.roles.WitCoreConnect;
import com.wit.witsdk.modular.sensor.modular.processor.interfaces.IDataProcessor;
import com.wit.witsdk.modular.sensor.modular.processor.roles.BWT901BLE5_0DataProcessor;
import com.wit.witsdk.modular.sensor.modular.resolver.roles.BWT901BLE5_0ProtocolResolver;

import java.util.ArrayList;

public class Bwt901ble implements IListenKeyUpdateObserver {
    public final DeviceModel deviceModel;
    public final ArrayList recordObservers = new ArrayList();
    /**
     * Pairs a name built from the scanned name and address with the BWT901BLE5_0 resolver and
     * processor, and copies the address into device data under "Mac".
     */
    public Bwt901ble(BluetoothBLE blebean){
        String name = Helpers.appendTexts(new StringBuilder().append(blebean.name).append("("), blebean.address, ")");
        this.deviceModel = new DeviceModel(name,new BWT901BLE5_0ProtocolResolver(),new BWT901BLE5_0DataProcessor(),"61_0");
        WitCoreConnect connect = new WitCoreConnect();
        connect.connectType = ConnectType.BluetoothBLE;
        connect.config.bleOption.address = blebean.address;
        this.deviceModel.coreConnect = connect;
        this.deviceModel.setDeviceData("Mac", connect.config.bleOption.address);
    }
    /**
     * coreConnect.open is skipped when the status code already equals Opened, but the processor's
     * onOpen runs on every call. Any exception is printed and rethrown as OpenDeviceException,
     * with the cause's message at the end.
     */
    public final void open() throws OpenDeviceException {
        DeviceModel deviceModel = this.deviceModel;
        try {
            if (deviceModel.coreConnect.connectStatus.getCode() != ConnectStatus.Opened.getCode()) {
                deviceModel.coreConnect.open();
                // register the model once as a receiver of the connection's data
                deviceModel.coreConnect.observerServer.removeObserver(deviceModel);
                deviceModel.coreConnect.observerServer.observers.add(deviceModel);
            }
            IDataProcessor dataProcessor = deviceModel.dataProcessor;
            if (dataProcessor != null) {
                dataProcessor.onOpen(deviceModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new OpenDeviceException("\u6253\u5f00\u8bbe\u5907\u51fa\u9519\uff1a" + e.getMessage());
        }
    }

    @Override
    public final void onListenKeyUpdate() {
        // recordObservers is a raw list, so every element must implement IBwt901bleRecordObserver
        // or this cast throws.
        for (int i = 0; i < this.recordObservers.size(); i++) {
            IBwt901bleRecordObserver observer = (IBwt901bleRecordObserver)this.recordObservers.get(i);
            observer.onRecord(this);
        }
    }

    /**
     * Resolver failures are printed and swallowed, so callers never learn that a send failed.
     */
    public final void sendBytes(byte[] bytes){
        try {
            this.deviceModel.protocolResolver.sendData(bytes, this.deviceModel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Sends three frames on the calling thread, waiting 0, 50 and 100 ms before each, so the call
     * blocks for about 150 ms.
     */
    public final void sendUnlockAndValue(int key, int value) {
        this.sendWithDelay(105, 46472, 0);
        this.sendWithDelay(key, value, 50);
        this.sendWithDelay(0, 0, 100);
    }
    public final void sendWithDelay(int ax, int ay, int delay) {
        if (delay != 0) {
            // Frame bytes: 0xFF, 0xAA, the low byte of ax, then ay as low and high byte, e.g. ay
            // 0x0102 gives 0x02, 0x01.
            byte[] command = {(byte) 0xFF, (byte) 0xAA, (byte) ax, (byte) ay, (byte) (ay >> 8)};
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                // On interrupt, ErrorUtils.throwRuntime is called and this frame is not sent.
                ErrorUtils.throwRuntime(e);
                return;
            }
            this.sendBytes(command);
        } else {
            byte[] command = {(byte) 0xFF, (byte) 0xAA, (byte) ax, (byte) ay, (byte) (ay >> 8)};
            this.sendBytes(command);
        }
    }
}
