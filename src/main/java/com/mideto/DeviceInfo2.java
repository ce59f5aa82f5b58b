/*
 * Drives a four-channel device over a DeviceTransport chosen by connection type: USB host, or a
 * ScopeConnection wrapping the listener's transport. Most settings changes rebuild the config word
 * in sampleRate and send command 3 through scheduleRead, often from a task posted to taskQueue.
 * Streaming is a state machine in deviceState: prepare sets 3, pauseAcquisition drains and sets 6,
 * stopAcquisition sends start command 4 and sets 7, and readSamples runs only in state 7,
 * rescheduling mainTask each pass. Replies to status request 6 land in info and are polled by
 * waitForIdle.
 */
package com.mideto;

import android.hardware.usb.UsbDeviceConnection;

/**
 * Device-type-4 sibling of ScopeDevice (same vendor/product, protocol version 5): the same command
 * set over USB host or the client's link; status in ScanConfigurator, samples via SampleDecoder.
 */
public class DeviceInfo2 extends SoundEngine implements SampleSink, ByteFrameListener {
    /**
     * Chosen once in the constructor; every command and read goes through it.
     */
    public volatile DeviceTransport transport;
    /**
     * watchdog and scheduler are the same SchedulerHolder, fed on every frame and every successful
     * block.
     */
    public final SchedulerHolder watchdog, scheduler;
    public final ScanConfigurator info;
    public final SampleDecoder decoder = new SampleDecoder();
    public final TimebaseControl timeBase;
    public final DeviceState sampleRate;
    /**
     * updateChannels packs the active channels to the front, so only the first activeCount entries
     * are current and later slots may hold stale channels.
     */
    public final ChannelState[] channelList = new ChannelState[4];
    /**
     * deviceState values used here are 0 after release, 3 after prepare, 6 when paused and 7 when
     * streaming. received is the byte count of the last read, or -1 when there was no USB
     * connection.
     */
    public volatile int deviceState, received;

    public DeviceInfo2(ScopeController5 listener, DeviceState settings) {
        this.deviceType = 789943876;
        this.sampleRate = settings;
        this.listener = listener;
        this.enabled = true;
        this.maxLevel = 8;
        this.controls = new OptionGroup[4];
        this.info = new ScanConfigurator(this);
        this.decoder.settings = info;
        // canStart replaces this task, setting its last argument to 50 when the transport is not
        // supported.
        this.mainTask = new DelayedTask(5, this::readSamples, 0);
        // Rebuilds and sends the config, marks state 7 and schedules the read loop, so streaming
        // resumes without start command 4.
        this.pollTask = new DelayedTask(3, () -> {
            sampleRate.buildConfigWord();
            scheduleRead(false);
            setMode(7);
            taskQueue.schedule(mainTask);
        }, 0);
        // onStop schedules this task to pause acquisition.
        this.extraTask = new DelayedTask(4, this::pauseAcquisition, 0);
        // connectionType 0 uses the listener's USB device directly; any other value goes through
        // ScopeConnection.
        this.transport = settings.connectionType == 0 ? new UsbTransport(listener.transport.device) : new ScopeConnection(listener.transport);
        this.transport.setListener(new ApiCallback2(this, 8));
        // Shares the transport and gets 288000000. getBandValue and setParam consult it before the
        // superclass.
        this.timeBase = new TimebaseControl(this.transport, 288000000);
        this.watchdog = this.scheduler = new SchedulerHolder(this);
    }

    public final boolean isMode(int mode) {
        return deviceState == mode;
    }

    public final void setMode(int mode) {
        deviceState = mode;
    }

