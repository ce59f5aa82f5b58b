/*
 * Drives an HS-ACCEL accelerometer over Bluetooth through the witsdk library within the
 * SoundEngine framework. The constructor registers as a found-device observer, caches the scanner
 * target's discovery state, and for a BLE device sets the module UUIDs and announces a
 * BluetoothBLE connector. onFoundBle wraps a found connector in a Bwt901ble, subscribes to it and
 * opens it. onConnected sets up three channels, while writeBytes with event 0 parses a header and
 * rebuilds ranges, channels and labels from its layout bits. Band, control and high-resolution
 * range changes are posted to taskQueue rather than applied inline.
 */
package com.mideto;

import android.bluetooth.BluetoothDevice;
import android.os.Build;

import com.mideto.hscope.MainActivity;
import com.wit.witsdk.modular.sensor.device.exceptions.OpenDeviceException;
import com.wit.witsdk.modular.sensor.example.ble5.Bwt901ble;
import com.wit.witsdk.modular.sensor.example.ble5.interfaces.IBwt901bleRecordObserver;
import com.wit.witsdk.modular.sensor.modular.connector.modular.bluetooth.BluetoothBLE;
import com.wit.witsdk.modular.sensor.modular.connector.modular.bluetooth.BluetoothSPP;
import com.wit.witsdk.modular.sensor.modular.connector.modular.bluetooth.CustomBluetoothBLE;
import com.wit.witsdk.modular.sensor.modular.connector.modular.bluetooth.WitBluetoothManager;
import com.wit.witsdk.modular.sensor.modular.connector.modular.bluetooth.interfaces.IBluetoothFoundObserver;

