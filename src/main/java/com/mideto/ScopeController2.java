/*
 * Drives a USB scope on top of SoundEngine. The constructor sets up ranges, bands and delayed
 * tasks, then checks that the device answers the "aa" probe with 0xAA; only then does it keep the
 * transport, allocate the sample buffer, start the background reader and apply saved defaults. The
 * public setters do no device I/O themselves: each posts a task onto taskQueue while holding lock.
 * The static helpers send fixed hex register commands over the listener's transport, store the
 * count in DeviceReader.lastCount, and then update the base-class state through the superSet
 * wrappers, some of them only when the device reports a positive count.
 */
package com.mideto;

public class ScopeController2 extends SoundEngine {
    /**
     * Delayed AcquisitionTask3 in mode 2, built alongside the main and poll tasks.
     */
    public DelayedTask rangeControl;
    /**
     * Set together with dataBuffer to one 512 KiB array, and only after the handshake succeeds;
     * otherwise both stay null.
     */
    public byte[] pcmBuffer;
    public final byte[] buffer;
    public volatile UsbScopeDevice port;
    /**
     * An AcquisitionTask3 in mode 0 that is a separate instance from the one inside mainTask.
     */
    public final AcquisitionTask3 dataReader = new AcquisitionTask3(this, 0);
    public byte[] dataBuffer;

    public ScopeController2(ScopeController5 sensor) {
        // 64-byte reply buffer for the handshake; only its first byte is checked.
        byte[] ret = new byte[64];
        this.buffer = new byte[2048];

        this.modelCode = 23436799;
        this.autoMode = true;
        this.maxLevel = 9;
        this.gainEnabled = true;
        this.enabled = false;
        // Nine ranges are offered; the first four take one more constructor argument than the
        // rest.
        this.selectRange(new ChannelRange[]{
                new ChannelRange(500.0d, 7, 20, 1),
                new ChannelRange(1000.0d, 7, 10, 1),
                new ChannelRange(5000.0d, 7, 5, 1),
                new ChannelRange(10000.0d, 7, 1, 1),
                new ChannelRange(1000000.0d, 5, 1),
                new ChannelRange(10000000.0d, 4, 1),
                new ChannelRange(2.5E7d, 3, 1),
                new ChannelRange(5.0E7d, 2, 1),
                new ChannelRange(1.0E8d, 1, 1)
        }, 25000.0d, 1.6E7d);
        this.bands = new ChannelRange[]{
                new ChannelRange(0.15d, 6),
                new ChannelRange(0.3d, 5),
                new ChannelRange(0.57d, 4),
                new ChannelRange(1.4d, 3),
                new ChannelRange(7.0d, 2),
                new ChannelRange(17.0d, 1)
        };

        // The tasks are built before the handshake, so pollTask and extraTask exist for canStart
        // and onStop even when the device never answers.
        this.mainTask = new DelayedTask(5, new AcquisitionTask3(this, 0), 0);
        this.pollTask = new DelayedTask(3, new AcquisitionTask3(this, 1), 0);
        this.extraTask = new DelayedTask(4, new BackgroundTask3(this, 9), 0);
        this.rangeControl = new DelayedTask(5, new AcquisitionTask3(this, 2), 0);

        init(sensor, 2, 8, null, 0);

        // Fewer than one byte read, or a first byte other than 0xAA, ends construction here: port,
        // pcmBuffer and dataBuffer stay null, no reader thread starts, no defaults are applied and
        // notifyEnabled is not set.
        if (DeviceReader.readWithRetry(sensor.transport, "aa", ret) < 1 || (ret[0] & 0xFF) != 0xAA)
            return;

        this.port = sensor.transport;
        this.dataBuffer = this.pcmBuffer = new byte[524288];
        new BackgroundTask(this).start();
        DeviceReader.readRegister(sensor.transport, "02ff120000000000");

        // The range, gains, bands, filter, scale, view and level set below are only posted to
        // taskQueue; they reach the device later.
        this.setRange(this.settings.defaultIndex);

        // Loops over getBandValue(8) channels, giving each its saved maxIndices entry as gain and
        // its saved mode as band.
        for (int i = 0; i < this.getBandValue(8); i++) {
            this.setChannelGain(i, this.settings.maxIndices[i]);
            this.setBand(i, this.settings.modes[i]);
        }

        this.setFilter(0);
        this.setScale(0);
        this.setViewIndex(0);
        this.setLevel(0.0d);
        this.notifyEnabled = true;
    }