    /** Reply to range request 2 (ServerResponseHandler kind 2): status 0 applies the range. */
    public static void handleStatus(DeviceInfo2 self, int index, byte status) {
        // Any nonzero status reports code 200 to the listener and leaves the range unchanged.
        if (status != 0) {
            self.listener.setSize(200);
            return;
        }
        self.superSetRange(index);
        ChannelRange range = self.getRanges()[index];
        // A zero step keeps the previous blockSize.
        if (range.step != 0) self.blockSize = range.step;
        // Chooses parameter 1 by frequency: above 200000 gives 9, above 12000 gives 10, otherwise
        // 11; e.g. 50000 gives 10.
        self.setParam(range.frequency > 200000 ? 9.0 : range.frequency > 12000 ? 10.0 : 11.0, 1);
        // Ranges with flag 0 get 15000 read attempts, the others 0.
        self.mainTask.attempts = range.flag == 0 ? 15000 : 0;
        // The filter is cleared and the config resent only when the trigger controller is not in
        // state 0.
        if (!TriggerController.isState(0)) {
            self.superSetFilter(0);
            self.sampleRate.buildConfigWord();
            self.scheduleRead(false);
        }
    }

    /** Runs on TaskThread 8 after the header: restores gains and bands, sends calibration, waits for idle. */
    public static boolean startAcquisition(DeviceInfo2 self) {
        // Refreshes the scale of each existing channel before the gains are applied.
        for (int ch = 0; ch < self.listener.getChannelCount(); ch++) {
            ChannelState channel = self.listener.getChannel(ch);
            if (channel != null) channel.updateScale();
        }
        // The loop count comes from band value 8, a double compared with int i.
        for (int i = 0; i < self.getBandValue(8); i++) {
            self.superSetChannelGain(i, self.settings.maxIndices[i]);
            self.applyBand(i, self.settings.modes[i], true);
        }
        self.sampleRate.buildChannelMasks(self.channels);
        // Calibration is posted to taskQueue, and runPending is then called before the status
        // wait.
        self.taskQueue.post(self::sendCalibration);
        self.rangeIndex = self.settings.defaultIndex;
        self.info.applySweepTable(self, true);
        self.taskQueue.runPending();
        // Returns whether the device answered status request 6 within three retries.
        return self.waitForIdle(3);
    }

    @Override
    public final void prepare() {
        setMode(3);
        transport.open();
    }

    @Override
    public final synchronized void release() {
        // Does nothing until notifyEnabled is set, which DeviceInfoCallback does after a valid
        // header. synchronized, so two threads never run the teardown at once.
        if (notifyEnabled) {
            // Sends command 5 before disconnecting, the same command pauseAcquisition sends first.
            transport.sendSimple((char) 5);
            transport.disconnect();
            watchdog.stop();
            setMode(0);
            super.release();
        }
    }

    @Override
    public final void resetSettings() {
        // zeros is shared by all three primary arguments, and ones gives each of the 4x5 scales
        // the value 1.
        double[][] zeros = new double[4][5], ones = new double[4][5];
        for (double[] row : ones) java.util.Arrays.fill(row, 1.0);
        settings.setPrimaryValues(zeros, zeros, zeros);
        settings.setScales(ones);
        // Pushes the reset values to the device at once.
        sendCalibration();
    }

    @Override
    public final void setChannelGain(int channel, int index) {
        // Indices outside 0..bands.length-1 are ignored without any report.
        if (index >= 0 && index < bands.length) taskQueue.post(() -> {
            // A running acquisition is paused around the gain change and restarted with
            // stopAcquisition afterwards.
            boolean running = listener.isStopping();
            if (running) pauseAcquisition();
            superSetChannelGain(channel, index);
            sampleRate.buildChannelMasks(channels);
            updateChannels();
            if (running) stopAcquisition();
        });
    }

    @Override
    public final void setBand(int channel, int band) {
        taskQueue.post(() -> {
            applyBand(channel, band, true);
            // When band value 10 is 0, acquisition is stopped through the listener instead of
            // being paused.
            if (getBandValue(10) == 0.0) listener.stopAcquisition();
            else if (listener.isStopping()) pauseAcquisition();
            sampleRate.buildChannelMasks(channels);
            updateChannels();
            info.applySweepTable(this, notifyEnabled);
            if (!TriggerController.isState(0)) {
                superSetFilter(0);
                sampleRate.buildConfigWord();
                scheduleRead(false);
            }
            // Restarts streaming only if it is still running after the change.
            if (listener.isStopping()) stopAcquisition();
        });
    }

