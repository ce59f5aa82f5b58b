/*
 * Drives an external oscilloscope over a DeviceTransport, which is USB or a wrapper around the
 * listener's transport depending on connectionType. Setting changes are posted to taskQueue, and
 * the static handle methods apply them: pause a running acquisition, call the base setter through
 * a private wrapper, rebuild masks and the config word in sampleRate, then resume.
 * pauseAcquisition leaves deviceState 6; stopAcquisition sends command 4 and sets state 7, the
 * only state in which readSamples pulls bulk data and reschedules itself. readBuffer carries the
 * ready, status and linkState values that waitForIdle polls.
 */
package com.mideto;

import android.hardware.usb.UsbDeviceConnection;

public class ScopeDevice extends SoundEngine implements SampleSink, ByteFrameListener {

    /**
     * Shared with dataDecoder; holds the read size, battery level and the ready, status and
     * linkState values waitForIdle checks. It is set to null on release.
     */
    public DecoderSettings readBuffer;
    /**
     * A UsbTransport or a ScopeConnection, chosen once in the constructor; readSamples and
     * pauseAcquisition cast it to UsbTransport.
     */
    public volatile DeviceTransport transport;
    public final SchedulerHolder dataListener;
    public final AudioFrameDecoder dataDecoder;
    public final TimebaseControl timeBase;
    /**
     * The DeviceState passed to the constructor; holds connectionType, statusCode, the channel
     * masks, the clamped value and the config word sent to the device.
     */
    public final DeviceState sampleRate;
    /**
     * Active channels packed to the front in channel order by updateChannels; slots after the last
     * active one keep their earlier contents.
     */
    public final ChannelState[] channelList;
    /**
     * 6 after pauseAcquisition and 7 after stopAcquisition; readSamples reads only in state 7.
     */
    public volatile int deviceState;
    public final OptionsPanel deviceInfo;
    public final java.util.ArrayList listeners = new java.util.ArrayList();

    public volatile int pendingOps = 0;
    /**
     * zeroOffset holds the byte count of the last read, or -1 when no USB connection exists.
     */
    public volatile int scaleFactor, zeroOffset, frameOffset;
    public volatile boolean useMath, activeFlag;

    public ScopeDevice(ScopeController5 clientListener, DeviceState settings) {
        this.notifyEnabled = false;
        this.deviceType = 290845875;
        this.sampleRate = settings;

        this.listener = clientListener;

        this.readBuffer = new DecoderSettings(this);
        this.enabled = true;
        this.maxLevel = 8;
        this.scaleFactor = 1000;
        this.useMath = true;
        this.activeFlag = false;
        this.channelList = new ChannelState[4];
        this.deviceInfo = new OptionsPanel(this);
        // The three tasks wrap StreamWorkerTask kinds 4, 5 and 6; canStart later replaces mainTask
        // with kind 2 or 3.
        this.mainTask = new DelayedTask(5, new StreamWorkerTask(this, 4), 0);
        this.pollTask = new DelayedTask(3, new StreamWorkerTask(this, 5), 0);
        this.extraTask = new DelayedTask(4, new StreamWorkerTask(this, 6), 0);

        // connectionType 0 opens USB on the listener transport's device; any other value wraps the
        // listener's transport itself.
        if (0 == settings.connectionType) {
            this.transport = new UsbTransport(clientListener.transport.device);
        } else {
            this.transport = new ScopeConnection(clientListener.transport);
        }

        this.transport.setListener(new ApiCallback2(this, 11));

        // timeBase is consulted first by setParam and getBandValue.
        this.timeBase = new TimebaseControl(this.transport, 288000000);
        this.dataListener = new SchedulerHolder(this);
        this.dataDecoder = new AudioFrameDecoder();
        this.dataDecoder.settings = this.readBuffer;
    }

