/*
 * Runs a two-channel capture device as an oscilloscope. Most setters post or enqueue tasks on
 * taskQueue instead of changing state directly, and the static callSuper helpers expose the
 * superclass implementations. canStart picks which read and poll tasks run. acquireFrame reads a
 * block of raw bytes, averages it into floatBuffers for channel 0 plus either channel 1 or four
 * logic lines, feeds the trigger analyzer, and re-enqueues a read while the listener reports
 * isStopping. configureChannels and configureTrigger pack gains and trigger state, including
 * timeDivisionIndex and offsetVolts set by the setters, into control words sent with request 0x80.
 */
package com.mideto;

import android.os.Process;

import java.util.Arrays;

public class Oscilloscope extends SoundEngine {

    /**
     * Number of bytes requested per read. acquireFrame walks pcmBuffer up to this count, so it
     * must not exceed pcmBuffer's 0x20000 (131072) bytes.
     */
    public volatile int bufferSize = 0x20000;
    /**
     * Set by configureTrigger while capture runs; the next acquireFrame then calls canStart
     * instead of reading.
     */
    public boolean highResPending = false;
    /**
     * Trigger level in pixels. setLevel clamps it to 6..250, and configureTrigger places it in the
     * high byte of the trigger word.
     */
    public volatile int timeDivisionIndex = 0;
    /**
     * Written by setParam for id 0x34. configureTrigger sends 0xfff when this is zero and 0x7fff
     * otherwise.
     */
    public volatile double offsetVolts = 0.5;
    public byte[] scratch;
    public SlotTable channelStatus;
    public DelayedTask fastReadTask;
    /**
     * When true, acquireFrame copies bytes 2 and 3 over bytes 0 and 1 of each frame before
     * decoding.
     */
    public boolean swapChannels;
    public byte[] pcmBuffer = new byte[0x20000];
    /**
     * Write position and running sums for the averaging loop in acquireFrame; the sums are reset
     * for each output sample.
     */
    public volatile int outputIndex;
    public volatile double accumulator0, accumulator1;