    public static void setMode(ScopeController2 sensor, int mode) {
        UsbScopeDevice transport = sensor.listener.transport;
        // Modes 0, 1 and 2 send commands that differ in one byte; any other mode sends nothing and
        // leaves lastCount as it was, yet the base filter is still updated.
        switch (mode) {
            case 0:
                DeviceReader.lastCount = DeviceReader.readRegister(transport, "02ff110000000000");
                break;
            case 1:
                DeviceReader.lastCount = DeviceReader.readRegister(transport, "02ff110100000000");
                break;
            case 2:
                DeviceReader.lastCount = DeviceReader.readRegister(transport, "02ff110200000000");
                break;
        }
        sensor.superSetFilter(mode);
    }

    public static void setLevelAndOffset(ScopeController2 sensor, double level, double offset) {
        // Level times 1000 is cut to an int and written as eight upper-case hex digits; the loop
        // then reverses the byte pairs, e.g. level 1.5 gives 1500, "000005DC", then "DC050000".
        String hex = String.format("%08X", (int) (level * 1000.0d));
        // Reverse byte order of the hex value
        StringBuilder reversed = new StringBuilder();
        for (int i = 3; i >= 0; i--) {
            reversed.append(hex.substring(i * 2, i * 2 + 2));
        }
        String command = Helpers.concatTriple("02ff13", reversed.toString(), "00");
        // The base level is set to offset rather than level, and only when the write reports a
        // positive count.
        if (DeviceReader.readRegister(sensor.listener.transport, command) > 0) {
            sensor.superSetLevel(offset);
        }
    }

    public static void setFilter(ScopeController2 sensor, int range) {
        ScopeController5 listener = sensor.listener;
        // Range 1 chooses one command and every other value the second; this goes straight to
        // readEndpoint rather than readRegister.
        String command = range == 1 ? "02ff180200000000" : "02ff180100000000";
        byte[] buf = ByteUtils.hexToBytes(command);
        int result = listener.transport.readEndpoint(buf, 0);
        DeviceReader.lastCount = result;
        if (result > 0) {
            sensor.superSetScale(range);
        }
    }

    public static void setVerticalRange(ScopeController2 sensor, int index) {
        // Indices past the end are clamped to the last range, e.g. index 12 with nine ranges
        // becomes 8.
        sensor.rangeIndex = index;
        if (sensor.rangeIndex >= sensor.getRanges().length) {
            sensor.rangeIndex = sensor.getRanges().length - 1;
        }
        int weight = sensor.getRanges()[sensor.rangeIndex].weight;
        UsbScopeDevice transport = sensor.listener.transport;
        // Weights up to 5 share one setting of this register, larger weights the other.
        if (weight <= 5) {
            DeviceReader.lastCount = DeviceReader.readRegister(transport, "02ff150000000000");
        } else {
            DeviceReader.lastCount = DeviceReader.readRegister(transport, "02ff150100000000");
        }
        // Weights 1 to 8 each send one more fixed command; any other weight sends none.
        switch (weight) {
            case 1:
                DeviceReader.lastCount = DeviceReader.readRegister(transport, "02ff080400000000e1f505");
                break;
            case 2:
                DeviceReader.lastCount = DeviceReader.readRegister(transport, "02ff080400000080f0fa02");
                break;
            case 3:
                DeviceReader.lastCount = DeviceReader.readRegister(transport, "02ff080400000040787d01");
                break;
            case 4:
                DeviceReader.lastCount = DeviceReader.readRegister(transport, "02ff080400000080969800");
                break;
            case 5:
                DeviceReader.lastCount = DeviceReader.readRegister(transport, "02ff080400000040420f00");
                break;
            case 6:
                DeviceReader.lastCount = DeviceReader.readRegister(transport, "02ff0804000000a0860100");
                break;
            case 7:
                DeviceReader.lastCount = DeviceReader.readRegister(transport, "02ff080400000010270000");
                break;
            case 8:
                DeviceReader.lastCount = DeviceReader.readRegister(transport, "02ff0804000000e8030000");
                break;
        }

        sensor.superSetRange(index);
        double frequency = sensor.getCurrentRange().frequency;
        int step = sensor.getCurrentRange().step;
        // Only ranges with flag 1 change the parameter, e.g. step 4 gives 1024 / 4 = 256.
        if (sensor.getRanges()[sensor.rangeIndex].flag == 1) {
            sensor.setParam(1024 / step, 2);
        }
        // The current range's step becomes blockSize whatever its flag.
        sensor.blockSize = step;
    }

    public static void setTriggerMode(ScopeController2 sensor, int mode) {
        UsbScopeDevice transport = sensor.listener.transport;
        if (mode == 0) {
            DeviceReader.lastCount = DeviceReader.readRegister(transport, "02ff140200000000");
        } else {
            DeviceReader.lastCount = DeviceReader.readRegister(transport, "02ff140400000000");
        }
        sensor.superSetViewIndex(mode);
    }

