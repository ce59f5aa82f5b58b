/*
 * Controls a two-channel scope device on top of SoundEngine. Range, gain and band changes are
 * posted as tasks to taskQueue under lock. applyRange and applyRangeIndex send a control request
 * through listener and apply the setting in the base class only when the request succeeds;
 * otherwise they report an error code with listener.setSize. canStart schedules the start-up
 * timers. acquireData decodes one block of interleaved 8-bit samples into floatBuffers, feeds the
 * trigger analyzer, and re-enqueues the timers while listener.isStopping() holds.
 */
package com.mideto;

import android.os.Process;

import com.mideto.hscope.R;

public class ScopeModel extends SoundEngine {
    /**
     * Control byte sent with request 224. Channel 0 owns bit positions 0, 1 and 6, and the other
     * channel owns 2, 3 and 4, so an update to one channel keeps the other channel's bits.
     */
    public byte channelCode;
    /**
     * Set when a range or gain change succeeds while streaming. acquireData then restarts through
     * canStart, which clears the flag.
     */
    public boolean highRes = false;
    public OffsetTable calibration;
    public DelayedTask restartTimer, statusTimer, highResTimer;
    /**
     * Holds interleaved samples, one byte per channel per frame, so frameLength may be at most
     * 65536.
     */
    public byte[] pcmBuffer = new byte[0x20000];

    public ScopeModel(ScopeController5 controller) {
        modelCode = 654363393;
        autoMode = true;
        maxLevel = 9;
        gainEnabled = true;
        enabled = false;
        selectRange(ChannelTable.highFreqScales, 25_000, 16_000_000);
        // Each band has a distinct weight from 1 to 6; applyRange turns that weight into bit
        // settings.
        bands = new ChannelRange[] {
                new ChannelRange(0.09, 6),
                new ChannelRange(0.45, 3),
                new ChannelRange(0.65, 5),
                new ChannelRange(1.2,  4),
                new ChannelRange(3.5,  2),
                new ChannelRange(6,    1),
        };
        restartTimer = new DelayedTask(5, new ControllerTask(this, 0), 0);
        statusTimer  = new DelayedTask(3, new ControllerTask(this, 1), 0);
        highResTimer = new DelayedTask(4, new ControllerTask(this, 2), maxThreshold * 1000);
        extraTask = highResTimer; // the base's stop-stream task, whose delay ChannelTable.updateBufferSize sets

        controls[0] = new OptionGroup(R.string.settingsTitleModel, new String[]{"205A/205B", "205X"}, 0);
        // A stored model choice of 1 selects the X variant, which appends to deviceId and switches
        // modelCode.
        if (PrefsStore.getInt2("49534453323035M", 0) == 1) {
            deviceId += "X";
            modelCode = 654363394;
        }
        // Created before init and before the loop below, because getBandValue reads calibration
        // first.
        calibration = new OffsetTable(controller);
        init(controller, 2, 8, null, 0);
        calibration.applyOffset(1, 21);
        setControl(0, PrefsStore.getInt2("49534453323035M", 0));
        setRange(settings.defaultIndex);
        for (int i = 0; i < getBandValue(8); i++) {
            setChannelGain(i, settings.maxIndices[i]);
            setBand(i, settings.modes[i]);
        }
        notifyEnabled = true;
    }

