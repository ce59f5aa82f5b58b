/*
 * Brings up a USB scope device and answers channel and rate questions for the rest of the app. The
 * constructor binds the shared bulk transport to the protocol singleton. setUp gathers the shared
 * singletons and subscribes to events 5 and 7, and must run before initialize, which dereferences
 * acquisition, registers and clock. initialize checks a 1024-byte header, loads calibration,
 * queries device status, uploads firmware and starts acquisition. Channel checks read saved
 * defaults while stopped and live channel, decoder, digital and math state while running; the rate
 * helpers scale by the active-channel count.
 */
package com.mideto;

import android.content.Context;

import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Observable;
import java.util.Observer;

public final class DeviceController implements Observer {
    public CalibrationData2 acquisition;

    public volatile UsbBulkTransport settings;

    public final Context context;
    public int errorCount = 0;
    public final int channelCount = 4;
    public volatile boolean running = false;
    public ApiCallback clock;

    public ScopeController6 trigger;
    public SettingsSnapshot2 config;
    public ReadoutPainter registers;
    public ScopeHost rateSource;
    public DisplaySettings2 displaySettings;
    public static volatile DeviceController instance;

    public DeviceController(MainActivity mainActivity, UsbScopeDevice usbScopeDevice) {

        DeviceProtocol.getInstance();
        this.context = mainActivity;
        // Double-checked locking creates the shared transport at most once. A later controller
        // reuses the existing transport rather than wrapping its own usbScopeDevice.
        if (UsbBulkTransport.instance == null) {
            synchronized (UsbBulkTransport.class) {
                if (UsbBulkTransport.instance == null) {
                    UsbBulkTransport.instance = new UsbBulkTransport(usbScopeDevice);
                }
            }
        }
        this.settings = UsbBulkTransport.instance;
        // The protocol's port and this controller's settings field point at the same transport
        // object.
        DeviceProtocol.getInstance().port = this.settings;
    }


    /**
     * Non-analog indices are always false. An analog index counts as enabled when it is open, has
     * a decoder symbol, is accepted by the first device of digital session 9 or 10, or is
     * supported by the enabled math channel.
     */
    public static boolean isChannelEnabled(int i) {
        boolean isAnalogIndex = ChannelManager.isAnalogIndex(i);
        if (!isAnalogIndex) {
            return false;
        }
        if (ChannelManager.isChannelOpen(i) || DecoderRegistry.hasSymbol(i)) {
            return true;
        }
        for (DeviceSession deviceSession : new DeviceSession[]{ChannelManager.getDigitalChannel(9), ChannelManager.getDigitalChannel(10)}) {
            if (deviceSession.open && deviceSession.devices[0].accepts(i)) {
                return true;
            }
        }
        ScopeController mathChannel = ChannelManager.getMathChannel();
        return (mathChannel.enabled && mathChannel.supportsKey(i)) || false;
    }

    /**
     * Counts which of channels 0 to 3 are active. When an array is passed it gets a true or false
     * flag at each of those four indices, so it needs a length of at least 4; with null it only
     * counts.
     */
    public final int countEnabledChannels(boolean[] zArr) {
        int count = 0;
        for (int channel = 0; channel < 4; channel++) {
            if (isChannelActive(channel)) {
                if (zArr != null) {
                    zArr[channel] = true;
                }
                count++;
            } else if (zArr != null) {
                zArr[channel] = false;
            }
        }
        return count;
    }