    /**
     * When msgType is 0, applies range waveModeChoice; any other message type only forwards code
     * 200 to the listener.
     */
    public static void handleSample(ScopeDevice self, int waveModeChoice, byte msgType) {
        if (0 == msgType) {
            self.superSetRange(waveModeChoice);
            // A step of 0 leaves the current blockSize in place.
            if (0 != self.getRanges()[waveModeChoice].step) {
                self.blockSize = self.getRanges()[waveModeChoice].step;
            }
            // Frequency picks the parameter: 250000 gives 9, 50000 gives 10 and 8000 gives 11;
            // exactly 200000 or 12000 falls to the lower tier.
            if (self.getRanges()[waveModeChoice].frequency > 200000) {
                self.setParam(9.0d, 1);
            } else if (self.getRanges()[waveModeChoice].frequency > 12000) {
                self.setParam(10.0d, 1);
            } else {
                self.setParam(11.0d, 1);
            }
            DelayedTask mainTask = self.mainTask;
            if (0 == self.getCurrentRange().flag) {
                mainTask.attempts = 15000;
            } else {
                mainTask.attempts = 0;
            }
            // Outside TriggerController state 0, the filter is reset through the base setter and
            // the new config word goes out at once with command 3 instead of being queued.
            if (!TriggerController.isState(0)) {
                self.superSetFilter(0);
                self.sampleRate.buildConfigWord();
                self.scheduleRead(false);
            }
            return;
        }
        self.listener.setSize(200);
    }

    /**
     * Pauses a running acquisition before the gain changes, then rebuilds masks and resends the
     * channel list, and only then resumes streaming.
     */
    public static void handleChannel(ScopeDevice self, int sampleRateChoice, int samplesPerAudioBlock) {
        if (self.listener.isStopping()) {
            self.pauseAcquisition();
        }
        self.superSetChannelGain(sampleRateChoice, samplesPerAudioBlock);
        self.sampleRate.buildChannelMasks(self.channels);
        self.updateChannels();
        if (self.listener.isStopping()) {
            self.stopAcquisition();
        }
    }

    public static void handleSetup(ScopeDevice self, int waveModeChoice, int sampleRateChoice) {
        self.applyBand(waveModeChoice, sampleRateChoice, true);
        // A band value 10 of 0 stops the listener's acquisition outright; otherwise a running
        // acquisition is paused here and resumed at the end.
        if (self.getBandValue(10) == 0.0d) {
            self.listener.stopAcquisition();
        } else if (self.listener.isStopping()) {
            self.pauseAcquisition();
        }
        self.sampleRate.buildChannelMasks(self.channels);
        self.updateChannels();
        TimebaseTable.applyTimebase(self, self.notifyEnabled);
        if (!TriggerController.isState(0)) {
            self.superSetFilter(0);
            self.sampleRate.buildConfigWord();
            self.scheduleRead(false);
        }
        if (self.listener.isStopping()) {
            self.stopAcquisition();
        }
    }

    /**
     * Refreshes each channel's scale, reapplies saved gains and modes through the base setters,
     * queues StreamWorkerTask kind 0, sets rangeIndex to the saved default and applies the
     * timebase. Pending tasks run through runPending before waitForIdle, with three retries,
     * decides the result.
     */
    public static boolean startAcquisition(ScopeDevice self) {
        for (int ch = 0; ch < self.listener.getChannelCount(); ch++) {
            ChannelState channel = self.listener.getChannel(ch);
            if (null != channel) {
                channel.updateScale();
            }
        }
        for (int i = 0; i < self.getBandValue(8); i++) {
            self.superSetChannelGain(i, self.settings.maxIndices[i]);
            self.applyBand(i, self.settings.modes[i], true);
        }
        self.sampleRate.buildChannelMasks(self.channels);
        self.taskQueue.post(new StreamWorkerTask(self, 0));
        self.rangeIndex = self.settings.defaultIndex;
        TimebaseTable.applyTimebase(self, true);

        if (null != self.taskQueue) {
            self.taskQueue.runPending();
        }
        return self.waitForIdle(3);
    }

    @Override
    public final void prepare() {
        // The constructor only creates the transport; opening it happens here.
        this.transport.open();
    }

    @Override
    public final synchronized void release() {
        // Does nothing while notifyEnabled is false, which is how the constructor leaves it;
        // clearing it at the end makes a second call a no-op.
        if (this.notifyEnabled) {
            this.transport.sendSimple((char) 5);
            this.transport.disconnect();
            SchedulerHolder schedulerHolder = this.dataListener;
            if (null != schedulerHolder) {
                schedulerHolder.stop();
            }
            DecoderSettings decoderSettings = this.readBuffer;
            // Clearing link state and owner and dropping readBuffer makes waitForIdle return false
            // from then on.
            decoderSettings.linkState = 0;
            decoderSettings.owner = null;
            this.readBuffer = null;
            super.release();
            this.notifyEnabled = false;
        }
    }

