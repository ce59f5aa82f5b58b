/*
 * Sets up a SoundEngine for one of two device models, picked by a stored preference, and routes
 * gain, band and range changes through its task queue. The constructor chooses the model code,
 * band table, tasks and model option, calls init, then applies default or stored calibration,
 * range and each channel's gain and band before starting the queue. canStart chooses between a
 * normal sampling path and a high-resolution path. The static helpers enableChannel and
 * applyChannelGain reach the inherited setters, bypassing the queued overrides here.
 */
package com.mideto;

import com.mideto.hscope.R;

public class ScopeDevice2 extends SoundEngine {
    public byte[] pcmBuffer = new byte[131584];
    public final OffsetTable calibrator;
    /**
     * Cleared by canStart; set by enableChannel once the range command succeeds and the listener
     * is connected.
     */
    public boolean acquiring = false;

    public ScopeDevice2(final ScopeController5 deviceHandle) {
        autoMode = true;
        maxLevel = 9;
        gainEnabled = true;
        enabled = false;

        // A stored 0 picks the first model code and any other value, default 1, the second; the
        // same test picks deviceId below.
        if(PrefsStore.getInt2("3302633026M", 1) == 0) {
            modelCode = 24624562; // DDS120/BM102
        } else {
            modelCode = 879356456; // OSC482/DS482
        }
        calibrator = new OffsetTable(deviceHandle);
        selectRange(ChannelTable.highFreqScales, 25000.0, 16000000.0);

        if (modelCode == 879356456) {
            // The second model gets six bands and the first four; setChannelGain rejects positions
            // past the table's length.
            bands = new ChannelRange[6];
            bands[0] = new ChannelRange(0.1, 6);
            bands[1] = new ChannelRange(0.25, 5);
            bands[2] = new ChannelRange(0.5, 4);
            bands[3] = new ChannelRange(1.0, 3);
            bands[4] = new ChannelRange(2.5, 2);
            bands[5] = new ChannelRange(5.0, 1);
        } else {
            bands = new ChannelRange[4];
            bands[0] = new ChannelRange(0.3, 5);
            bands[1] = new ChannelRange(0.62, 4);
            bands[2] = new ChannelRange(3.0, 2);
            bands[3] = new ChannelRange(6.2, 1);
        }

        mainTask = new DelayedTask(5, new SampleTask(this, 0), 0);
        pollTask = new DelayedTask(3, new SampleTask(this, 1), 0);
        extraTask = new DelayedTask(4, new SampleTask(this, 2), maxThreshold * 1000);

        controls[0] = new OptionGroup(R.string.settingsTitleModel, new String[]{"DDS120/BM102", "OSC482/DS482"}, 0);

        init(deviceHandle, 2, 8, null, 0);

        if(PrefsStore.getInt2("3302633026M", 1) == 0) {
            deviceId = SoundEngine.hexToString("444453313230");
        } else {
            deviceId = SoundEngine.hexToString("4f5343343832");
        }

        // When settings.isZero() holds in highResMode, setSize loads the model's defaults: 1903
        // for the second model, 1902 for the first.
        if (settings.isZero() && highResMode) {
            if(modelCode == 879356456) {
                setSize(1903);
            } else {
                setSize(1902);
            }
        }

        calibrator.applyOffset(1.0, 21);

        setControl(0, PrefsStore.getInt2("3302633026M", 1));
        setRange(settings.defaultIndex);
        // Channel count comes from getBandValue(8), which may come from the calibrator; each
        // channel gets its stored gain index and mode.
        for(int i = 0; i < getBandValue(8); i++) {
            setChannelGain(i, settings.maxIndices[i]);
            setBand(i, settings.modes[i]);
        }
        taskQueue.start();
        notifyEnabled = true;
    }

    @Override
    public final void resetSettings() {
        double[][] r = {{0.0, 0.0, 0.0, 0.0, 0.0, 0.0},
                {0.0, 0.0, 0.0, 0.0, 0.0, 0.0}};
        settings.setPrimaryValues(new double[][]{{-0.0014, 0.0036, 0.0189, 0.0335},
                {-0.0038, -0.0068, -0.0343, -0.1058}}, r, r);
        settings.setScales(new double[][]{{1.14, 1.065, 1.048, 1.048},
                {1.14, 1.059, 1.055, 1.048}});
    }

    @Override
    public final void setChannelGain(final int channel, final int position) {
        // An out-of-range position is dropped silently; a valid one is queued under the lock
        // rather than applied at once.
        if (position < 0 || position >= bands.length) {
            return;
        }
        synchronized (super.lock) {
            taskQueue.enqueue(new ChannelRunnable(this, position, channel, 0));
        }
    }