    public Oscilloscope(ScopeController5 parentContext) {
        scratch = new byte[1];
        gainEnabled = true;
        enabled = false;
        autoMode = true;
        maxLevel = 4;
        frameLength = 0x1000;
        modelCode = 346236611;

        // Twenty timebase entries. getRanges may return a high-resolution table instead, and
        // rangeIndex indexes whichever list is returned.
        selectRange(
                new ChannelRange[]{
                        new ChannelRange(781.25, 4, 64, 1),
                        new ChannelRange(1562.5, 4, 32, 1),
                        new ChannelRange(3125.0, 4, 16, 1),
                        new ChannelRange(6250.0, 4, 8, 1),
                        new ChannelRange(12500.0, 4, 4, 1),
                        new ChannelRange(25000.0, 4, 2, 1),
                        new ChannelRange(50000.0, 4, 1, 1),
                        new ChannelRange(125000.0, 36, 1, 1),
                        new ChannelRange(250000.0, 68, 1, 1),
                        new ChannelRange(500000.0, 100),
                        new ChannelRange(781250.0, 12, 1),
                        new ChannelRange(1562500.0, 8, 8),
                        new ChannelRange(3125000.0, 8, 4),
                        new ChannelRange(6250000.0, 8, 2),
                        new ChannelRange(12500000.0, 8, 1),
                        new ChannelRange(6250000.0, 0, 16),
                        new ChannelRange(12500000.0, 0, 8),
                        new ChannelRange(25000000.0, 0, 4),
                        new ChannelRange(50000000.0, 0, 2),
                        new ChannelRange(100000000.0, 0, 1)},
                625000.0, 1.0E7);

        // Firmware at or above 0x50e9 gets seven gain bands reaching 10.0; older firmware gets six
        // ending at 5.0. configureChannels decodes each band's weight with the rule for the
        // matching version.
        if (OscDevice.getOscVersion() >= 0x50e9) {
            bands = new ChannelRange[]{
                    new ChannelRange(0.1, 7),
                    new ChannelRange(0.25, 6),
                    new ChannelRange(0.5, 5),
                    new ChannelRange(1.0, 4),
                    new ChannelRange(2.5, 3),
                    new ChannelRange(5.0, 2),
                    new ChannelRange(10.0, 1)};
        } else {
            bands = new ChannelRange[]{
                    new ChannelRange(0.1, 6),
                    new ChannelRange(0.25, 5),
                    new ChannelRange(0.5, 4),
                    new ChannelRange(1.0, 3),
                    new ChannelRange(2.0, 2),
                    new ChannelRange(5.0, 1)};
        }

        //   Acquisition tasks
        mainTask = new DelayedTask(5, new DeviceTask2(this, 3), 0);
        // canStart replaces pollTask and mainTask later, so these are only the initial choices.
        // fastReadTask is never replaced and is used by scheduleReadTask above 500 kHz.
        pollTask = new DelayedTask(0x33, new DeviceTask2(this, 4), 0);
        fastReadTask = new DelayedTask(0x33, new DeviceTask2(this, 5), 1);
        extraTask = new DelayedTask(4, new DeviceTask2(this, 6), 0);

        init(parentContext, 2, 8, null, 0);

        //   Channels
        channelStatus = new SlotTable(4, null);
        channelStatus.setSlotLabel(0, "L0");
        channelStatus.setSlotLabel(1, "L1");
        channelStatus.setSlotLabel(2, "L2");
        channelStatus.setSlotLabel(3, "L3");

        // A zeroed settings record is filled first: by calibration (1903) in high-resolution mode,
        // or by a reset (1902) otherwise; see setSize.
        if (settings.isZero()) {
            if (highResMode) {
                setSize(1903);
            } else {
                setSize(1902);
            }
        }

        // Calls the superclass setChannelGain directly instead of the queued override, so stored
        // gains apply during construction.
        for (int i = 0; i < super.getBandValue(8); i++) {
            super.setChannelGain(i, settings.maxIndices[i]);
            applyBand(i, settings.modes[i], true);
        }

        //   Update
        setRange(settings.defaultIndex);
        // Sends the initial channel word and trigger level, then waits for the queue to drain
        // before notifications are enabled.
        configureChannels();
        setLevel(TriggerController.instance.scale);
        taskQueue.waitIdle();
        notifyEnabled = true;
    }


    public static void scheduleReadTask(Oscilloscope scope) {
        scope.listener.sendControl(0x80, 0x33, 0, 0);

        // Above 500 kHz the fast read task is queued, otherwise mainTask. A frequency of exactly
        // 500000.0 still takes mainTask.
        double frequency = scope.getRanges()[scope.rangeIndex].frequency;
        TaskScheduler queue = scope.taskQueue;
        if (frequency > 500000.0)
            queue.enqueue(scope.fastReadTask);
        else
            queue.enqueue(scope.mainTask);
    }

    /**
     * These static helpers reach the superclass behaviour that the overrides below replace with
     * queued tasks.
     */
    public static void callSuperSetRange(Oscilloscope scope, int rangeIndex) {
        scope.superSetRange(rangeIndex);
    }

    public static void callSuperSetChannelGain(Oscilloscope scope, int channel, int scaleIndex) {
        scope.superSetChannelGain(channel, scaleIndex);
    }

    public static void callSuperSetFilter(Oscilloscope scope, int filter) {
        scope.superSetFilter(filter);
    }

    public static void callSuperSetLevel(Oscilloscope scope, double level) {
        scope.superSetLevel(level);
    }

    public static void callSuperSetScale(Oscilloscope scope, int scale) {
        scope.superSetScale(scale);
    }


    @Override
    public final void setChannelGain(int channel, int scaleIndex) {
        // Indices outside bands are dropped silently. Otherwise the change is applied later by the
        // posted task of kind 1.
        if (scaleIndex < 0 || scaleIndex >= bands.length)
            return;

        synchronized (lock) {
            taskQueue.post(new ChannelParamTask(this, channel, scaleIndex, 0x1));
        }
    }