    /**
     * Synchronized on this so two initializations cannot interleave. The order matters: header and
     * calibration first, then the status query whose result loadFpgaFirmware uses to pick the
     * firmware, then the start sequence, and only then setRunning.
     */
    public final void initialize() {
        synchronized (this) {
            this.errorCount = 0;
            EventBus.getInstance();
            SharedByteBuffer sharedBuffer = SharedByteBuffer.getInstance();

            DeviceProtocol protocol = DeviceProtocol.getInstance();
            ByteBuffer memory = sharedBuffer.memory;
            // Reads 1024 bytes from the device into the shared buffer. The put after clear needs a
            // buffer capacity of at least 1024, or it throws BufferOverflowException.
            byte[] bArr = new byte[1024];
            protocol.readSamples(bArr, 0, bArr.length);
            memory.clear();
            memory.put(bArr);
            memory.array();
            memory.limit();

            // The short at offset 0 must match NativeAudio.current() and the int at offset 2 must
            // match the fixed value; otherwise all 1024 bytes are zeroed with absolute puts.
            if (NativeAudio.current() != memory.getShort(0) || memory.getInt(2) != 538968616) {
                int index = 0;
                while (index < 1024) {
                    sharedBuffer.memory.put(index, (byte) 0);
                    index++;
                }
            }
            CalibrationData calibrationData = this.acquisition.data;

            // Defaults are loaded only when both calibration slots read non-zero; calibrate runs
            // in either case.
            if (calibrationData.readCalibration(1) != 0 && calibrationData.readCalibration(0) != 0) {
                calibrationData.initDefaults();
            }
            this.acquisition.calibrate();
            // This value is appended to "fpga_top" in loadFpgaFirmware to look up a matching raw
            // firmware resource.
            ApiCallback.maxRetries = sharedBuffer.readInt();
            ReadoutPainter readout = this.registers;

            ((WaveformBuffer) readout.chevronIcon).clear();
            ((ChunkedBufferWriter) readout.model).reset();
            DeviceProtocol statusProtocol = DeviceProtocol.getInstance();
            byte[] bArr2 = new byte[64];
            bArr2[2] = 0;
            bArr2[3] = 0;
            bArr2[1] = 0;
            statusProtocol.status = 0;
            // Vendor device-to-host control request 179 into a 64-byte buffer. Status is cleared
            // first so a failed transfer leaves 0.
            statusProtocol.port.controlTransfer(192, 179, 0, 0, 0, bArr2.length, bArr2);
            // Byte 4 forms the high byte and byte 5 the low byte. For example, bytes 0x01 and 0x07
            // give 0x107, whose low byte 7 later selects fpga_top7 when no numbered resource
            // exists.
            statusProtocol.status = (bArr2[4] << 8) | bArr2[5];
            loadFpgaFirmware();
            boolean isReady = DeviceProtocol.getInstance().isReady();

            // Both branches send the same start sequence; only the ready case waits 3000 ms before
            // it.
            if (isReady) {
                try {
                    Thread.sleep(3000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                this.running = false;
                DeviceProtocol startProtocol = DeviceProtocol.getInstance();
                startProtocol.sendPacket(null, 33694210, 0);
                startProtocol.sendCommandA(201);
                startProtocol.sendCommandA(5239200);
                try {
                    Thread.sleep(30L);
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                }
                startProtocol.sendCommandA(32002);
            } else {
                this.running = false;
                DeviceProtocol startProtocol = DeviceProtocol.getInstance();
                startProtocol.sendPacket(null, 33694210, 0);
                startProtocol.sendCommandA(201);
                startProtocol.sendCommandA(5239200);
                try {
                    Thread.sleep(30L);
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                }
                startProtocol.sendCommandA(32002);
            }
            // Starts acquisition and turns logging back on; loadFpgaFirmware switches it off while
            // uploading.
            this.setRunning(true);
            this.clock.logEnabled = true;
        }
    }

    /**
     * Must run before initialize. It points config at the shared defaults, creates the calibration
     * singleton once with double-checked locking, and caches the singletons used elsewhere. It
     * installs two channel holders on the readout painter and subscribes to events 5 and 7, which
     * update handles.
     */
    public final void setUp() {

        this.config = SharedDefaults.DEFAULTS;
        if (CalibrationData2.instance == null) {
            synchronized (CalibrationData2.class) {
                if (CalibrationData2.instance == null) {
                    CalibrationData2.instance = new CalibrationData2();
                }
            }
        }
        this.acquisition = CalibrationData2.instance;
        this.clock = ApiCallback.getInstance(this.context);
        WaveDataReceiver.getInstance();
        EventBus.getInstance();
        this.displaySettings = DisplaySettings2.getInstance();
        ChannelManager.getInstance();
        DecoderRegistry.getInstance();
        this.trigger = ScopeController6.getInstance();
        this.rateSource = ScopeHost.getInstance();
        MeasureService.ensureInstance();
        MathService.getInstance();
        this.registers = ReadoutPainter.getInstance();
        final DeviceController deviceController = this;
        this.registers.clipBounds = new ChannelHolder(deviceController);
        this.registers.textBounds = new ChannelHolder(deviceController);
        EventBus.subscribe(5, this);
        EventBus.subscribe(7, this);
    }

    /**
     * While stopped, the channel must be analog and enabled in the saved defaults; if no channel
     * session exists it is then treated as open. While running, a missing session means closed,
     * and otherwise the session's own isOpen decides.
     */
    public final boolean isChannelOpen(int i) {

        ScopeConnection2 session;
        boolean enabled = false;
        if (!this.displaySettings.running) {
            SettingsSnapshot2 snapshot = SharedDefaults.DEFAULTS;
            if (ChannelManager.isAnalogIndex(i)) {
                enabled = snapshot.channelEnabled[i];
            }
            if (!enabled) {
                return false;
            }
            session = ChannelManager.getChannel(i);
            if (session == null) {
                return enabled;
            }
        } else {
            session = ChannelManager.getChannel(i);
            if (session == null) {
                return false;
            }
        }
        return session.isOpen();
    }

    /**
     * While stopped, only the saved enabled flag of an analog index matters. While running, the
     * four channels are first counted with isChannelEnabled.
     */
    public final boolean isChannelActive(int i) {

        if (!this.displaySettings.running) {
            SettingsSnapshot2 snapshot = SharedDefaults.DEFAULTS;
            if (ChannelManager.isAnalogIndex(i)) {
                return snapshot.channelEnabled[i];
            }
            return false;
        }
        int enabledCount = 0;
        for (int channel = 0; channel < 4; channel++) {
            if (isChannelEnabled(channel)) {
                enabledCount++;
            }
        }
        // With two or more enabled channels every index, analog or not, is reported active. For
        // example, channels 0 and 2 enabled makes isChannelActive(7) true. The detailed checks
        // below apply only when at most one channel is enabled.
        if (enabledCount <= 1) {
            if (!ChannelManager.isAnalogIndex(i)) {
                return false;
            }
            // An analog channel that is open or decoded falls through to true. Otherwise it is
            // active only if a digital session or the math channel uses it.
            if (!ChannelManager.isChannelOpen(i) && !DecoderRegistry.hasSymbol(i)) {
                DeviceSession[] digitalSessions = {ChannelManager.getDigitalChannel(9), ChannelManager.getDigitalChannel(10)};
                boolean used = false;
                for (int index = 0; index < 2; index++) {
                    DeviceSession digitalSession = digitalSessions[index];
                    if (digitalSession.open && digitalSession.devices[0].accepts(i)) {
                        used = true;
                        break;
                    }
                }
                if (!used) {
                    ScopeController mathChannel = ChannelManager.getMathChannel();
                    if (mathChannel.enabled && mathChannel.supportsKey(i)) {
                        return true;
                    }
                }
                return used;
            }
        }
        return true;
    }

    public final boolean hasLowSpeedMode() {
        ScopeHost geometry = this.rateSource;
        // A display length below 12 counts as low-speed; setRunning uses this to reset the graph
        // offset on start.
        if (geometry.displayLength < 12) {
            return true;
        }
        return false;
    }

    public final boolean hasLowSpeedModeOnly() {
        return false;
    }

    /**
     * Clears the readout buffers, marks the protocol as needing initialization and disables
     * logging during the upload. It picks a raw resource, reads it whole and hands the byte count
     * to the protocol handshake. Finally it dispatches event 5 with the callback state, or event 6
     * when no stream was obtained.
     */
    public final void loadFpgaFirmware() {
        int resourceId;
        ((WaveformBuffer) this.registers.chevronIcon).clear();
        ((ChunkedBufferWriter) this.registers.model).reset();

        DeviceProtocol protocol = DeviceProtocol.getInstance();
        protocol.needsInit = true;
        ApiCallback callback = this.clock;
        callback.logEnabled = false;

        // The callback state is set to -1 during the upload and restored afterwards, so listeners
        // can tell an upload is in progress.
        int savedState = callback.state;
        int eventId;

        DeviceProtocol firmwareProtocol = DeviceProtocol.getInstance();
        boolean highSpeed = firmwareProtocol.isReady();
        Context appContext = (Context) callback.callbackTarget;
        // A device that is not ready always gets fpga_top. A ready device prefers "fpga_top" plus
        // maxRetries; getIdentifier returns 0 when no resource has that name.
        if (!highSpeed) {
            resourceId = R.raw.fpga_top;
        } else {
            int identifier = appContext.getResources().getIdentifier("fpga_top" + ApiCallback.maxRetries, "raw", appContext.getPackageName());
            if (identifier != 0) {
                resourceId = identifier;
            } else {
                // Only the low byte of status is compared. A value of 7 selects fpga_top7, and
                // anything else selects fpga_top6.
                byte b = (byte) (firmwareProtocol.status & 255);
                if (b != 7) {
                    resourceId = R.raw.fpga_top6;
                } else {
                    resourceId = R.raw.fpga_top7;
                }
            }
        }
        InputStream openRawResource = appContext.getResources().openRawResource(resourceId);
        if (openRawResource == null) {
            eventId = 6;
        } else {
            try {
                // The buffer is sized from available(), and handshake receives the count that read
                // actually returned.
                int available = openRawResource.available();
                byte[] bArr = new byte[available];
                int read = openRawResource.read(bArr);
                openRawResource.close();
                callback.state = -1;
                // Bit-reversed copy of every byte; the copy is not used further.
                byte[] reversed = new byte[available];
                for (int byteIndex = 0; byteIndex < available; byteIndex++) {
                    for (int bit = 0; bit < 8; bit++) {
                        reversed[byteIndex] |= ((bArr[byteIndex] >> bit) & 1) << (7 - bit);
                    }
                }
                DeviceProtocol uploadProtocol = DeviceProtocol.getInstance();
                uploadProtocol.handshake(read);
                ReadoutPainter readout = ReadoutPainter.getInstance();
                ((WaveformBuffer) readout.chevronIcon).clear();
                ((ChunkedBufferWriter) readout.model).reset();
                callback.state = savedState;
            } catch (IOException e) {
                // After an IOException the state stays -1, and logging is still re-enabled and
                // event 5 still dispatched carrying -1.
                e.printStackTrace();
            }
            callback.logEnabled = true;
            eventId = 5;
        }
        EventBus.dispatch(new EventBase(eventId, Integer.valueOf(callback.state)), false);
    }

    public final double computeTimeBase(double d) {
        // Divides the maximum cache size by d and then by 10. For example, a cache of 1,000,000
        // and d of 0.001 give 1e8.
        double rate = (FrameCache.getMaxCacheSize() / d) / 10;
        int countEnabledChannels = countEnabledChannels(null);
        // The cap depends on the active-channel count: 0 or 1 gives 1000, 2 gives 500, 3 or 4
        // gives 250, and any other count 1000. It is then multiplied by one million, so two
        // channels cap at 5e8.
        int maxRate = (countEnabledChannels == 1 || countEnabledChannels == 0) ? 1000 : countEnabledChannels != 2 ? (countEnabledChannels == 3 || countEnabledChannels == 4) ? 250 : 1000 : 500;
        double maxSamples = maxRate * 1000000;
        double result = rate > maxSamples ? maxSamples : rate;
        while (true) {
            double ratio = maxSamples / result;
            if (ratio - 0.0d <= 0.1d) {
                return result;
            }
            result /= 2.0d;
        }
    }

    /**
     * While running, the sample rate is the maximum cache size divided by computeTimeBase times
     * ten times the current scale. While stopped, config.triggerMode is divided by
     * config.measuredFrequency times the same scale product.
     */
    public final double computeSampleRate() {
        double computeTimeBase;
        if (this.displaySettings.running) {
            if (this.displaySettings.running) {
                ScopeHost graph = this.rateSource;
                computeTimeBase = computeTimeBase(graph.getScale(graph.displayLength));
            } else {
                computeTimeBase = this.config.measuredFrequency;
            }
            ScopeHost graph2 = this.rateSource;
            return FrameCache.getMaxCacheSize() / (computeTimeBase * (graph2.getScale(graph2.displayLength) * 10));
        }
        double d = this.config.triggerMode;
        double d2 = this.config.measuredFrequency;
        ScopeHost graph3 = this.rateSource;
        return d / (d2 * (graph3.getScale(graph3.displayLength) * 10));
    }

    /**
     * Stops the worker when bit 0 of the default flags is set, then stores the running flag. An
     * active display handler is reset, with sources 1 and 9 disabled, before the write, the mask
     * of 31 and enabling 1 and 2. Those steps happen whether starting or stopping.
     */
    public final void setRunning(boolean z) {
        if ((Defaults.DEFAULT.flags & 1) != 0) {
            MainObserver.stopWorker();
        }
        DisplaySettings2 display = this.displaySettings;
        display.running = z;
        DisplayHandler handler = display.handler;
        if (handler.state.active) {
            handler.reset();
            handler.disable(1);
            handler.disable(9);
        }
        handler.write(268435456, 0);
        handler.setMask(31);
        handler.enable(1);
        handler.enable(2);
        // Only when starting in low-speed mode is the graph offset reset to 0 and event 10 posted.
        if (z && hasLowSpeedMode()) {
            ScopeHost graph = this.rateSource;
            ScopeController6.getInstance();
            graph.setOffset(0, 0L);
            EventBus.postEvent(10);
        }
    }

    /**
     * Only events 5 and 7 do anything. Event 5 restarts acquisition if it is already running.
     * Event 7 must carry an Integer channel index, or the cast fails; for an existing analog
     * channel it sets symmetric value limits from the channel's range index.
     */
    @Override
    public final void update(Observable observable, Object obj) {

        EventBase event = (EventBase) obj;
        int id = event.eventId;
        if (id != 5) {
            if (id == 7) {
                int intValue = ((Integer) event.data).intValue();
                if (ChannelManager.isAnalogIndex(intValue)) {
                    ScopeController4 channel = ChannelManager.getAnalogChannel(intValue);
                    if (channel == null) {
                        return;
                    }
                    int range;
                    // Indices 0 to 8 map 50000 down to 125, and 9 to 13 map 2400 down to 120. Any
                    // other index, including negatives, maps to 60.
                    switch (channel.buffer.rangeIndex) {
                        case 0:
                            range = 50000;
                            break;
                        case 1:
                            range = 25000;
                            break;
                        case 2:
                            range = 12500;
                            break;
                        case 3:
                            range = 5000;
                            break;
                        case 4:
                            range = 2500;
                            break;
                        case 5:
                            range = 1250;
                            break;
                        case 6:
                            range = 500;
                            break;
                        case 7:
                            range = 250;
                            break;
                        case 8:
                            range = 125;
                            break;
                        case 9:
                            range = 2400;
                            break;
                        case 10:
                            range = 1200;
                            break;
                        case 11:
                            range = 600;
                            break;
                        case 12:
                            range = 240;
                            break;
                        case 13:
                            range = 120;
                            break;
                        default:
                            range = 60;
                            break;
                    }
                    // The limit is 5.5 times the range, rounded up. For example, index 3 gives
                    // 5000, a limit of 27500, and bounds of -27500 to 27500; index 9 gives 13200.
                    double limit = Math.ceil(55.0d * range / 10.0d + 0.0d);
                    channel.minValue = -limit;
                    channel.maxValue = limit;
                    return;
                }
                return;
            }
            return;
        }
        if (this.displaySettings.running) {
            setRunning(true);
        }
    }
}