    @Override
    public final void setBand(final int shape, final int channel) {
        taskQueue.enqueue(new ChannelRunnable(this, shape, channel, 1));
    }

    @Override
    public final void setControl(int control, int value) {
        // Only control 0, the model option, is handled, and only values 0 and 1 send a command.
        // The value is stored and passed to the inherited setControl only if the listener accepts
        // the command.
        if(control == 0) {
            boolean result = false;
            switch (value) {
                case 0:
                    result = listener.sendControl(64, 231, 1, 0);
                    break;
                case 1:
                    result = listener.sendControl(64, 231, 2, 0);
                    break;
            }
            if (result) {
                PrefsStore.putInt2(value,  "3302633026M");
                super.setControl(control, value);
            }
        }
    }

    @Override
    public final void setParam(final double value, final int channel) {
        // True from applyOffset means the calibrator took the value, so the inherited setter is
        // skipped.
        if(calibrator.applyOffset(value, channel)) {
            return;
        }
        super.setParam(value, channel);
    }

    @Override
    public final void setRange(final int pos) {
        synchronized (super.lock) {
            taskQueue.enqueue(new DeferredTask(pos,13, this));
        }
    }

    @Override
    public final boolean canStart() {
        acquiring = false;
        ChannelTable.updateBufferSize(this);
        // High-res needs the preference on, a frequency of at most 1000000 and highResMode. E.g.
        // 2000000 always takes the normal path and also schedules extraTask; exactly 1000000 goes
        // high-res when enabled, otherwise normal with extraTask.
        if(!PrefsStore.getBoolean2("setHighRes", false) || getRanges()[rangeIndex].frequency > 1000000 || !highResMode) {
            synchronized (super.lock) {
                // mainTask is rebuilt on each start, here around a SampleTask with mode 3 and
                // below around a TaskDispatcher.
                mainTask = new DelayedTask(5, new SampleTask(this, 3), 0);
                taskQueue.schedule(pollTask);
                if (getRanges()[rangeIndex].frequency >= 1000000) {
                    taskQueue.schedule(extraTask);
                }
                taskQueue.schedule(mainTask);
            }
        } else { // HiRes
            listener.calibration.start2(this, blockSize, 0, 0);
            mainTask = new DelayedTask(5, new TaskDispatcher(this, 28), 0);
            synchronized (super.lock) {
                taskQueue.schedule(pollTask);
                taskQueue.schedule(mainTask);
            }
        }
        return true;
    }

    @Override
    public final void onStop() {
        taskQueue.schedule(extraTask);
    }

    @Override
    public final void setSize(final int n) {
        // 1902 always loads the built-in defaults, and 1903 applies CalibrationUtil only for the
        // second model, otherwise defaults. Every code, these included, then reaches the inherited
        // setSize.
        switch (n) {
            case 1902:
                resetSettings();
                break;
            case 1903:
                if(modelCode == 879356456) {
                    CalibrationUtil.applyCalibration(this);
                } else {
                    resetSettings();
                }
                break;
        }
        super.setSize(n);
    }

    @Override
    public final double getBandValue(final int n) {
        final double c = calibrator.getValue(n);
        // A negative calibrator value means none is stored, so the inherited value is used.
        return (c >= 0.0) ? c : super.getBandValue(n);
    }

    public static void enableChannel(ScopeDevice2 scopeDevice, int idx) {
        final int d = scopeDevice.getRanges()[idx].weight;
        // On a failed command, listener size code 200 is set and the range is left unchanged. On
        // success, the inherited setRange is applied, sampling is reconfigured and acquiring is
        // set if still connected.
        if (!scopeDevice.listener.sendControl(64, 226, d, 0)) {
            scopeDevice.listener.setSize(200);
            return;
        }
        scopeDevice.superSetRange(idx);
        ChannelTable.configureSampling(scopeDevice);
        if (scopeDevice.listener.isConnected()) {
            scopeDevice.acquiring = true;
        }
    }

    public static void applyChannelGain(ScopeDevice2 scopeDevice, int i, int j) {
        scopeDevice.superSetChannelGain(i, j);
    }

    // Calls the inherited implementation, skipping this class's override
    private void superSetRange(int pos) {
        super.setRange(pos);
    }

    // Calls the inherited implementation, skipping this class's override
    private void superSetChannelGain(int channel, int position) {
        super.setChannelGain(channel, position);
    }
}