    /**
     * The weight of the chosen band decides which positions get setBit and which get clearBit. For
     * example, weight 4 on channel 0 sets 0, clears 1 and sets 6, while on the other channel it
     * clears 2, sets 3 and sets 4. A weight outside 1 to 6 leaves channelCode unchanged, but the
     * byte is still sent. Any index other than 0 is treated as the second channel.
     */
    public static void applyRange(ScopeModel model, int index, int rangeIndex) {
        ChannelRange[] ranges = model.bands;
        if (index == 0) {
            switch (ranges[rangeIndex].weight) {
                case 1: model.channelCode = BitMath.clearBit(BitMath.clearBit(BitMath.setBit(model.channelCode, 0), 1), 6);   break;
                case 2: model.channelCode = BitMath.clearBit(BitMath.setBit(BitMath.clearBit(model.channelCode, 0), 1), 6);   break;
                case 3: model.channelCode = BitMath.clearBit(BitMath.setBit(BitMath.setBit(model.channelCode, 0), 1), 6);     break;
                case 4: model.channelCode = BitMath.setBit(BitMath.clearBit(BitMath.setBit(model.channelCode, 0), 1), 6);     break;
                case 5: model.channelCode = BitMath.setBit(BitMath.setBit(BitMath.clearBit(model.channelCode, 0), 1), 6);     break;
                case 6: model.channelCode = BitMath.setBit(BitMath.setBit(BitMath.setBit(model.channelCode, 0), 1), 6);       break;
            }
        } else {
            switch (ranges[rangeIndex].weight) {
                case 1: model.channelCode = BitMath.clearBit(BitMath.setBit(BitMath.clearBit(model.channelCode, 2), 3), 4);   break;
                case 2: model.channelCode = BitMath.clearBit(BitMath.clearBit(BitMath.setBit(model.channelCode, 2), 3), 4);   break;
                case 3: model.channelCode = BitMath.clearBit(BitMath.setBit(BitMath.setBit(model.channelCode, 2), 3), 4);     break;
                case 4: model.channelCode = BitMath.setBit(BitMath.setBit(BitMath.clearBit(model.channelCode, 2), 3), 4);     break;
                case 5: model.channelCode = BitMath.setBit(BitMath.clearBit(BitMath.setBit(model.channelCode, 2), 3), 4);     break;
                case 6: model.channelCode = BitMath.setBit(BitMath.setBit(BitMath.setBit(model.channelCode, 2), 3), 4);       break;
            }
        }
        // The base-class gain changes only after the device accepts the byte; a refusal reports
        // code 202 and leaves the base setting as it was.
        if (model.listener.sendControl(64, 224, model.channelCode, 0)) {
            model.superSetChannelGain(index, rangeIndex);
            if (model.listener.isStopping()) {
                model.highRes = true;
            }
        } else {
            model.listener.setSize(202);
        }
    }

    /**
     * rangeIndex is stored before the request so that the weight lookup uses the new range. On
     * success the base range and ChannelTable sampling are updated; otherwise code 200 is
     * reported.
     */
    public static void applyRangeIndex(ScopeModel model, int rangeIndex) {
        model.rangeIndex = rangeIndex;
        int weight = model.getRanges()[model.rangeIndex].weight;
        if (model.listener.sendControl(64, 226, weight, 0)) {
            model.superSetRange(rangeIndex);
            ChannelTable.configureSampling(model);
            if (model.listener.isStopping()) {
                model.highRes = true;
            }
        } else {
            model.listener.setSize(200);
        }
    }

    @Override
    public final void resetSettings() {
        // Offset and third tables are zeroed; only the first-table values and gains are per-range
        // factory numbers, with six per channel to match bands.
        double[][] zeros = {{0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0}};
        double[][] calib = {
                {-0.0040, 0.0102, 0.0237, 0.0240, 0.0532, 0.1123},
                {0.0023,  0.0166, 0.0304, 0.0115, 0.0885, 0.1524}
        };
        settings.setPrimaryValues(calib, zeros, zeros);
        double[][] gains = {
                {0.94, 1.04, 1.0, 0.949, 0.975, 1.0089},
                {0.94, 1.027, 0.9918, 0.972, 0.962, 1.0067}
        };
        settings.setScales(gains);
    }

    @Override
    public final void setChannelGain(int index, int range) {
        // Ranges outside the bands array, such as -1 or 6, are dropped without notice. Valid ones
        // are posted as ChannelTask mode 1, while setBand below uses mode 0.
        if (range >= 0 && range < bands.length) {
            synchronized(lock) {
                taskQueue.post(new ChannelTask(this, index, range, 1));
            }
        }
    }

    @Override
    public final void setBand(int index, int level) {
        taskQueue.post(new ChannelTask(this, index, level, 0));
    }

    @Override
    public final void setControl(int index, int value) {
        boolean success;
        // Only control 0 is handled. Model choice 0 sends device value 1 and choice 1 sends 3; any
        // other choice fails and reports code 1901. The choice is saved to preferences only on
        // success.
        switch (index) {
            case 0:
                switch (value) {
                    case 0: success = listener.sendControl(64, 231, 1, 0); break;
                    case 1: success = listener.sendControl(64, 231, 3, 0); break;
                    default: success = false;
                }
                if (success) {
                    PrefsStore.putInt2(value, "49534453323035M");
                    super.setControl(index, value);
                } else {
                    listener.setSize(1901);
                }
        }
    }

    @Override
    public final void setParam(double currentPosition, int flag) {
        // calibration gets the call first; a true result means the call was consumed and the base
        // class never sees it.
        if (calibration.applyOffset(currentPosition, flag)) {
            return;
        }
        super.setParam(currentPosition, flag);
    }

    @Override
    public final void setRange(int index) {
        synchronized(lock) {
            taskQueue.post(new DeferredTask(index, 9, this));
        }
    }

