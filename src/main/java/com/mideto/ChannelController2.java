/*
 * Sets up and drives one of three scope models, picking a PacketHandler from the device code and
 * keeping channel calibration and settings in step with it. The constructor creates three delayed
 * tasks and connects the transport. When the connection reports status 2, it reads 72 calibration
 * bytes into the handler's tables, exchanges an initial command and applies the stored range and
 * per-channel modes. The public setters apply nothing directly: each one puts a runnable on
 * taskQueue, mostly while holding lock. The static helpers apply a change through the base class,
 * using private forwarding methods, and then pass the updated channels and current range to
 * protocol.
 */
package com.mideto;

public class ChannelController2 extends SoundEngine {
    public boolean ready = false;
    public PacketHandler protocol;
    public volatile int cachedIndex = 0;
    public byte[] sampleBuffer;

    /**
     * Sets protocol before init and the connect, because the configuration branch below calls
     * methods on it.
     */
    public ChannelController2(ScopeController5 output, int deviceCode) {
        super();
        gainEnabled = true;
        enabled = true;
        autoMode = true;
        maxLevel = 9;
        // Each of the three accepted device codes fixes modelCode and the handler class; each
        // handler is given the output controller and this instance.
        if (deviceCode == 8784) { modelCode = 43688843; protocol = new CurveTracerSettings(output, this);
        } else if (deviceCode == 8528) { modelCode = 43688842; protocol = new VoltageRangeController(output, this);
        } else if (deviceCode == 8336) { modelCode = 43688840; protocol = new ChannelSelectionController(output, this); }

        // mainTask and pollTask wrap CaptureWorkerTask in modes 0 and 1, and extraTask wraps
        // BackgroundTask3; canStart and onStop later take them off the queue.
        mainTask = new DelayedTask(5, new CaptureWorkerTask(this, 0), 0);
        pollTask = new DelayedTask(3, new CaptureWorkerTask(this, 1), 0);
        extraTask = new DelayedTask(4, new BackgroundTask3(this, 8), 0);
        init(output, 2, 8, null, 0);

        int connected;
        // Only a connect result of 2 leads to device configuration. Any other value goes to
        // handleStatus, so the tables are not read and sampleBuffer is never allocated.
        if ((connected = listener.transport.connect()) != 2)
            listener.handleStatus(connected);
        else { // initialize device config
            PacketHandler handler = protocol;
            // 2 x 9 pairs of big-endian 16-bit values
            byte[] calibrationBytes = new byte[72];
            short[][][] calibration;
            // A negative controlRead result counts as failure, and the handler's tables become
            // null rather than holding a partly filled array.
            if (handler.output.transport.controlRead(calibrationBytes, 64, 162, 8, 0) < 0) {
                calibration = null;
            } else {
                calibration = new short[2][9][2];
                int offset = 0;
                int group = 0;
                int index = 0;
                // Reads 4 bytes per pair, so 72 bytes fill 18 pairs. After the ninth pair (offset
                // 36) group moves to 1, and the loop ends at offset 72 with index back at 0.
                while (offset < 72) {
                    short[] pair = calibration[group][index];
                    // High byte first. The & 0xff keeps the low byte from being sign-extended:
                    // bytes 0x01,0x2C give 300, while 0xFF,0xFE give (short)0xFFFE = -2.
                    pair[0] = (short) (calibrationBytes[offset + 1] & 0xff | (calibrationBytes[offset] & 0xff) << 8);
                    pair[1] = (short) (calibrationBytes[offset + 3] & 0xff | (calibrationBytes[offset + 2] & 0xff) << 8);
                    offset += 4;
                    if (++index == 9) {
                        group++;
                        index = 0;
                    }
                }
            }
            handler.tables = calibration;
            byte[] statusBytes = new byte[2];
            handler.output.transport.controlRead(statusBytes, 64, 162, 96, 0);
            ScopeController5 device = handler.output;
            // Sends the two-byte command {9, 0} and then reads a reply of up to 512 bytes from
            // endpoint 1.
            ScopeCommands.sendChecked(device, new byte[]{9, 0}, false);
            byte[] response = new byte[512];
            device.transport.readEndpoint(response, 1);
            // Calls super.setRange rather than the override, so the default range is applied at
            // once instead of being queued.
            super.setRange(settings.defaultIndex);
            // The loop count comes from getBandValue(8). Each channel up to it gets its saved mode
            // and its saved max index as the value.
            for (int i = 0; i < getBandValue(8); i++) {
                channels[i].setMode(settings.modes[i]);
                channels[i].setValue(settings.maxIndices[i]);
            }
            // Scales and labels are rebuilt first so that process and canHandle send the handler
            // the freshly configured channels.
            refresh();
            protocol.process(channels, getCurrentRange());
            protocol.canHandle(channels);
            sampleBuffer = new byte[10240];
        }
        // Set even when the connect fails. DeferredTask3 reschedules pollTask only while this is
        // true.
        notifyEnabled = true;
    }

    /** Recomputes every channel's scale and range labels from the stored calibration. */
    public final void refresh() {
        for (ChannelState c : channels) {
            c.updateScale();
            c.updateRangeLabels();
        }
    }

    @Override
    public final void resetSettings() {
        // The same zeros array is passed as both the second and the third argument.
        double[][] zeros = new double[][] { { 0D, 0D, 0D, 0D }, { 0D, 0D, 0D, 0D } };
        settings.setPrimaryValues(
                new double[][] { { 0D, 0D, 0D, 0D, 0D, 0D, 0D, 0D, 0D }, { 0D, 0D, 0D, 0D, 0D, 0D, 0D, 0D, 0D } },
                zeros,
                zeros);
        // Two rows of nine scales, all 1, matching the shape of the primary values above.
        settings.setScales(
                new double[][] { { 1D, 1D, 1D, 1D, 1D, 1D, 1D, 1D, 1D }, { 1D, 1D, 1D, 1D, 1D, 1D, 1D, 1D, 1D } });
    }