    @Override
    public final void resetSettings() {
        // The same zero array is passed for all three primary tables; every scale becomes 1 before
        // the values are sent to the device.
        double[][] zeros = new double[][]{
                {0.0d, 0.0d, 0.0d, 0.0d, 0.0d},
                {0.0d, 0.0d, 0.0d, 0.0d, 0.0d},
                {0.0d, 0.0d, 0.0d, 0.0d, 0.0d},
                {0.0d, 0.0d, 0.0d, 0.0d, 0.0d}};
        this.settings.setPrimaryValues(zeros, zeros, zeros);
        this.settings.setScales(new double[][]{
                        {1.0d, 1.0d, 1.0d, 1.0d, 1.0d},
                        {1.0d, 1.0d, 1.0d, 1.0d, 1.0d},
                        {1.0d, 1.0d, 1.0d, 1.0d, 1.0d},
                        {1.0d, 1.0d, 1.0d, 1.0d, 1.0d}});
        sendCalibration();
    }

    @Override
    public final void setChannelGain(int channel, int i) {
        // A gain index outside bands is ignored. Valid calls are queued as action 0; setBand and
        // setControl use actions 1 and 2.
        if (i >= 0 && i < this.bands.length) {
            this.taskQueue.post(new ConnectionActionRunnable(this, channel, i, 0));
        }
    }

    @Override
    public final void setBand(int sampleRateIndex, int forceSync) {
        this.taskQueue.post(new ConnectionActionRunnable(this, sampleRateIndex, forceSync, 1));
    }

    @Override
    public final void setControl(int controlId, int value) {
        // Setting a control to its current value does nothing; a change stops a running
        // acquisition before the action is queued.
        if (this.controls[controlId].selected != value) {
            if (this.listener.isStopping()) {
                this.listener.stopAcquisition();
            }
            this.taskQueue.post(new ConnectionActionRunnable(this, controlId, value, 2));
        }
    }

    @Override
    public final void setParam(double param, int i) {
        // timeBase gets the parameter first, and only parameters it does not take reach the base.
        if (!this.timeBase.onParameter(param, i)) {
            super.setParam(param, i);
        }
    }

    @Override
    public final void setRange(int i) {
        // Range changes are queued as task code 12 rather than applied here.
        this.taskQueue.post(new DeferredTask(i, 12, this));
    }

    @Override
    public final void setLevel(double d) {
        // Ignored with no current channel. Otherwise the level is clamped by sampleRate, shifted
        // down by the channel's halfCount, converted with computeSample and stored by the base,
        // and a config-word send is queued.
        if (getCurrentChannel() != null) {
            this.sampleRate.computeClampedValue(getCurrentChannel(), d);
            super.setLevel(getCurrentChannel().computeSample(this.sampleRate.clampedValue - getCurrentChannel().halfCount));
            this.sampleRate.buildConfigWord();
            scheduleRead(true);
        }
    }

    @Override
    public final void setFilter(int x) {
        // A nonzero filter first recomputes the level from TriggerController's scale, as setLevel
        // does; filter 0 keeps the level.
        if (x != 0) {
            this.sampleRate.computeClampedValue(getCurrentChannel(), TriggerController.instance.scale);
            super.setLevel(getCurrentChannel().computeSample(this.sampleRate.clampedValue - getCurrentChannel().halfCount));
        }
        super.setFilter(x);
        this.sampleRate.buildConfigWord();
        scheduleRead(true);
    }

    @Override
    public final void setScale(int scaleIndex) {
        super.setScale(scaleIndex);
        this.sampleRate.buildConfigWord();
        // In TriggerController state 0 the config word is rebuilt but not sent.
        if (!TriggerController.isState(0)) {
            scheduleRead(true);
        }
    }

    @Override
    public final void setViewIndex(int i) {
        super.setViewIndex(i);
        this.sampleRate.buildConfigWord();
        if (!TriggerController.isState(0)) {
            scheduleRead(true);
        }
    }