    @Override
    public final void setBand(int channel, int band) {
        int taskKind = 0x0;
        // Posts a task of kind 0 without holding lock.
        taskQueue.post(new ChannelParamTask(this, channel, band, taskKind));
    }

    @Override
    public final void setParam(double param, int id) {
        // The superclass sees every parameter. Only id 0x34 also stores the offset and queues
        // command 23 with flag 1.
        super.setParam(param, id);
        if (id == 0x34) {
            offsetVolts = param;
            int command = 23;
            int taskKind = 0x0;
            AcquisitionTask2 task = new AcquisitionTask2(this, taskKind);
            int flags = 0x1;
            DelayedTask delayed = new DelayedTask(command, task, flags);
            taskQueue.enqueue(delayed);
        }
    }


    @Override
    public final void setRange(int rangeIndex) {
        synchronized (lock) {
            // The range changes when the posted task of kind 1 runs, not on the calling thread.
            taskQueue.post(new ScopeTask2(this, rangeIndex, 0x1));
        }
    }

    @Override
    public final void setViewIndex(int viewIndex) {
        // The requested view is ignored; the view index is always set to 0.
        super.setViewIndex(0);
    }


    @Override
    public final void setLevel(double level) {
        // The level is converted to a pixel and clamped, so a level at pixel 300 becomes 250. That
        // pixel is then turned back into a level relative to halfCount, and the result is what
        // gets queued with command 231.
        timeDivisionIndex = getCurrentChannel().toPixel(level, false);
        if (timeDivisionIndex > 250)
            timeDivisionIndex = 250;
        if (timeDivisionIndex < 6)
            timeDivisionIndex = 6;

        double scaledLevel = getCurrentChannel().computeSample(timeDivisionIndex - getCurrentChannel().halfCount);
        taskQueue.enqueue(new DelayedTask(231, new LevelTask(this, scaledLevel, 1), 1));
    }

    @Override
    public final void setFilter(int filter) {
        // Both setFilter and setScale queue command 231 with a ScopeTask2: kind 2 for the filter
        // and kind 0 for the scale.
        int command = 231;
        int taskKind = 0x2;
        ScopeTask2 task = new ScopeTask2(this, filter, taskKind);
        int flags = 0x1;
        DelayedTask delayed = new DelayedTask(command, task, flags);
        taskQueue.enqueue(delayed);
    }


    @Override
    public final void setScale(int scale) {
        int command = 231;
        int taskKind = 0x0;
        ScopeTask2 task = new ScopeTask2(this, scale, taskKind);
        int flags = 0x1;
        DelayedTask delayed = new DelayedTask(command, task, flags);
        taskQueue.enqueue(delayed);
    }


    @Override
    public final boolean canStart() {
        // Clearing the flag first stops the next acquireFrame from calling canStart again.
        this.highResPending = false;

        pollTask = new DelayedTask(0x33, new DeviceTask2(this, 0), 0);
        // There are three start paths. At or below 500 kHz with trigger state 2, one task of kind
        // 1 is queued. Otherwise, if the setHighRes preference is on, the frequency is at most 1
        // MHz and highResMode holds, poll and main become AcquisitionTask2 jobs and calibration
        // starts. In all other cases mainTask is rebuilt and pollTask is queued. Every path
        // returns true.
        if ((double) getRanges()[rangeIndex].frequency <= 500000.0 && TriggerController.isState(2)) {
            taskQueue.enqueue(new DelayedTask(5, new DeviceTask2(this, 1), 0));
        } else if (PrefsStore.getBoolean2("setHighRes", false) && (double) getRanges()[rangeIndex].frequency <= 1000000.0 && highResMode) {
            pollTask = new DelayedTask(0x33, new AcquisitionTask2(this, 1), 0);
            mainTask = new DelayedTask(5, new AcquisitionTask2(this, 2), 0);
            listener.calibration.start2(this, blockSize, 0, 0);
            // Both tasks are queued under lock, so the locked enqueue in acquireFrame cannot fall
            // between them.
            synchronized (lock) {
                taskQueue.enqueue(pollTask);
                taskQueue.enqueue(mainTask);
            }
        } else {
            mainTask = new DelayedTask(5, new DeviceTask2(this, 2), 0);
            taskQueue.enqueue(pollTask);
        }

        return true;
    }