import java.util.Objects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class HsAccelDevice2 extends SoundEngine implements SampleSink, IBluetoothFoundObserver, IBwt901bleRecordObserver, CustomBluetoothBLE.BLEStatusListenerInterface {

    /**
     * Latest device wrapped by onFoundBle; onConnected sends to it, so it must be set before a
     * connection is reported.
     */
    public Bwt901ble currentDevice = null;
    /**
     * Devices already opened, used to ignore repeat reports that carry the same device name.
     */
    public final ArrayList<Bwt901ble> devices;

    /**
     * Parsed header from writeBytes; its low two bits select the channel layout, and its high
     * nibble picks the sensor name in getInfoText.
     */
    public final HeaderParser deviceInfo;

    public final DoubleRingBuffer sampleQueue;

    public final PeriodicTimer dataRecorder;

    public volatile int status;

    public SlotTable channelLabels;

    /**
     * Sets fixed engine defaults, builds the poll, extra and recorder helpers, and registers the
     * device targeted by BluetoothScanner. The scanner's targetDevice must be non-null, because
     * its address is read outside the try.
     */
    public HsAccelDevice2(ScopeController5 scopeController5) {
        this.devices = new ArrayList<>();
        this.listener = scopeController5;
        this.modelCode = 684366251;
        this.autoMode = false;
        this.maxLevel = 2;
        this.frameLength = 1000;
        this.gainEnabled = false;
        this.enabled = false;
        this.deviceInfo = new HeaderParser(this);
        this.pollTask = new DelayedTask(3, new ProcessTask(this, 0), 0);
        this.extraTask = new DelayedTask(4, new ProcessTask(this, 1), 0);
        this.sampleQueue = new DoubleRingBuffer(50, 3);
        this.dataRecorder = new PeriodicTimer(this);
        WitBluetoothManager.instance.foundObserverable.observers.add(this);

        int type;
        BluetoothDevice device = BluetoothScanner.getInstance().targetDevice;
        int discoveryState = BluetoothScanner.getInstance().discoveryState;
        // A getType failure falls back to 0, which matches no branch below, so no connector is
        // created.
        try {
            type = device.getType();
        } catch (Exception exception) {
            type = 0;
        }
        // Stores the discovery state for this address in the shared cache, inserting or
        // overwriting it; Map.replace needs API 24, so put is used on older releases.
        HashMap<String, Integer> map = WitBluetoothManager.cache;
        if (!map.containsKey(device.getAddress())) {
            map.put(device.getAddress(), discoveryState);
        } else if (Build.VERSION.SDK_INT >= 24) {
            map.replace(device.getAddress(), discoveryState);
        } else {
            map.put(device.getAddress(), discoveryState);
        }
        // Only type 2 (BluetoothDevice.DEVICE_TYPE_LE) gets a BLE connector; classic (1), dual (3)
        // and unknown (0) devices do not.
        if (type != 1 && type == 2) {
            BluetoothBLE bwt901bleBLE = new BluetoothBLE(MainActivity.getInstance(), device.getAddress(), device.getName(), this);

            // UUIDs of the HS-ACCEL BLE module
            CustomBluetoothBLE.serviceUuid = UUID.fromString("0000ffe5-0000-1000-8000-00805f9a34fb");
            CustomBluetoothBLE.writeUuid = UUID.fromString("0000ffe9-0000-1000-8000-00805f9a34fb");
            CustomBluetoothBLE.notifyUuid = UUID.fromString("0000ffe4-0000-1000-8000-00805f9a34fb");

            // An existing connector for the address is kept in devicesById, but
            // notifyBluetoothFound is still called with the new one.
            if (!WitBluetoothManager.instance.devicesById.containsKey(device.getAddress())) {
                WitBluetoothManager.instance.devicesById.put(device.getAddress(), bwt901bleBLE);
            }
            WitBluetoothManager.instance.notifyBluetoothFound(bwt901bleBLE);

        }
    }

    /**
     * True only for a non-null device named exactly "HS-ACCEL", and always false while
     * WitBluetoothManager.namePrefixes is empty.
     */
    public static boolean isSupported(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice == null) {
            return false;
        }
        String name = bluetoothDevice.getName();
        if (name != null && !name.isEmpty()) {
            for (int i = 0; i < WitBluetoothManager.namePrefixes.size(); i++) {
                if (name.equals("HS-ACCEL")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Zeroes three rows of four primary values and sets every scale to 1; the same zeros array is
     * passed for the second and third arguments.
     */
    @Override
    public final void resetSettings() {
        double[][] zeros = new double[][]{{0, 0, 0, 0},{0, 0, 0, 0}, {0, 0, 0, 0}};
        settings.setPrimaryValues(new double[][]{{0, 0, 0, 0},{0, 0, 0, 0}, {0, 0, 0, 0}}, zeros, zeros);
        settings.setScales(new double[][]{{1, 1, 1, 1}, {1, 1, 1, 1}, {1, 1, 1, 1}});
    }

    /**
     * Empty override, so gain changes have no effect on this device.
     */
    @Override
    public final void setChannelGain(int channel, int index) {
    }

    /**
     * Band changes are queued as a CommandTask with mode 1 rather than applied inline.
     */
    @Override
    public final void setBand(int i, int i2) {
        taskQueue.post(new CommandTask(this, i, i2, 1));
    }

    /**
     * Returns at once when i2 is already selected. Otherwise a listener reporting isStopping is
     * stopped first, and the base setControl is queued on taskQueue.
     */
    @Override
    public final void setControl(int i, int i2) {
        if (controls[i].selected == i2) {
            return;
        }
        if (this.listener.isStopping()) {
            this.listener.stopAcquisition();
        }
        this.taskQueue.post(() -> super.setControl(i, i2));
    }

    /**
     * In high-resolution mode the change is queued as DeferredTask(i, 8), with extraTask scheduled
     * first when the listener is stopping. Otherwise i is ignored and the listener receives size
     * code 200.
     */
    @Override
    public final void setRange(int i) {
        if (this.highResMode) {
            if (this.listener.isStopping()) {
                this.taskQueue.schedule(this.extraTask);
            }
            this.taskQueue.post(new DeferredTask(i, 8, this));
            return;
        }
        this.listener.setSize(200);
    }

    /**
     * Converts the level to a raw value of the current channel, clamps it to 8..65527, and passes
     * the sample computed from raw minus the channel offset to the base setLevel. For example, a
     * raw 70000 becomes 65527 before the offset is subtracted. Does nothing without a current
     * channel.
     */
    @Override
    public final void setLevel(double d) {
        if (getCurrentChannel() == null) {
            return;
        }
        int raw = getCurrentChannel().toPixel(d, false);
        if (raw > 65527) {
            raw = 65527;
        }
        if (raw < 8) {
            raw = 8;
        }
        super.setLevel(getCurrentChannel().computeSample(raw - getCurrentChannel().offset));
    }

    /**
     * A non-zero filter is forced to 0 when the current range frequency is below 4000; for
     * example, range 800 with filter 2 becomes filter 0.
     */
    @Override
    public final void setFilter(int i) {
        if (getRanges() != null && getRanges()[this.rangeIndex].frequency < 4000.0d && i != 0) {
            i = 0;
        }
        if (i != 0) {
            double d = TriggerController.instance.scale;
            getCurrentChannel().toPixel(d, false);
        }
        super.setFilter(i);
    }

    /**
     * Refuses to start when the header layout bits are 0. Otherwise it schedules pollTask once
     * notifications are enabled and returns true.
     */
    @Override
    public final boolean canStart() {
        if ((deviceInfo.lowNibble & 3) == 0) {
            return false;
        }
        if (this.notifyEnabled) {
            this.taskQueue.schedule(this.pollTask);
        }
        return true;
    }

    /**
     * Schedules extraTask only when both taskQueue and extraTask exist, so a stop before setup
     * does nothing.
     */
    @Override
    public final void onStop() {
        if (this.taskQueue != null && this.extraTask != null) {
            this.taskQueue.schedule(this.extraTask);
        }
    }

    /**
     * Clamps i into the range table; for example, -3 becomes 0, and 12 with nine ranges becomes 8.
     * It then calls the base setRange and base setFilter(0), bypassing this class's overrides.
     * getRanges() must be non-null and non-empty.
     */
    public final void applyRange(int i) {
        if (i < 0) {
            i = 0;
        }
        if (i >= getRanges().length) {
            i = getRanges().length - 1;
        }
        int code = getRanges()[i].weight;
        super.setRange(i);
        super.setFilter(0);
    }

    /**
     * Treats pos as an event code. 23 is forwarded when a listener exists, 1901 is forwarded, 1902
     * and 1903 reset settings, and 1905 fills the current mode's scale row with five copies of its
     * last value and saves. Every code then also reaches the base setSize.
     */
    @Override
    public final void setSize(int pos) {
        if (pos != 23) {
            switch (pos) {
                case 1901:
                    this.listener.setSize(1901);
                    break;
                case 1902:
                case 1903:
                    resetSettings();
                    break;
                case 1904:
                    for (double d : this.settings.getPrimaryRow(0)) {
                    }
                    for (double d2 : this.settings.getPrimaryRow(1)) {
                    }
                    break;
                case 1905: {
                    // The sequencer's mode selects the scale row; for example, row {1, 2, 3, 4}
                    // becomes {4, 4, 4, 4, 4}.
                    RangeTable channelSequencer = this.listener.sequencer;
                    int i = channelSequencer.mode;
                    double[] scaleRow = this.settings.getScaleRow(i);
                    double d3 = scaleRow[scaleRow.length - 1];
                    SettingsStore settingsStore = this.settings;
                    settingsStore.scaleValues[i] = new double[]{d3, d3, d3, d3, d3};
                    settingsStore.save();
                    settings.getScaledValue(i);
                    break;
                }
                default:
                    break;
            }
        } else if (this.listener != null) {
            this.listener.setSize(23);
        }
        super.setSize(pos);
    }

    /**
     * Sends a six-byte command to currentDevice, installs three ranges and one band, and calls
     * init with three channels, all inactive. It then reapplies the saved bands and the default
     * range, enables notifications and starts WorkerThread mode 0.
     */
    @Override
    public final void onConnected() {
        this.currentDevice.sendBytes(new byte[]{3, 0, 0, 0, -1, -1});
        setRanges(new ChannelRange[]{new ChannelRange(500.0, 8, 1, 1), new ChannelRange(1000.0, 9, 1, 1),
                new ChannelRange(2000.0, 11, 1, 1)}, 5.0, 20.0);
        this.deviceId = SoundEngine.fromHex("48532D414343");
        this.bands = new ChannelRange[]{new ChannelRange(16.0, 0)};
        init(ScopeController5.instance, 3, 16, null, 1000);
        getChannel(0).setActive(false);
        getChannel(1).setActive(false);
        getChannel(2).setActive(false);
        setParam(18.0, 11);
        setParam(16.0, 1);
        this.mainTask = new DelayedTask(5, new ProcessTask(this, 2), 50);
        // settings.modes needs at least bandLimit entries.
        for (int i = 0; i < this.bandLimit; i++) {
            setBand(i, this.settings.modes[i]);
        }
        applyRange(this.settings.defaultIndex);
        this.notifyEnabled = true;
        new WorkerThread(this, 0).start();
    }

    /**
     * Handles device callbacks by event code. Any positive length touches the data recorder. Event
     * 5 while stopping sets listener state 6 and stops the session log, and event 2 with data sets
     * two params. Other non-zero events are ignored, and event 0 carries a header that
     * reconfigures the device.
     */
    @Override
    public final void writeBytes(byte[] data, int event, int length) {
        if (length > 0) {
            this.dataRecorder.touch();
        }
        if (event != 0) {
            if (event != 2) {
                if (event == 5 && this.listener.isStopping()) {
                    this.listener.setState(6);
                    this.listener.sessionLog.stop();
                }
            } else if (data != null) {
                byte first = data[0];
                setParam(16.0, 0);
                setParam(12.0, 1);
            }
            return;
        }
        if (length < 1) {
            return;
        }
        // All four controls are cleared before parsing, so they stay null even when the header is
        // rejected.
        this.controls[0] = null;
        this.controls[1] = null;
        this.controls[2] = null;
        this.controls[3] = null;
        // A header that fails parsing, or a length under 16, sends size code 23 to the listener
        // and stops here.
        if (!this.deviceInfo.parseHeader(data) || data == null || length < 16) {
            this.listener.setSize(23);
            return;
        }
        // Header mode uses one band and nine ranges from 100 to 3200. 800, 1600 and 3200 each
        // appear twice: once with the extra 1, 1 arguments and once without.
        this.bands = new ChannelRange[]{new ChannelRange(4.0, 3)};
        setRanges(new ChannelRange[]{new ChannelRange(100.0, 10, 1, 1), new ChannelRange(200.0, 11, 1, 1),
                new ChannelRange(400.0, 12, 1, 1), new ChannelRange(800.0, 13, 1, 1), new ChannelRange(800.0, 13),
                new ChannelRange(1600.0, 14, 1, 1), new ChannelRange(1600.0, 14), new ChannelRange(3200.0, 15, 1, 1),
                new ChannelRange(3200.0, 15)}, 0.0, 5000.0);
        init(this.listener, 4, 16, data, length);
        getChannel(0).setActive(false);
        getChannel(1).setActive(false);
        getChannel(2).setActive(false);
        getChannel(3).setActive(false);
        // Layout 0 hides everything and sets bandLimit 0, 1 is three axes, and 2 is two X/Y
        // pairs. Layout 3 changes no labels, visibility or bandLimit.
        int layout = this.deviceInfo.lowNibble & 3;
        if (layout == 0) {
            getChannel(0).enabled = false;
            getChannel(1).enabled = false;
            getChannel(2).enabled = false;
            getChannel(3).enabled = false;
            this.bandLimit = 0;
        } else if (layout == 1) {
            getChannel(0).label = "CH-X";
            getChannel(1).label = "CH-Y";
            getChannel(2).label = "CH-Z";
            getChannel(0).enabled = true;
            getChannel(1).enabled = true;
            getChannel(2).enabled = true;
            getChannel(3).enabled = false;
            this.bandLimit = 3;
        } else if (layout == 2) {
            getChannel(0).label = "X1";
            getChannel(1).label = "Y1";
            getChannel(2).label = "X2";
            getChannel(3).label = "Y2";
            getChannel(0).enabled = true;
            getChannel(1).enabled = true;
            getChannel(2).enabled = true;
            getChannel(3).enabled = true;
            this.bandLimit = 4;
        }
        // Two slots labelled for getProvider; getBandValue(5) returns their size.
        this.channelLabels = new SlotTable(2, null);
        this.channelLabels.setSlotLabel(0, "L0");
        this.channelLabels.setSlotLabel(1, "L1");
        setParam(18.0, 11);
        setParam(12.0, 1);
        // High-resolution mode, which routes setRange through DeferredTask, is on only when the
        // header flags equal 1.
        this.highResMode = this.deviceInfo.flags == 1;
        // Bands are reapplied only up to the layout's bandLimit, so layout 0 reapplies none.
        for (int i = 0; i < this.bandLimit; i++) {
            setBand(i, this.settings.modes[i]);
        }
        applyRange(this.settings.defaultIndex);
        this.notifyEnabled = true;
        new WorkerThread(this, 1).start();
    }

    @Override
    public final void onFoundSPP(BluetoothSPP bluetoothSPP) {
    }

    @Override
    public final void onRecord(Bwt901ble bwt901ble) {
    }

    @Override
    public final void writeShorts(short[] data, int length) {
    }

    /**
     * The found connector always becomes currentDevice, even when a device of the same name is
     * already listed. Only a new name is added, subscribed to key updates and its own records, and
     * opened. An open failure is only printed.
     */
    @Override
    public final void onFoundBle(BluetoothBLE bluetoothBLE) {
        this.currentDevice = new Bwt901ble(bluetoothBLE);
        for (int i = 0; i < this.devices.size(); i++) {
            if (Objects.equals(this.devices.get(i).deviceModel.deviceName, this.currentDevice.deviceModel.deviceName)) {
                return;
            }
        }
        this.devices.add(this.currentDevice);
        Bwt901ble device = this.currentDevice;
        device.deviceModel.listenKeyUpdateObserverServer.observers.add(device);
        device.recordObservers.add(this);
        try {
            this.currentDevice.open();
        } catch (OpenDeviceException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Sends size code 23 to the global ScopeController5 when one exists.
     */
    @Override
    public final void onDisconnected() {
        ScopeController5 scopeController5 = ScopeController5.instance;
        if (scopeController5 != null) {
            scopeController5.setSize(23);
        }
    }

    /**
     * Returns null, because this device provides no DeviceTransport.
     */
    @Override
    public final DeviceTransport getSource() {
        return null;
    }

    @Override
    public final void release() {
        PeriodicTimer timer = this.dataRecorder;
        if (timer != null) {
            timer.stop();
        }
        WitBluetoothManager.instance.foundObserverable.observers.remove(this);
        super.release();
    }

    @Override
    public final SlotTable getProvider() {
        return this.channelLabels;
    }

    /**
     * Builds an HTML snippet. The sensor name comes from the high nibble only when the layout bits
     * are non-zero, and only nibbles 0 and 2 are named. It then adds Single, Dual or a not-found
     * warning (layout 3 adds none) and the firmware version as typeCode.subtype. Example: nibble
     * 0, layout 1, typeCode 2 and subtype 5 give "ADXL345 (Single)" and "FW version: 2.5".
     */
    @Override
    public final String getInfoText() {
        int layout = this.deviceInfo.lowNibble & 3;
        String text = "<span style=\"color:#00BFFF\">HS-ACCEL PRO</span><br/>Sensor: ";
        if (layout != 0) {
            int sensorType = this.deviceInfo.highNibble;
            if (sensorType == 0) {
                text = text.concat("ADXL345");
            } else if (sensorType == 2) {
                text = text.concat("S304");
            }
        }
        int mode = this.deviceInfo.lowNibble & 3;
        if (mode == 0) {
            text = text.concat("<span style=\"color:#fe4646\">not found - check the hardware</span>");
        } else if (mode == 1) {
            text = text.concat(" (Single)");
        } else if (mode == 2) {
            text = text.concat(" (Dual)");
        }
        return text + "<br/>FW version: " + this.deviceInfo.typeCode + "." + this.deviceInfo.subtype + "<br/>";
    }

    @Override
    public final double getBandValue(int index) {
        // channelLabels is null until writeBytes accepts a header.
        if (index == 5) {
            return this.channelLabels.size;
        }
        return super.getBandValue(index);
    }
}