    @Override
    public final boolean canStart() {
        // Band value 10 of 0 refuses to start.
        if (getBandValue(10) == 0.0d) {
            return false;
        }
        // USB reads use StreamWorkerTask kind 2 built with 0; a connected non-USB transport uses
        // kind 3 built with 50; otherwise mainTask stays as it was.
        if (this.transport.isSupported()) {
            this.mainTask = new DelayedTask(5, new StreamWorkerTask(this, 2), 0);
            DelayedTask mainTask = this.mainTask;
            if (0 == getCurrentRange().flag) {
                mainTask.attempts = 15000;
            } else {
                mainTask.attempts = 0;
            }
        } else if (this.transport.isConnected()) {
            this.mainTask = new DelayedTask(5, new StreamWorkerTask(this, 3), 50);
        }
        // pollTask is scheduled only while notifyEnabled is set; every path past the band check
        // returns true.
        if (this.notifyEnabled) {
            this.taskQueue.schedule(this.pollTask);
        }
        return true;
    }

    @Override
    public final void onStop() {
        // A call while taskQueue or extraTask is null does nothing.
        if (this.taskQueue != null && this.extraTask != null) {
            this.taskQueue.schedule(this.extraTask);
        }
    }

    public final void readSamples() {
        // Outside state 7, or when the listener is not running, the method returns without
        // rescheduling itself.
        if (this.deviceState == 7 && this.listener.isStopping()) {
            android.os.Process.setThreadPriority(-20);
            // The cast requires the transport to be a UsbTransport whenever the state is 7.
            UsbTransport usbHost = (UsbTransport) this.transport;
            byte[] bArr = this.dataDecoder.rawBytes;
            // The expected byte count is readBuffer.sizeValue, the same value stopAcquisition
            // passes to transport.setLevel.
            int i = this.readBuffer.sizeValue;
            byte[] bArr2 = usbHost.buffer;
            UsbDeviceConnection connection = usbHost.connection;
            int received;

            if (connection == null) {
                received = -1;
            } else if (i > 16000) {
                // Large reads arrive in 16000-byte chunks through the transport buffer
                received = 0;
                while (received < i) {
                    int bulkTransfer = usbHost.connection.bulkTransfer(usbHost.endpoint, bArr2, 16000, 200);
                    // A failed or empty transfer ends the loop with whatever was gathered so far.
                    if (bulkTransfer < 1) {
                        break;
                    }
                    // Trims the last chunk: with 40000 bytes expected, three 16000-byte transfers
                    // copy 16000, 16000 and 8000.
                    if (received + bulkTransfer >= i) {
                        bulkTransfer = i - received;
                    }
                    System.arraycopy(bArr2, 0, bArr, received, bulkTransfer);
                    received += bulkTransfer;
                    if (received == i) {
                        break;
                    }
                }
            } else {
                // Reads of 16000 bytes or fewer go straight into rawBytes with a 100 ms timeout.
                received = connection.bulkTransfer(usbHost.endpoint, bArr, i, 100);
            }
            this.zeroOffset = received;

            // Zero or negative means nothing arrived: while running, waits 100 ms and reschedules
            // mainTask to try again, and decoding is skipped.
            if (0 >= this.zeroOffset) {
                if (this.listener.isStopping()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    this.taskQueue.schedule(this.mainTask);
                    return;
                }
                return;
            }
            this.dataListener.feed();
            // Decodes zeroOffset bytes into the packed active channels using frameOffset and
            // blockSize.
            this.dataDecoder.decodeBlock(this, this.channelList, this.zeroOffset, this.frameOffset, this.blockSize);
            if (this.listener.isStopping()) {
                // In TriggerController state 1, pollTask also runs after each block.
                if (TriggerController.isState(1)) {
                    this.taskQueue.schedule(this.pollTask);
                }
                this.taskQueue.schedule(this.mainTask);
            }
        }
    }

    @Override
    public final void writeBytes(byte[] bArr, int i, int lengths) {
    }

    @Override
    public final void writeShorts(short[] sArr, int lengths) {
    }