    @Override
    public final void onStop() {
        // Stopping only queues extraTask.
        taskQueue.enqueue(extraTask);
    }

    public final void acquireFrame() {
        if (this.highResPending) {
            canStart();
            return;
        }
        if (listener.isStopping()) {
            // 0xffffffec is -20, the top of the Linux nice scale, so reads run at the highest
            // thread priority.
            Process.setThreadPriority(0xffffffec);

            if (getRanges()[rangeIndex].frequency > 500000.0){
                // A -1 result here means the read failed and capture stops; the byte count is
                // divided into blocks after that check.
                sampleIndex = listener.readFrame(pcmBuffer, bufferSize);
            }else {
                sampleIndex = listener.readBlock(pcmBuffer, bufferSize);
            }

            if (sampleIndex == -1) {
                listener.stopAcquisition();
                return;
            }
            // Each output sample uses blockSize pairs of bytes, so 131072 bytes with blockSize 4
            // give 16384 samples per frame.
            frameLength = sampleIndex / blockSize / 2;
            sampleIndex = 0;

            if (swapChannels) {
                pcmBuffer[0] = pcmBuffer[2];
                pcmBuffer[1] = pcmBuffer[3];
            }
            outputIndex = 0;
            // The logic path decodes one analog channel plus four logic lines. The other path
            // decodes two analog channels from interleaved byte pairs.
            boolean logicEnabled = channelStatus.running;
            ChannelState[] channels = this.channels;

            try {
                if (logicEnabled) {
                    // One analog channel, the second byte of each pair carries the logic lines
                    channels[0].resetAccumulators();
                    byte[] digitalData = channelStatus.buffer;
                    // The logic buffer is cleared here because the lines below only OR bits into
                    // it.
                    Arrays.fill(digitalData, (byte) 0x0);
                    analyzer.loadSettings();

                    while (sampleIndex < bufferSize) {

                        accumulator0 = 0.0;
                        averageCount = 0;

                        while (averageCount < blockSize) {
                            // Unsigned bytes are centred by subtracting 128, so 0x00 becomes -128
                            // and 0xff becomes 127. The extra increment skips the logic byte in
                            // each pair.
                            accumulator0 += (double) (pcmBuffer[sampleIndex++] & 0xff) - 128.0;
                            ++sampleIndex;
                            ++averageCount;
                        }

                        accumulator0 /= (double) blockSize;
                        floatBuffers[0][outputIndex] = this.channels[0].computeSample(accumulator0);

                        // Reads the logic byte of the last pair in the block. Bit 0x40 goes to bit
                        // 0, 0x80 to bit 1, 0x20 to bit 2 and 0x10 to bit 3, so a byte of 0xC0
                        // yields 3.
                        digitalData[outputIndex] = (byte) (digitalData[outputIndex] | (byte) ((pcmBuffer[sampleIndex - 1] & 0x40) >> 6));
                        digitalData[outputIndex] = (byte) (digitalData[outputIndex] | (byte) ((pcmBuffer[sampleIndex - 1] & 0x80) >> 6));
                        digitalData[outputIndex] = (byte) (digitalData[outputIndex] | (byte) ((pcmBuffer[sampleIndex - 1] & 0x20) >> 3));
                        digitalData[outputIndex] = (byte) (digitalData[outputIndex] | (byte) ((pcmBuffer[sampleIndex - 1] & 0x10) >> 1));

                        // The trigger analyzer receives the channel selected by
                        // TriggerController's index.
                        analyzer.processSample(floatBuffers[TriggerController.instance.index][outputIndex]);
                        ++outputIndex;
                    }

                    this.channels[0].computeStats(frameLength);

                    // Size 9 is set only while capture still runs and the analyzer reports ready.
                    if (listener != null && (listener.isStopping() && analyzer.isReady())) {
                        listener.setSize(0x9);
                    }

                    autoAdjustBand(this, this.channels[0], 0);

                } else {
                    channels[0].resetAccumulators();
                    this.channels[1].resetAccumulators();
                    analyzer.loadSettings();

                    while (sampleIndex < bufferSize) {

                        accumulator0 = 0.0;
                        accumulator1 = 0.0;
                        averageCount = 0;

                        while (averageCount < blockSize) {
                            // Bytes alternate between channel 0 and channel 1, so each inner step
                            // consumes one pair.
                            accumulator0 += (double) (pcmBuffer[sampleIndex++] & 0xff) - 128.0;
                            accumulator1 += (double) (pcmBuffer[sampleIndex++] & 0xff) - 128.0;
                            ++averageCount;
                        }

                        accumulator0 /= (double) blockSize;
                        accumulator1 /= (double) blockSize;

                        floatBuffers[0][outputIndex] = this.channels[0].computeSample(accumulator0);
                        floatBuffers[1][outputIndex] = this.channels[1].computeSample(accumulator1);
                        analyzer.processSample(floatBuffers[TriggerController.instance.index][outputIndex]);
                        ++outputIndex;
                    }

                    this.channels[0].computeStats(frameLength);
                    this.channels[1].computeStats(frameLength);

                    if (listener != null && (listener.isStopping() && analyzer.isReady())) {
                        listener.setSize(0x9);
                    }

                    autoAdjustBand(this, this.channels[0], 0);
                    autoAdjustBand(this, this.channels[1], 0);
                }
            } catch (NullPointerException ignored) {
                // the frame is dropped
            }

            // Reading continues only while isStopping holds. The next read, pollTask above 500 kHz
            // and mainTask otherwise, is queued under the same lock that canStart uses.
            if (listener.isStopping()) {
                synchronized (lock) {
                    if (getRanges()[rangeIndex].frequency > 500000.0) {
                        taskQueue.enqueue(pollTask);
                    } else {
                        taskQueue.enqueue(mainTask);
                    }
                }
            }
        }
    }