    @Override
    public final void setControl(int id, int value) {
        // Skips unknown controls and unchanged values; a change stops acquisition through the
        // listener before the update task is queued.
        if (controls[id] != null && controls[id].selected != value) {
            if (listener.isStopping()) listener.stopAcquisition();
            controls[id].selected = value;
            taskQueue.post(new ChannelUpdateTask(this, value, 1));
        }
    }

    @Override
    public final void setParam(double value, int id) {
        // The timebase control gets the first chance, and only parameters it does not handle reach
        // the superclass.
        if (!timeBase.onParameter(value, id)) super.setParam(value, id);
    }

    @Override
    public final void setRange(int index) {
        // Range changes run as ChannelUpdateTask kind 0 and control changes as kind 1.
        taskQueue.post(new ChannelUpdateTask(this, index, 0));
    }

    @Override
    public final void setLevel(double level) {
        ChannelState ch = getCurrentChannel();
        if (ch != null) {
            // sampleRate clamps the level for the current channel; the clamped value minus the
            // channel's halfCount is turned into a sample and stored.
            sampleRate.computeClampedValue(ch, level);
            super.setLevel(ch.computeSample(sampleRate.clampedValue - ch.halfCount));
            sampleRate.buildConfigWord();
            // true sends the config through the queue, not on the caller's thread.
            scheduleRead(true);
        }
    }

    @Override
    public final void setFilter(int x) {
        ChannelState ch = getCurrentChannel();
        // With a nonzero filter, the level is recomputed from the trigger controller's scale
        // before the filter is stored.
        if (x != 0 && ch != null) {
            sampleRate.computeClampedValue(ch, TriggerController.instance.scale);
            super.setLevel(ch.computeSample(sampleRate.clampedValue - ch.halfCount));
        }
        super.setFilter(x);
        sampleRate.buildConfigWord();
        scheduleRead(true);
    }

    @Override
    public final void setScale(int index) {
        super.setScale(index);
        sampleRate.buildConfigWord();
        // The config word is always rebuilt but sent only when the trigger controller is not in
        // state 0.
        if (!TriggerController.isState(0)) scheduleRead(true);
    }

    @Override
    public final void setViewIndex(int index) {
        super.setViewIndex(index);
        sampleRate.buildConfigWord();
        if (!TriggerController.isState(0)) scheduleRead(true);
    }

    @Override
    public final boolean canStart() {
        // Refuses to start when band value 10 is 0.
        if (getBandValue(10) == 0.0) return false;
        // Builds a fresh mainTask on each start, with last argument 0 on supported transports and
        // 50 otherwise.
        mainTask = new DelayedTask(5, this::readSamples, transport.isSupported() ? 0 : 50);
        ChannelRange range = getCurrentRange();
        // The 15000 attempts apply only on a supported transport with a current range whose flag
        // is 0; a null range gives 0.
        mainTask.attempts = transport.isSupported() && range != null && range.flag == 0 ? 15000 : 0;
        // pollTask is scheduled only after the header has enabled notifications.
        if (notifyEnabled) taskQueue.schedule(pollTask);
        return true;
    }

    @Override
    public final void onStop() {
        if (taskQueue != null && extraTask != null) taskQueue.schedule(extraTask);
    }