    @Override
    public final void onFrame(byte b, byte[] raw, int epIn) {
        SchedulerHolder hardwareMonitor = this.dataListener;
        hardwareMonitor.feed();
        // Only frames whose first byte is 0xF0 are examined. Byte 2 is taken as 255 minus its
        // value, so 0xFE gives 1, and bytes 6 and 7 form a big-endian statusCode, so 0x01 and 0x2C
        // give 300.
        if (raw != null && 240 == (raw[0] & 255)) {
            short s = (short) (255 - raw[2] & 255);
            DeviceState sampleRate = this.sampleRate;
            int i2 = raw[6] << 8 & 65280;
            sampleRate.statusCode = raw[7] & 255 | i2;
            // Values 1, 2, 4 and 8 forward codes 1813, 1809, 1810 and 1800 to the listener; other
            // values do nothing further.
            switch (s) {
                case 1:
                    listener.setSize(1813);
                    return;
                case 2:
                    listener.setSize(1809);
                    return;
                case 4:
                    listener.setSize(1810);
                    return;
                case 8:
                    this.listener.setSize(1800);
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public final void setSize(int size) {
        // Device codes are handled before every code goes to the base: 23 disconnects and forwards
        // to the listener if one exists, 1901 is forwarded, 1902 and 1903 reset calibration, 1904
        // and 1905 resend it.
        switch (size) {
            case 23:
                this.transport.disconnect();
                if (null != this.listener) {
                    this.listener.setSize(23);
                    break;
                }
                break;
            case 1901:
                this.listener.setSize(1901);
                break;
            case 1902:
            case 1903:
                resetSettings();
                break;
            case 1904:
                sendCalibration();
                break;
            case 1905:
                sendCalibration();
                break;
        }
        super.setSize(size);
    }

    @Override
    public final String getInfoText() {
        // Serial is recordLength in uppercase hex. Battery divides batteryLevel by 10 as an
        // integer and then by 100 as a float, so 3725 shows 3.72V.
        return new StringBuilder("Firmware v.").append(this.deviceInfo.firmwareMajor).append(".").append(this.deviceInfo.firmwareMinor).append("<br>Serial: ")
                .append(Integer.toHexString(this.deviceInfo.recordLength).toUpperCase()).append("<br>Battery: ").append(this.readBuffer.batteryLevel / 10 / 100.0F)
                .append("V").toString();
    }

    @Override
    public final double getBandValue(int bandId) {
        // A negative value from timeBase means it does not handle the id, so the base value is
        // used.
        double value = this.timeBase.getValue(bandId);
        if (value >= 0.0d) {
            return value;
        }
        return super.getBandValue(bandId);
    }

    /**
     * Sets ready, sends control request 6 and polls every 10 ms under the readBuffer monitor until
     * ready is cleared. Success means status 0. Otherwise, with retries left and a nonzero
     * linkState, it waits 100 ms and recurses, so a count of 3 allows four requests in all;
     * linkState 0 makes the listener reset the device.
     */
    public final boolean waitForIdle(int retryCount) {
        DecoderSettings decoderSettings = this.readBuffer;
        if (null != decoderSettings) {
            DeviceTransport deviceTransport = this.transport;
            synchronized (decoderSettings) {
                decoderSettings.ready = true;
                deviceTransport.readControl((char) 6, 0, new CallbackAdapter2(decoderSettings, 20));

                while (decoderSettings.ready) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (!this.readBuffer.ready && this.readBuffer.status == 0) {
                return true;
            }
            if (0 != retryCount && this.readBuffer.linkState != 0) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                }
                return waitForIdle(retryCount - 1);
            }
            if (this.readBuffer.linkState == 0) {
                this.listener.resetDevice();
            }
        }
        return false;
    }

    // Packs the 4x5 offsets as 16-bit values and the four gains as 32-bit values
    public final void sendCalibration() {
        DeviceTransport deviceTransport = this.transport;
        DeviceHeader deviceHeader = this.deviceInfo;
        // 56 bytes: 4 rows of 5 offsets at 2 bytes each make 40, and 4 gains at 4 bytes each make
        // 16.
        byte[] bArr = new byte[56];
        int i = 0;
        for (int i2 = 0; i2 < 4; i2++) {
            for (double d : ((SoundEngine) deviceHeader.host).settings.getPrimaryRow(i2)) {
                short fixedShort = DeviceHeader.toFixedShort(d);
                int i3 = i + 1;
                // Each value goes out high byte first.
                bArr[i] = (byte) ((fixedShort >> 8) & 255);
                i = i3 + 1;
                bArr[i3] = (byte) (fixedShort & 255);
            }
        }
        for (int i4 = 0; i4 < 4; i4++) {
            // Only the first scale of each row is sent, as fixed point with 14 fractional bits:
            // 1.0 becomes 16384.
            int d2 = (int) (((SoundEngine) deviceHeader.host).settings.getScaleRow(i4)[0] * 1024.0d * 16.0d);
            int i5 = i + 1;
            bArr[i] = (byte) ((d2 >> 24) & 255);
            int i6 = i5 + 1;
            bArr[i5] = (byte) ((d2 >> 16) & 255);
            int i7 = i6 + 1;
            bArr[i6] = (byte) ((d2 >> 8) & 255);
            i = i7 + 1;
            bArr[i7] = (byte) (d2 & 255);
        }
        deviceTransport.writeControl((char) 10, 0, bArr, 56);
    }

    /**
     * Packs active channels of the four to the front of channelList, so with only channels 1 and 3
     * active, slots 0 and 1 hold them. Command 11 then carries enabledMask shifted left 4 and OR'd
     * with presenceMask, so 0b0011 and 0b1111 give 63, plus the channel codes.
     */
    public final void updateChannels() {
        int channelIndex = 0;
        if (this.channels[0].isActive()) {
            this.channelList[0] = this.channels[0];
            channelIndex = 0 + 1;
        }
        if (this.channels[1].isActive()) {
            this.channelList[channelIndex] = this.channels[1];
            channelIndex++;
        }
        if (this.channels[2].isActive()) {
            this.channelList[channelIndex] = this.channels[2];
            channelIndex++;
        }
        if (this.channels[3].isActive()) {
            this.channelList[channelIndex] = this.channels[3];
        }
        this.transport.sendCommand((char) 11, (this.sampleRate.enabledMask << 4) | this.sampleRate.presenceMask, this.sampleRate.channelCodes, this);
    }

    public final void scheduleRead(boolean flag) {
        // true queues StreamWorkerTask kind 1; false sends command 3 with the config word and
        // clamped value on the calling thread.
        if (flag) {
            this.taskQueue.post(new StreamWorkerTask(this, 1));
        } else {
            this.transport.sendCommand((char) 3, this.sampleRate.configWord, this.sampleRate.clampedValue, null);
        }
    }

    /**
     * Resets the transport, sends command 5 and waits for idle. On USB it discards 16000-byte
     * chunks with a 10 ms timeout until a transfer comes back short, then flushes and sets state
     * 6.
     */
    public final void pauseAcquisition() {
        this.transport.reset();
        this.transport.sendSimple((char) 5);
        waitForIdle(3);
        if (this.transport.isSupported()) {
            UsbTransport usbHost = (UsbTransport) this.transport;
            if (usbHost.connection != null) {
                // Drain whatever the device still has queued
                while (usbHost.connection.bulkTransfer(usbHost.endpoint, usbHost.buffer, 16000, 10) == 16000) {
                }
            }
        }
        this.transport.flush();
        this.deviceState = 6;
    }

    public final void stopAcquisition() {
        // Waits for idle, sets the transport level to the read size, sends command 4 and schedules
        // mainTask; state 7 then lets readSamples read.
        waitForIdle(3);
        this.transport.setLevel(this.readBuffer.sizeValue);
        this.transport.sendCommand((char) 4, 0, 0, null);
        this.taskQueue.schedule(this.mainTask);
        this.deviceState = 7;
    }

    public final void setMode(int state) { this.deviceState = state; }

    public final boolean isMode(int state) { return this.deviceState == state; }

    @Override
    public final DeviceTransport getSource() {
        return this.transport;
    }

    /**
     * Static methods cannot use super, so these private wrappers let the handle methods reach the
     * base setters and skip this class's queued overrides.
     */
    private void superSetRange(int i) {
        super.setRange(i);
    }

    private void superSetFilter(int x) {
        super.setFilter(x);
    }

    private void superSetChannelGain(int channel, int i) {
        super.setChannelGain(channel, i);
    }
}