    public final boolean configureChannels() {
        // Bit 0 of the flags is set when the logic slots are not running.
        int flags = !channelStatus.running ? 1 : 0;
        int version = OscDevice.getOscVersion();
        ChannelRange[] scales = bands;
        ChannelState[] channels = this.channels;
        int secondBits = 64;
        int firstBits = 6;
        // The gain coding depends on the firmware version
        if (version >= 0x50e9) {
            // Cases fall through. Weights 1 to 4 add flag 8. The gain bits become 0 for weight 1,
            // 2 for weights 2 and 5, and 4 for weights 3 and 6, while weights 4 and 7 keep the
            // default of 6.
            switch (scales[channels[0].value].weight) {
                case 1:
                    flags |= 8;
                default:
                    firstBits = 0;
                    break;
                case 2:
                    flags |= 8;
                case 5:
                    firstBits = 2;
                    break;
                case 3:
                    flags |= 8;
                case 6:
                    firstBits = 4;
                    break;
                case 4:
                    flags |= 8;
                    break;
                case 7:
                    break;
            }
            // Weights 2, 3 and 4 give flags 2, 4 and 6 without bit 64. Weights 5, 6 and 7 give the
            // same flags and keep bit 64. Any other weight clears bit 64.
            switch (bands[this.channels[1].value].weight) {
                case 2:
                    flags |= 2;
                    secondBits = 0;
                    break;
                case 3:
                    flags |= 4;
                    secondBits = 0;
                    break;
                case 4:
                    flags |= 6;
                    secondBits = 0;
                    break;
                case 5:
                    flags |= 2;
                    break;
                case 6:
                    flags |= 4;
                    break;
                case 7:
                    flags |= 6;
                    break;
                default:
                    secondBits = 0;
                    break;
            }
        } else {
            // Older rule: weights 0 to 3 add flag 8. The gain bits are 0 for weights 0 and 1, 2
            // for 2 and 4, 4 for 3 and 5, and 6 for weight 6.
            switch (scales[channels[0].value].weight) {
                case 0:
                case 1:
                    flags |= 8;
                default:
                    firstBits = 0;
                    break;
                case 2:
                    flags |= 8;
                case 4:
                    firstBits = 2;
                    break;
                case 3:
                    flags |= 8;
                case 5:
                    firstBits = 4;
                    break;
                case 6:
                    firstBits = 6;
                    break;
            }
            // Older rule: weights 2 and 3 set flags 2 and 4 without bit 64. Weights 4, 5 and 6 set
            // flags 2, 4 and 6 and keep bit 64.
            switch (bands[this.channels[1].value].weight) {
                case 2:
                    flags |= 2;
                    secondBits = 0;
                    break;
                case 3:
                    flags |= 4;
                    secondBits = 0;
                    break;
                case 4:
                    flags |= 2;
                    break;
                case 5:
                    flags |= 4;
                    break;
                case 6:
                    flags |= 6;
                    break;
                default:
                    secondBits = 0;
                    break;
            }
        }

        // The flags form the high byte, with 0x10 added when channel 1 is off, and the gain bits
        // form the low byte. Example with new firmware, logic off, channel 0 at weight 2 and
        // channel 1 enabled at weight 6: flags are 13 and the word is 13 << 8 | 2 | 64 = 0xD42.
        int command = (!this.channels[1].enabled ? flags | 0x10 : flags) << 8 | firstBits | secondBits;
        return listener.sendControl(0x80, 0x24, command, 0);
    }