    /** Reads one block while streaming (state 7) and reschedules itself. */
    public final void readSamples() {
        // Returns without rescheduling when not in state 7, when the listener's isStopping is
        // false, or on a non-USB transport, and that ends the loop.
        if (deviceState != 7 || !listener.isStopping() || !(transport instanceof UsbTransport)) return;
        android.os.Process.setThreadPriority(-20);
        UsbTransport usb = (UsbTransport) transport;
        UsbDeviceConnection connection = usb.connection;
        // The read size comes from info.retryCount, the same value stopAcquisition passes to
        // transport.setLevel.
        int size = info.retryCount;
        // Buffers only grow; a smaller size reuses the larger arrays.
        if (decoder.rawData == null || decoder.rawData.length < size) {
            decoder.rawData = new byte[size];
            decoder.samples = new short[size];
        }
        byte[] data = decoder.rawData;
        int got = -1;
        // Above 16000 bytes the block is built from 16000-byte transfers with 200 ms timeouts
        // until full or a transfer returns less than 1; e.g. 40000 bytes takes 16000, 16000, then
        // 8000 copied from the third transfer.
        if (connection != null && size > 16000) {
            got = 0;
            while (got < size) {
                int n = connection.bulkTransfer(usb.endpoint, usb.buffer, 16000, 200);
                if (n < 1) break;
                n = Math.min(n, size - got);
                System.arraycopy(usb.buffer, 0, data, got, n);
                got += n;
            }
        } else if (connection != null) {
            // Smaller blocks are one transfer straight into the array with a 100 ms timeout.
            got = connection.bulkTransfer(usb.endpoint, data, size, 100);
        }
        // got stays -1 without a connection, and a multi-transfer read cut short keeps its partial
        // count.
        received = got;
        // Failed or empty reads wait 100 ms instead of decoding.
        if (got <= 0) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            watchdog.feed();
            // Decodes only got bytes, across the first activeCount packed channels.
            decoder.decodeBlock(this, channelList, got, activeCount, blockSize);
            // In trigger state 1, pollTask is queued to resend the config.
            if (TriggerController.isState(1)) taskQueue.schedule(pollTask);
        }
        // Reschedules itself while running, even after a failed read.
        if (listener.isStopping()) taskQueue.schedule(mainTask);
    }

    @Override
    public final void writeBytes(byte[] data, int offset, int length) {
    }

    @Override
    public final void writeShorts(short[] samples, int length) {
    }

    /** Status frames (first byte 0xF0): inverted byte 2 selects the event, bytes 6-7 the status code. */
    @Override
    public final void onFrame(byte command, byte[] raw, int length) {
        watchdog.feed();
        // Only frames starting with 0xF0 are decoded; all others just feed the watchdog.
        if (raw != null && (raw[0] & 255) == 240) {
            // The status code is bytes 6 and 7, big-endian; e.g. 0x01 0x2C gives 300.
            sampleRate.statusCode = ((raw[6] << 8) & 65280) | (raw[7] & 255);
            // Byte 2 is inverted before matching, so raw 0xFE selects case 1 and 0xF7 selects case
            // 8; other values report nothing.
            switch ((255 - raw[2]) & 255) {
                case 1: listener.setSize(1813); break;
                case 2: listener.setSize(1809); break;
                case 4: listener.setSize(1810); break;
                case 8: listener.setSize(1800); break;
            }
        }
    }

    @Override
    public final void setSize(int code) {
        // Code 23 disconnects first, 1902 and 1903 reset the calibration, and 1904 and 1905 resend
        // it. Every code still reaches the superclass.
        switch (code) {
            case 23:
                transport.disconnect();
                if (listener != null) listener.setSize(23);
                break;
            case 1901:
                listener.setSize(1901);
                break;
            case 1902:
            case 1903:
                resetSettings();
                break;
            case 1904:
            case 1905:
                sendCalibration();
                break;
        }
        super.setSize(code);
    }

    @Override
    public final String getInfoText() {
        // The serial is info.recordLength in uppercase hex, which DeviceInfoCallback reads from
        // header bytes 4 to 7.
        return "Firmware v." + info.firmwareMajor + "." + info.firmwareMinor + "<br>Serial: " + Integer.toHexString(info.recordLength).toUpperCase();
    }

    @Override
    public final double getBandValue(int id) {
        // A negative value from the timebase control means it does not handle id, so the
        // superclass answers.
        double value = timeBase.getValue(id);
        return value >= 0.0 ? value : super.getBandValue(id);
    }

    @Override
    public final DeviceTransport getSource() {
        return transport;
    }

    /** Status request 6 (CallbackAdapter2 case 18); true when the device answered without error. */
    public final boolean waitForIdle(int retries) {
        // Sets running, sends the request, then polls every 10 ms until running is cleared. The
        // lock on info is held throughout, and the wait has no timeout.
        synchronized (info) {
            info.running = true;
            transport.readControl((char) 6, 0, new CallbackAdapter2(info, 18));
            while (info.running) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // A sweepCodeA other than 0 or 10 counts as answered. Otherwise it retries after 100 ms,
        // so waitForIdle(3) makes at most four requests.
        if (info.sweepCodeA != 0 && info.sweepCodeA != 10) return true;
        if (retries == 0) return false;
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return waitForIdle(retries - 1);
    }

    /** Sends the 4x5 offsets (16-bit fixed point) and the four gains (x16384), big-endian. */
    public final void sendCalibration() {
        // 56 bytes: 20 offsets of 2 bytes plus 4 gains of 4 bytes.
        byte[] buf = new byte[56];
        int i = 0;
        for (int row = 0; row < 4; row++) {
            // Rows must hold five values each to fill exactly the first 40 bytes.
            for (double d : settings.getPrimaryRow(row)) {
                short s = DeviceHeader.toFixedShort(d);
                buf[i++] = (byte) (s >> 8);
                buf[i++] = (byte) s;
            }
        }
        for (int row = 0; row < 4; row++) {
            // Only the first scale of each row is sent, multiplied by 16384 and truncated; e.g.
            // 1.0 gives 0x00004000, written high byte first.
            int g = (int) (settings.getScaleRow(row)[0] * 16384.0);
            for (int shift = 24; shift >= 0; shift -= 8) buf[i++] = (byte) (g >> shift);
        }
        transport.writeControl((char) 10, 0, buf, 56);
    }

    /** Packs the enabled channels to the front of channelList and sends the channel masks. */
    public final void updateChannels() {
        int n = 0;
        for (int ch = 0; ch < 4 && ch < channels.length; ch++) {
            // Inactive channels leave no gap; e.g. with channels 0 and 2 active, channelList[0]
            // and [1] hold them and activeCount is 2.
            if (channels[ch].isActive()) channelList[n++] = channels[ch];
        }
        activeCount = n;
        // Command 11 puts the enabled mask from bit 4 up and the presence mask in the low bits;
        // e.g. enabled 0x5 and presence 0xF give 0x5F.
        transport.sendCommand((char) 11, (sampleRate.enabledMask << 4) | sampleRate.presenceMask, sampleRate.channelCodes, this);
    }

    public final void scheduleRead(boolean queued) {
        // true defers to taskQueue; false sends command 3 with the config word and clamped value
        // at once.
        if (queued) taskQueue.post(() -> scheduleRead(false));
        else transport.sendCommand((char) 3, sampleRate.configWord, sampleRate.clampedValue, null);
    }

    /** Stops streaming, waits for idle and drains the endpoint (state 6). */
    public final void pauseAcquisition() {
        // Resets, sends command 5 and waits for idle. On USB it then drains data still in flight
        // with 10 ms reads until one returns less than a full 16000 bytes.
        transport.reset();
        transport.sendSimple((char) 5);
        waitForIdle(3);
        if (transport instanceof UsbTransport) {
            UsbTransport usb = (UsbTransport) transport;
            if (usb.connection != null) {
                while (usb.connection.bulkTransfer(usb.endpoint, usb.buffer, 16000, 10) == 16000) {
                }
            }
        }
        transport.flush();
        // State 6 makes readSamples return early.
        setMode(6);
    }

    /** Sets the read size, sends start command 4 and begins the read loop (state 7). */
    public final void stopAcquisition() {
        // Waits for idle, sets the read size and sends start command 4, then marks state 7 so
        // readSamples will proceed.
        waitForIdle(3);
        transport.setLevel(info.retryCount);
        transport.sendCommand((char) 4, 0, 0, null);
        setMode(7);
        taskQueue.schedule(mainTask);
    }

    /**
     * These wrappers let the static handlers and queued lambdas reach the superclass behaviour
     * without this class's overrides, which rebuild and send the config.
     */
    private void superSetRange(int index) {
        super.setRange(index);
    }

    private void superSetFilter(int x) {
        super.setFilter(x);
    }

    private void superSetChannelGain(int channel, int index) {
        super.setChannelGain(channel, index);
    }
}