    /**
     * Clears highRes so the next acquireData reads data instead of restarting. restartTimer is
     * replaced on both paths, so the later re-enqueues in acquireData use the new task. Always
     * returns true.
     */
    @Override
    public final boolean canStart() {
        highRes = false;
        ChannelTable.updateBufferSize(this);
        // The high-res path needs the preference, highResMode and a range frequency of at most
        // 1,000,000. Otherwise highResTimer is added only at 500,000 or more, so at 750,000 with
        // the preference off the queue order is status, high-res, then restart timer.
        if (PrefsStore.getBoolean2("setHighRes", false) && getRanges()[rangeIndex].frequency <= 1_000_000 && highResMode) {
            listener.calibration.start2(this, blockSize, 0, 3);
            restartTimer = new DelayedTask(5, new ControllerTask(this, 3), 0);
            synchronized (lock) {
                taskQueue.enqueue(statusTimer);
                taskQueue.enqueue(restartTimer);
            }
        } else {
            synchronized (lock) {
                restartTimer = new DelayedTask(5, new ControllerTask(this, 4), 0);
                taskQueue.enqueue(statusTimer);
                if (getRanges()[rangeIndex].frequency >= 500000) {
                    taskQueue.enqueue(highResTimer);
                }
                taskQueue.enqueue(restartTimer);
            }
        }
        return true;
    }

    @Override
    public final void onStop() {
        taskQueue.enqueue(highResTimer);
    }

    /**
     * Does nothing unless highRes is set or listener.isStopping() is true.
     */
    public final void acquireData() {
        if (highRes) {
            canStart();
            return;
        }
        if (listener.isStopping()) {
            // -20 is the most favoured Linux nice value, giving the reading thread top priority.
            Process.setThreadPriority(-20);
            listener.readInterleaved(pcmBuffer, state, blockSize);
            outIndex = 0;
            channels[0].resetAccumulators();
            channels[1].resetAccumulators();
            analyzer.loadSettings();
            // Runs at most once. The loop only gives the catch a way to skip the statistics and
            // the ready check, while the band auto-adjust below still runs.
            while (true) {
                try {
                    sampleIndex = 0;
                    while (true) {
                        if (sampleIndex >= frameLength * 2) {
                            break;
                        }
                        // Bytes are read as unsigned and centred by subtracting 128, so 0 gives
                        // -128, 128 gives 0 and 255 gives 127. Even offsets belong to channel 0
                        // and odd offsets to channel 1.
                        sample = (short) ((((int) pcmBuffer[sampleIndex]) & 255) - 128);
                        floatBuffers[0][outIndex] = channels[0].computeSample(sample);
                        sample = (short) ((((int) pcmBuffer[sampleIndex + 1]) & 255) - 128);
                        floatBuffers[1][outIndex] = channels[1].computeSample(sample);
                        analyzer.processSample((double) floatBuffers[TriggerController.instance.index][outIndex]);
                        outIndex++;
                        sampleIndex += 2;
                    }
                    channels[0].computeStats(frameLength);
                    channels[1].computeStats(frameLength);
                    if (listener != null && listener.isStopping() && analyzer.isReady()) {
                        listener.setSize(9);
                    }
                    break;
                } catch (NullPointerException e) {
                    // skip the statistics if a buffer is missing
                    break;
                }
            }
            autoAdjustBand(this, channels[0], 3);
            autoAdjustBand(this, channels[1], 3);
            // The timers mirror canStart: at 500,000 or more, status, high-res and restart are
            // queued; below that, only restart.
            if (listener.isStopping()) {
                synchronized(lock) {
                    if (getRanges()[rangeIndex].frequency >= 500000) {
                        taskQueue.enqueue(statusTimer);
                        taskQueue.enqueue(highResTimer);
                        taskQueue.enqueue(restartTimer);
                    } else {
                        taskQueue.enqueue(restartTimer);
                    }
                }
            }
        }
    }

    @Override
    public final void setSize(int value) {
        // Code 1903 restores the factory calibration before the base class handles the code.
        if (value == 1903) {
            resetSettings();
        }
        super.setSize(value);
    }

    @Override
    public final double getBandValue(int index) {
        // A negative calibration value means no override; zero or more is returned as is.
        double value = calibration.getOffset(index);
        if (value >= 0) return value;
        return super.getBandValue(index);
    }

    public ScopeModel() {
    }

    /**
     * The static applyRange and applyRangeIndex cannot use super, so these wrappers reach the base
     * implementations.
     */
    private void superSetChannelGain(int index, int range) {
        super.setChannelGain(index, range);
    }

    private void superSetRange(int index) {
        super.setRange(index);
    }
}