    public final boolean configureTrigger() {
        // The pixel level goes into bits 8 to 15. Bit 0 marks a nonzero trigger mode and bit 1
        // marks trigger flags equal to 1, so pixel 128 with both set gives 0x8003.
        int value = 0xff00 & (timeDivisionIndex << 8);
        if (TriggerController.instance.mode != 0) {
            value |= 0x1;
        }
        if (TriggerController.instance.flags == 0x1)
            value |= 0x2;

        // Only the result of this send is returned; the offset send below is not checked.
        boolean sent = listener.sendControl(0x80, 231, value, 0);

        if (this.offsetVolts == 0.0) {
            listener.sendControl(0x80, 0x17, 0xfff, 0);
        } else {
            listener.sendControl(0x80, 0x17, 0x7fff, 0);
        }

        if (listener.isStopping()) {
            // The next acquireFrame sees this flag and restarts capture through canStart.
            this.highResPending = true;
        }
        return sent;
    }


    @Override
    public final void setSize(int size) {
        // 1902 resets the settings and 1903 applies calibration. Every size, these two included,
        // is then passed to the superclass.
        switch (size) {
            case 1902:
                resetSettings();
                break;
            case 1903:
                CalibrationUtil.applyCalibration(this);
        }
        super.setSize(size);
    }


    @Override
    public final SlotTable getProvider() {
        return channelStatus;
    }

    @Override
    public final double getBandValue(int bandIndex) {
        // Band value 5 reports the slot table size; every other index comes from the superclass.
        if (bandIndex == 0x5)
            return channelStatus.size;
        else
            return super.getBandValue(bandIndex);
    }


    @Override
    public final ChannelRange[] getRanges() {
        // The high-resolution table is used only when highResMode, autoMode and the setHighRes
        // preference all hold, and rangeIndex then indexes that table.
        if (highResMode && autoMode && PrefsStore.getBoolean2("setHighRes", false)) {
            return TimebaseTables.timebaseTable2;
        } else
            return super.getRanges();
    }

    /**
     * Builds an unconfigured instance. No ranges, bands, tasks or slot table are set up here, and
     * fastReadTask and channelStatus stay null.
     */
    public Oscilloscope() {}

    private void superSetRange(int rangeIndex) {
        super.setRange(rangeIndex);
    }

    private void superSetChannelGain(int channel, int scaleIndex) {
        super.setChannelGain(channel, scaleIndex);
    }

    private void superSetFilter(int filter) {
        super.setFilter(filter);
    }

    private void superSetLevel(double level) {
        super.setLevel(level);
    }

    private void superSetScale(int scale) {
        super.setScale(scale);
    }
}