    @Override
    public final boolean canStart() {
        // Takes the pending poll and main tasks off the queue under lock and always reports that
        // starting may go ahead.
        synchronized (lock) {
            taskQueue.remove(pollTask);
            taskQueue.remove(mainTask);
            return true;
        }
    }

    @Override
    public final void onStop() {
        // Removes only extraTask; the other two tasks are removed in canStart.
        taskQueue.remove(extraTask);
    }

    @Override
    public final void setSize(int id) {
        // For size id 1903 the settings are reset before the base class applies the size.
        if (id == 1903) resetSettings();
        super.setSize(id);
    }

    @Override
    public final void setFilter(int value) {
        // Queued as DeviceActionRunnable mode 0; setViewIndex, setScale and setRange use modes 2,
        // 3 and 4 of the same runnable.
        synchronized (lock) {
            taskQueue.enqueue(new DeviceActionRunnable(this, value, 0));
        }
    }

    @Override
    public final void setChannelGain(int channelId, int gainSetting) {
        // A gain outside the band table is ignored silently.
        if (gainSetting < 0 || gainSetting >= bands.length) return;
        synchronized (lock) {
            // Queued as ChannelTask2 mode 0; setBand uses mode 1 of the same task and does no
            // range check.
            taskQueue.enqueue(new ChannelTask2(this, channelId, gainSetting, 0));
        }
    }

    @Override
    public final void setBand(int channelId, int band) {
        synchronized (lock) {
            taskQueue.enqueue(new ChannelTask2(this, channelId, band, 1));
        }
    }

    @Override
    public final void setRange(int range) {
        synchronized (lock) {
            taskQueue.enqueue(new DeviceActionRunnable(this, range, 4));
        }
    }

    @Override
    public final void setScale(int scale) {
        synchronized (lock) {
            taskQueue.enqueue(new DeviceActionRunnable(this, scale, 3));
        }
    }

    @Override
    public final void setViewIndex(int index) {
        synchronized (lock) {
            taskQueue.enqueue(new DeviceActionRunnable(this, index, 2));
        }
    }

    @Override
    public final void setLevel(double level) {
        // Queued as ParamTask mode 1 with the raw level, without taking lock.
        taskQueue.enqueue(new ParamTask(this, level, 1));
    }

    /**
     * Stores the gain on the channel first so that canHandle sees the new value. If the handler
     * accepts it, the base class applies the gain; if not, the listener gets size 202 and the
     * channel keeps the stored gain.
     */
    public static void applyChannelSetting(ChannelController2 owner, int channelId, int gain) {
        owner.channels[channelId].setValue(gain);

        if (owner.protocol.canHandle(owner.channels)) {
            owner.superDelegate(channelId, gain);
        } else {
            owner.listener.setSize(202);
        }
    }

    /**
     * Converts the value to a pixel on the current channel and clamps it to 10..250, so 300
     * becomes 250 and 4 becomes 10. The sample at (pixel - halfCount) goes to the base setLevel,
     * and the clamped pixel goes to the handler. Does nothing when there is no current channel.
     */
    public static void setVoltageRange(ChannelController2 owner, double value) {
        int rangeIndex;
        if (owner.getCurrentChannel() == null) return;
        rangeIndex = owner.getCurrentChannel().toPixel(value, false);

        if (rangeIndex > 250) rangeIndex = 250; // setting it to the highest value

        if (rangeIndex < 10) rangeIndex = 10; // setting it to the lowest value

        owner.superLevel(owner.getCurrentChannel().computeSample(rangeIndex - owner.getCurrentChannel().halfCount));
        owner.protocol.canHandleCode(rangeIndex, owner.channels);
    }

    /**
     * Each of these helpers applies the value in the base class first, so process receives the
     * updated channels and range.
     */
    public static void setTimeOffset(ChannelController2 controller2, int value) {
        controller2.superViewIndex(value);

        controller2.protocol.process(controller2.channels, controller2.getCurrentRange());
    }

    public static void applyRangeSetting(ChannelController2 controller2, int value) {
        controller2.superRange(value);

        controller2.protocol.process(controller2.channels, controller2.getCurrentRange());
    }

    public static void setCouplingMode(ChannelController2 controller2, int value) {
        controller2.superScale(value);

        controller2.protocol.process(controller2.channels, controller2.getCurrentRange());
    }

    public static void setTriggerMode(ChannelController2 controller2, int value) {
        controller2.superFilter(value);

        // A value of 0 also sends code 0 to the handler before the usual process call.
        if (value == 0)
            controller2.protocol.canHandleCode(0, controller2.channels);

        controller2.protocol.process(controller2.channels, controller2.getCurrentRange());
    }

    /**
     * These forwarders let the static helpers reach the base implementations; calling the public
     * overrides would only put the change back on the queue.
     */
    private void superDelegate(int p0, int p1) { super.setChannelGain(p0, p1); }

    private void superRange(int p0) { super.setRange(p0); }

    private void superFilter(int p0) { super.setFilter(p0); }

    private void superScale(int p0) { super.setScale(p0); }

    private void superViewIndex(int p0) { super.setViewIndex(p0); }

    private void superLevel(double p0) { super.setLevel(p0); }
}
