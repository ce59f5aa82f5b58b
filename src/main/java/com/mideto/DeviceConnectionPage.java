/*
 * Connects one Bluetooth accelerometer to the scope engine it extends and feeds its three
 * acceleration axes into a ring buffer. The constructor registers the page as a found-device
 * observer, then wraps the scanner's target device in a connector chosen by its Bluetooth type and
 * announces it. onFoundBle opens the first device of each name and sets up channels, ranges and
 * the background task. onRecord runs for each device record: it refreshes the battery every 5
 * seconds, decodes the firmware once, and writes a sample while recording is true. canStart,
 * setRange, applyRange and onStop toggle recording, and release unregisters the page and device
 * from three observer lists and clears all state.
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
import com.wit.witsdk.modular.sensor.modular.processor.roles.BWT901BLE5_0DataProcessor;
import com.wit.witsdk.utils.BitConvert;
import com.wit.witsdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public class DeviceConnectionPage extends SoundEngine
        implements IBluetoothFoundObserver, IBwt901bleRecordObserver, CustomBluetoothBLE.BLEStatusListenerInterface {
    /**
     * Devices accepted by onFoundBle, at most one per device name; release clears it.
     */
    public final ArrayList<Bwt901ble> devices = new ArrayList<>();
    /**
     * Set by applyRange from the chosen range's frequency: 500 gives 20, 1000 gives 30, 2000 gives
     * 70, and any other value gives 10.
     */
    public volatile int scale;
    public volatile int sampleCount;
    public volatile SincInterpolator prefs;
    public DoubleRingBuffer buffer;
    public volatile int lastIndex;
    public volatile float[][] samples;
    /**
     * Time in milliseconds of the last battery refresh; starting at 0 makes the first onRecord
     * refresh at once.
     */
    public long lastUpdateTime;
    /**
     * Battery text such as "45%"; it is empty until a level is read, and again after release.
     */
    public String battery;
    public Bwt901ble device = null;
    public String firmwareVersion;
    public String deviceName;
    /**
     * Gates the sample writes in onRecord. canStart and applyRange set it; setRange (while
     * stopping), onStop and release clear it.
     */
    public volatile boolean recording;
    public volatile int status = 0;
    public volatile double samplePeriod;

    public DeviceConnectionPage() {
        modelCode = 792834327;
        externalDevice = false;
        maxLevel = 2;
        samplePeriod = 1;
        autoMode = false;
        hardwareTrigger = false;
        samples = new float[3][150];
        sampleCount = 5;
        lastUpdateTime = 0;
        battery = "";
        deviceName = "";
        firmwareVersion = "";
        // canStart puts back the same -1 when a run starts.
        lastIndex = -1;
        // Ring buffer that onRecord fills three doubles at a time, one per axis.
        buffer = new DoubleRingBuffer(50, 3);
        prefs = SincInterpolator.getInstance();
        recording = false;
        // Registered before the device is announced below, so this page is among the observers
        // that receive it.
        WitBluetoothManager.instance.foundObserverable.observers.add(this);

        BluetoothDevice dev = BluetoothScanner.getInstance().targetDevice;
        int discoveryState = BluetoothScanner.getInstance().discoveryState;
        int type = 0;

        // type stays 0 when getType throws, which matches none of the three branches below, so no
        // connector is created.
        try {
            type = dev.getType();
        } catch (Exception ignore) {
            // Ismeretlen típus
        }

        // Eszköz mentése
        if(WitBluetoothManager.cache.containsKey(dev.getAddress()))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                WitBluetoothManager.cache.replace(dev.getAddress(), discoveryState);
            else
                WitBluetoothManager.cache.put(dev.getAddress(), discoveryState);
        else
            WitBluetoothManager.cache.put(dev.getAddress(), discoveryState);

        // Classic devices get a serial-port connector that is handed straight to each found
        // observer through onFoundSPP; this page's own onFoundSPP does nothing.
        if (type == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
            BluetoothSPP mybt = new BluetoothSPP(dev.getAddress(), dev.getName());
            // An entry already stored for this address is kept, but the newly built mybt is still
            // the one announced.
            if (!WitBluetoothManager.instance.devicesByMac.containsKey(dev.getAddress()))
                WitBluetoothManager.instance.devicesByMac.put(dev.getAddress(), mybt);
            ArrayList observers = WitBluetoothManager.instance.foundObserverable.observers;
            for (int i = 0; i < observers.size(); i++)
                ((IBluetoothFoundObserver) observers.get(i)).onFoundSPP(mybt);
        } else if (type == BluetoothDevice.DEVICE_TYPE_LE) {
            // LE devices get a BLE connector with this page passed as its status listener.
            BluetoothBLE bluetoothId = new BluetoothBLE(MainActivity.getInstance(), dev.getAddress(), dev.getName(), this);
            // The three UUIDs are static on CustomBluetoothBLE, so all connectors share them and
            // the last branch taken decides their values; here they are set before the device is
            // announced.
            CustomBluetoothBLE.serviceUuid = UUID.fromString("0000ffe5-0000-1000-8000-00805f9a34fb");
            CustomBluetoothBLE.writeUuid = UUID.fromString("0000ffe9-0000-1000-8000-00805f9a34fb");
            CustomBluetoothBLE.notifyUuid = UUID.fromString("0000ffe4-0000-1000-8000-00805f9a34fb");
            if (!WitBluetoothManager.instance.devicesById.containsKey(dev.getAddress()))
                WitBluetoothManager.instance.devicesById.put(dev.getAddress(), bluetoothId);
            WitBluetoothManager.instance.notifyBluetoothFound(bluetoothId);
        } else if (type == BluetoothDevice.DEVICE_TYPE_DUAL) {
            // Dual-mode devices get both a BLE connector with their own UUID set and a serial-port
            // connector.
            BluetoothBLE bluetoothId = new BluetoothBLE(MainActivity.getInstance(), dev.getAddress(), dev.getName(), this);
            CustomBluetoothBLE.serviceUuid = UUID.fromString("49535343-fe7d-4ae5-8fa9-9fafd205e455");
            CustomBluetoothBLE.writeUuid = UUID.fromString("49535343-8841-43f4-a8d4-ecbe34729bb3");
            CustomBluetoothBLE.notifyUuid = UUID.fromString("49535343-1e4d-4bd9-ba61-23c647249616");
            BluetoothSPP bluetoothClassic = new BluetoothSPP(dev.getAddress(), dev.getName());
            if (!WitBluetoothManager.instance.devicesByMac.containsKey(dev.getAddress()))
                WitBluetoothManager.instance.devicesByMac.put(dev.getAddress(), bluetoothClassic);
            // Here the BLE connector is announced before it is stored in devicesById, the reverse
            // of the LE branch.
            WitBluetoothManager.instance.notifyBluetoothFound(bluetoothId);
            if (!WitBluetoothManager.instance.devicesById.containsKey(dev.getAddress()))
                WitBluetoothManager.instance.devicesById.put(dev.getAddress(), bluetoothId);
            // The serial-port connector is then passed to each found observer, as in the classic
            // branch.
            ArrayList observers = WitBluetoothManager.instance.foundObserverable.observers;
            for (int i = 0; i < observers.size(); i++)
                ((IBluetoothFoundObserver) observers.get(i)).onFoundSPP(bluetoothClassic);
        }
    }

    /**
     * Clamps i into the range table, picks scale from the range's frequency, sends the range's
     * weight to the device, and applies index i through the base setRange. It then waits 500 ms
     * and turns recording on only if the listener reports it is stopping. Example: with three
     * ranges, i = 7 becomes 2 and i = -1 becomes 0.
     */
    public static void applyRange(DeviceConnectionPage page, int i) {
        if(i < 0)
            i = 0;

        if(i >= page.getRanges().length)
            i = page.getRanges().length - 1;

        final int range = page.getRanges()[i].weight;
        final double freq = page.getRanges()[i].frequency;

        page.scale = 10;
        if(freq == 500.0) page.scale = 20;
        if(freq == 1000.0) page.scale = 30;
        if(freq == 2000.0) page.scale = 70;

        // The weight is sent with code 3 as a single byte, so a weight of 200 would be cast to
        // -56.
        page.device.sendUnlockAndValue(3, (byte) range);
        page.superSetRange(i);

        // An interrupt during the pause is handed to ErrorUtils.throwRuntime, and the method
        // returns without touching recording.
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            ErrorUtils.throwRuntime(e);
            return;
        }

        if(!page.listener.isStopping())
            return;

        page.recording = true;
    }

    /**
     * A device counts as known only when its name is non-empty and starts with one of the prefixes
     * in WitBluetoothManager.namePrefixes. A null device or a null name gives false.
     */
    public static boolean isSupported(BluetoothDevice device) {
        if (device == null)
            return false;

        String name = device.getName();

        if (name == null || name.isEmpty())
            return false;

        for (int i = 0; i < WitBluetoothManager.namePrefixes.size(); i++) {
            List<?> prefixes = WitBluetoothManager.namePrefixes;
            // indexOf == 0 means the name begins with the prefix. For example, a name equal to a
            // prefix matches, while one that contains it only later does not.
            if (name.indexOf((String) prefixes.get(i)) == 0)
                return true;
        }

        return false;
    }

    @Override
    public final void setRange(int range) {
        // Sampling pauses while the listener is stopping. The actual range change runs later as a
        // DeferredTask on the task queue, with 15 as its second argument.
        if(listener.isStopping())
            recording = false;
        taskQueue.post(new DeferredTask(range, 15, this));
    }

    @Override
    public final boolean canStart() {
        // Resets the counters and buffer so a new run starts empty, then schedules mainTask, which
        // onFoundBle creates. It always reports that starting is allowed.
        sampleCount = 0;
        lastIndex = -1;
        recording = true;
        buffer.reset();
        taskQueue.schedule(mainTask);
        return true;
    }

    @Override
    public final void onStop() {
        recording = false;
    }

    @Override
    public final void onConnected() {
        // unused
    }

    @Override
    public final void onFoundSPP(BluetoothSPP spp) {
        // unused
    }

    // Refreshes battery and firmware info and stores an acceleration sample while recording
    @Override
    public final void onRecord(Bwt901ble device) {
        // The battery is refreshed at most once every 5000 ms. lastUpdateTime is stamped first, so
        // an empty reading still waits for the next window.
        if (System.currentTimeMillis() - lastUpdateTime > 5000L) {
            lastUpdateTime = System.currentTimeMillis();
            String sBattery = "";
            String sValue = device.deviceModel.getDeviceData("64");
            if (!StringUtils.isEmpty(sValue)) {
                // The stored value is in hundredths of a volt: 370 becomes 3.70 V. Readings above
                // 5.5 V use the first table and others use the second; 3.70 V sits beside 15 in
                // the second table, and (int) truncates the result before "%" is appended.
                int iValue = Integer.parseInt(sValue);
                float voltage = (float) (iValue / 100.0);
                float cap = voltage > 5.5f ? BWT901BLE5_0DataProcessor.interpolate(voltage,
                        new float[]{6.5f, 6.8f, 7.35f, 7.75f, 8.5f, 8.8f},
                        new float[]{0, 10, 30, 60, 90, 100}):
                        BWT901BLE5_0DataProcessor.interpolate(voltage,
                                new float[]{3.4f,3.5f,3.68f,3.70f,3.73f,3.77f,3.79f,3.82f,3.87f,3.93f,3.96f, 3.99f},
                                new float[]{0, 5, 10, 15, 20, 30, 40, 50, 60, 75, 90, 100});
                sBattery = Helpers.appendInt(new StringBuilder(), (int)cap, "%");
            }
            // An empty reading clears the shown battery text.
            battery = sBattery;
        }

        // Firmware is decoded only while firmwareVersion is empty. If either half is missing, it
        // stays empty and is retried on the next record, and deviceName is re-read each time.
        if (firmwareVersion.isEmpty()) {
            deviceName = device.deviceModel.deviceName;
            String firmware = "";
            String sFirmwareVersionH = device.deviceModel.getDeviceData("2E");
            String sFirmwareVersionL = device.deviceModel.getDeviceData("2F");

            if (!StringUtils.isEmpty(sFirmwareVersionH) && !StringUtils.isEmpty(sFirmwareVersionL)) {
                short ihVersion = Short.parseShort(sFirmwareVersionH);
                short ilVersion = Short.parseShort(sFirmwareVersionL);

                // The low version word comes first, then the high one; the four bytes are packed
                // with bytes[0] as the most significant byte.
                byte[] bytVersion = {BitConvert.shortToBytes(ilVersion)[0], BitConvert.shortToBytes(ilVersion)[1],
                        BitConvert.shortToBytes(ihVersion)[0], BitConvert.shortToBytes(ihVersion)[1]};

                byte[] bytes = new byte[4];
                for (int i = 0; i < 4; i++) {
                    bytes[i] = bytVersion[i];
                }

                int accum = 0;
                accum = accum | (bytes[0] & 0xff) << 24;
                accum = accum | (bytes[1] & 0xff) << 16;
                accum = accum | (bytes[2] & 0xff) << 8;
                accum = accum | (bytes[3] & 0xff) << 0;

                // The 32-bit value as a binary string, padded with padLeft to 32 characters so the
                // fixed substrings below line up.
                String number = Integer.toBinaryString(accum);
                number = StringUtils.padLeft(32, number);
                String accum_day;
                String year = "";
                // A leading 1 selects the three-part form: bits 2-17, 19-23 and 25-31 are read as
                // binary numbers and joined by dots, and bits 1, 18 and 24 are skipped. For
                // example, fields 3, 12 and 7 give "3.12.7".
                if (number.substring(0, 1).equals("1"))
                    year = Helpers.newBuilderTexts(
                                    Helpers.newBuilderTexts(Integer.parseInt(number.substring(2, 18), 2) + "", ".")
                                            .append(Integer.parseInt(number.substring(19, 24), 2))
                                            .toString(), ".")
                            .append(Integer.parseInt(number.substring(25), 2))
                            .toString();
                else {
                    // Otherwise only the high word is used, read as an unsigned 16-bit number and
                    // shown in decimal; for example, bytes 0x01 then 0x02 give "258".
                    byte[] bytVersion2 = {0, 0, BitConvert.shortToBytes(ihVersion)[0], BitConvert.shortToBytes(ihVersion)[1]};
                    byte[] bytes2 = new byte[4];
                    for (int j = 0; j < 4; j++)
                        bytes2[j] = bytVersion2[j];

                    accum = 0;
                    accum = accum | (bytes2[0] & 0xff) << 24;
                    accum = accum | (bytes2[1] & 0xff) << 16;
                    accum = accum | (bytes2[2] & 0xff) << 8;
                    accum = accum | (bytes2[3] & 0xff) << 0;
                    accum_day = accum + "";
                    year = accum_day;
                }

                firmware = year;
            }

            firmwareVersion = firmware;
        }

        if (recording) {
            final String valueX = device.deviceModel.getDeviceData("61_0");
            final String valueY = device.deviceModel.getDeviceData("61_1");
            final String valueZ = device.deviceModel.getDeviceData("61_2");

            // The three axes are read from keys 61_0, 61_1 and 61_2, and a sample is written only
            // when all three exist.
            if (valueX != null && valueY != null && valueZ != null) {
                // getWriteBuffer can return null, in which case the sample is dropped; markReady
                // is called only after all three values are written.
                double[] arr = buffer.getWriteBuffer();
                if (arr != null) {
                    arr[0] = Double.parseDouble(valueX);
                    arr[1] = Double.parseDouble(valueY);
                    arr[2] = Double.parseDouble(valueZ);
                    buffer.markReady();
                }
            }
        }
    }

    @Override
    public final void onFoundBle(BluetoothBLE bluetoothBLE) {
        // device is assigned only after the duplicate check, so a repeated name keeps the
        // current device, and it is not opened or configured again.
        Bwt901ble found = new Bwt901ble(bluetoothBLE);
        int count = devices.size();
        for (int i = 0; i < count; i++) {
            if (Objects.equals(devices.get(i).deviceModel.deviceName, found.deviceModel.deviceName))
                return;
        }

        device = found;
        devices.add(device);
        // The device observes its own model's key updates, and this page joins its record
        // observers so its records reach onRecord.
        device.deviceModel.listenKeyUpdateObserverServer.observers.add(device);
        device.recordObservers.add(this);

        try {
            // An open failure is only printed, and the setup below still runs.
            device.open();
        } catch (OpenDeviceException ode) {
            ode.printStackTrace();
        }

        selectRange(new ChannelRange[]{
                new ChannelRange(500.0, 8,1,1),
                new ChannelRange(1000.0, 9,1,1),
                new ChannelRange(2000.0, 11,1,1)},
                5.0, 20.0);
        deviceId = hexToString("574954");
        bands = new ChannelRange[]{ new ChannelRange(16.0, 0) };
        // Sets up 3 channels and 16 for the next argument, then calls applyBand and setRange with
        // the stored range. notifyEnabled is set only after setup is complete.
        init(ScopeController5.instance, 3, 16, null, 1000);
        // All three channels are set to non-inverted.
        getChannel(0).setInverted(false);
        getChannel(1).setInverted(false);
        getChannel(2).setInverted(false);
        setParam(18.0, 11);
        setParam(16.0, 1);
        // This is the task canStart schedules; it does not exist until a device has been found.
        mainTask = new DelayedTask(5, new BackgroundTask2(this, 1), 50);
        device.sendUnlockAndValue(31, 0);
        device.sendUnlockAndValue(33, 3);
        applyBand(0, 0, false);
        setRange(settings.defaultIndex);
        notifyEnabled = true;
        new TaskThread(this, 13).start();
    }

    @Override
    public final void onDisconnected() {
        // Sets the controller size to 23 when a ScopeController5 instance exists; nothing else is
        // reset on disconnect.
        ScopeController5 dh = ScopeController5.instance;
        if (dh != null)
            dh.setSize(23);
    }

    @Override
    public final void release() {
        // remove observers
        Bwt901ble bwt901ble = device;
        // Unregisters in three steps: the device from its model's key-update observers, this page
        // from the device's record observers, and this page from the found observers. Each removal
        // is skipped when its list is empty.
        ArrayList bwt901bleRecordObservers = bwt901ble.recordObservers;
        ArrayList devices = bwt901ble.deviceModel.listenKeyUpdateObserverServer.observers;

        if (!devices.isEmpty())
            bwt901ble.deviceModel.listenKeyUpdateObserverServer.observers.remove(bwt901ble);
        if (!bwt901bleRecordObservers.isEmpty())
            bwt901bleRecordObservers.remove(this);
        bwt901bleRecordObservers = WitBluetoothManager.instance.foundObserverable.observers;
        if (!bwt901bleRecordObservers.isEmpty())
            bwt901bleRecordObservers.remove(this);
        // The device is closed, the buffer is dropped and all device text is reset, so getInfoText
        // shows empty fields until a new device reports.
        device.deviceModel.closeDevice();
        this.devices.clear();
        device = null;
        buffer.reset();
        buffer = null;
        recording = false;
        deviceName = "";
        firmwareVersion = "";
        battery = "";
        super.release();
    }

    @Override
    public final String getInfoText() {
        // A null battery is replaced with N/A, while an empty one is shown as is.
        if (battery == null)
            battery = "N/A";
        // Builds an HTML fragment with the device name, firmware version and battery on separate
        // lines.
        return Helpers.newBuilderTexts(
                        Helpers.appendTexts(
                                Helpers.newBuilderTexts(
                                        Helpers.appendTexts(
                                                new StringBuilder("<span style=\"color:#00BFFF\">WIT Accelerometer</span>" +
                                                        "<br/>Device: "),
                                                deviceName, "<br/>"),
                                        "Version: "),
                                firmwareVersion, "<br/>"),
                        "Battery: ")
                .append(battery)
                .toString();
    }

    // Lets the static applyRange reach the base implementation
    private void superSetRange(int i) {
        super.setRange(i);
    }
}