    public static void setChannelGain(ScopeController2 sensor, int channel, int gain) {
        // Only the base state changes; no device command is sent here.
        sensor.superSetChannelGain(channel, gain);
    }

    @Override
    public final void resetSettings() {
        // The same zeros array is passed for both secondary and tertiary offsets, so those two
        // fields share one array; setPrimaryValues and setScales each save, giving two writes.
        double[][] zeros = {{0.0, 0.0, 0.0, 0.0, 0.0, 0.0}, {0.0, 0.0, 0.0, 0.0, 0.0, 0.0}};
        this.settings.setPrimaryValues(new double[][]{{0.0, 0.0, 0.0, 0.0, 0.0, 0.0}, {0.0, 0.0, 0.0, 0.0, 0.0, 0.0}}, zeros, zeros);
        this.settings.setScales(new double[][]{{1.0, 1.0, 1.0, 1.0, 1.0, 1.0}, {1.0, 1.0, 1.0, 1.0, 1.0, 1.0}});
    }

    @Override
    public final void setChannelGain(int channel, int gain) {
        // A gain outside 0 to bands.length - 1 is dropped with no task posted.
        if (gain >= 0 && gain < this.bands.length) {
            synchronized (this.lock) {
                this.taskQueue.post(new CommandSendTask(this, gain, channel, 0));
            }
        }
    }

    @Override
    public final void setBand(int channel, int mode) {
        synchronized (this.lock) {
            this.taskQueue.post(new CommandTask(this, channel, mode, 4));
        }
    }

    @Override
    public final void setRange(int index) {
        synchronized (this.lock) {
            // Range uses CallbackDispatcher mode 1, view index mode 2, filter mode 3 and scale
            // mode 0.
            this.taskQueue.post(new CallbackDispatcher(this, index, 1));
        }
    }

    @Override
    public final void setViewIndex(int index) {
        synchronized (this.lock) {
            this.taskQueue.post(new CallbackDispatcher(this, index, 2));
        }
    }

    @Override
    public final void setLevel(double value) {
        // The level is mapped to a pixel, clamped to 6 to 250, shifted by halfCount and mapped
        // back, e.g. pixel 300 clamps to 250 and with halfCount 128 becomes 122.
        int pos = this.getCurrentChannel().toPixel(value, false);
        if (pos > 250) pos = 250;
        if (pos < 6) pos = 6;
        pos -= this.getCurrentChannel().halfCount;
        double offset = this.getCurrentChannel().computeSample(pos);
        synchronized (this.lock) {
            // The task gets both numbers: value goes to the device command, offset to the base
            // level.
            this.taskQueue.post(() -> ScopeController2.setLevelAndOffset(this, value, offset));
        }
    }

    @Override
    public final void setFilter(int filter) {
        synchronized (this.lock) {
            this.taskQueue.post(new CallbackDispatcher(this, filter, 3));
        }
    }

    @Override
    public final void setScale(int value) {
        synchronized (this.lock) {
            this.taskQueue.post(new CallbackDispatcher(this, value, 0));
        }
    }

    @Override
    public final boolean canStart() {
        synchronized (this.lock) {
            // Returns true whenever it is called, once pollTask has been scheduled.
            this.taskQueue.schedule(this.pollTask);
            return true;
        }
    }

    @Override
    public final void release() {
        // port is cleared before the base release runs.
        this.port = null;
        super.release();
    }

    @Override
    public final void onStop() {
        this.taskQueue.schedule(this.extraTask);
    }

    @Override
    public final void setSize(int size) {
        // Size 1903 resets the stored settings first and is then passed on like any other size.
        if (size == 1903) {
            this.resetSettings();
        }
        super.setSize(size);
    }

    /**
     * Only buffer is set; ranges, tasks, port and the sample buffers stay at their defaults.
     */
    public ScopeController2() {
        this.buffer = new byte[2048];
    }

    // Direct access to the base implementations, bypassing the queued overrides
    private void superSetFilter(int filter) {
        super.setFilter(filter);
    }

    private void superSetLevel(double value) {
        super.setLevel(value);
    }

    private void superSetScale(int value) {
        super.setScale(value);
    }

    private void superSetRange(int index) {
        super.setRange(index);
    }

    private void superSetViewIndex(int index) {
        super.setViewIndex(index);
    }

    private void superSetChannelGain(int channel, int gain) {
        super.setChannelGain(channel, gain);
    }
}
