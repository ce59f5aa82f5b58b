/*
 * Drives a capture device on top of SoundEngine. The tracer constructor fixes the ranges, eight
 * gain bands and three delayed tasks. setRange, setChannelGain and setBand change nothing
 * directly: they post command tasks on taskQueue. canStart picks which tasks to enqueue from the
 * current range frequency and a high-resolution flag. sampleLoop reads one block of interleaved
 * bytes, turns every second byte into a signed sample for channel 0, feeds the analyzer and
 * enqueues the tasks again. The static Direct methods reach the base-class setters that the
 * overrides replace.
 */
package com.mideto;

public class ScopeSampler extends SoundEngine {
    /**
     * When set, the next sampleLoop pass calls canStart instead of reading a block, and canStart
     * clears it again.
     */
    public boolean restartPending = false;
    /**
     * Holds 131072 bytes; sampleLoop reads frameLength byte pairs, so frameLength must stay at or
     * below 65536.
     */
    public byte[] pcmBuffer = new byte[0x20000];

    /**
     * This constructor does not assign the bands or the three tasks; only the tracer constructor
     * builds them.
     */
    public ScopeSampler() {

    }

    /**
     * Инициализация модуля. Задается тип, диапазоны, скорость загрузки, события и начальные значения
     */
    public ScopeSampler(ScopeController5 tracer) {

        modelCode = 437362;
        autoMode = true;
        maxLevel = 9;
        gainEnabled = true;
        enabled = false;

        selectRange(ChannelTable.highFreqScales, 25_000, 16_000_000); // Установка диапазонов работы. 
        // Eight bands, so setChannelGain accepts gain values 0 to 7, which it checks against
        // bands.length.
        bands = new ChannelRange[] {
            new ChannelRange(0.2, 6),
            new ChannelRange(0.4, 0),
            new ChannelRange(1.2, 4),
            new ChannelRange(2.0, 2),
            new ChannelRange(6.5, 134),
            new ChannelRange(13, 128),
            new ChannelRange(32, 132),
            new ChannelRange(64, 130)
        };

        // canStart replaces mainTask with action 3 or 4, so action 0 is used only until the first
        // start.
        mainTask  = new DelayedTask(5, new ActionTask(this, 0), 0);
        pollTask  = new DelayedTask(3, new ActionTask(this, 1), 0);
        // Only extraTask gets a non-zero last argument, maxThreshold * 1000; for example, 5 gives
        // 5000.
        extraTask = new DelayedTask(4, new ActionTask(this, 2), maxThreshold * 1000);

        // init runs before setRange and the gain loop, which read settings.
        init(tracer, 1, 8, null, 0);
        // This call goes through the override, so the range change is posted as a task, not
        // applied here.
        setRange(settings.defaultIndex);
        for(int b = 0; b < getBandValue(8); b++) {
            // Out-of-range maxIndices entries are dropped silently by the bounds check in
            // setChannelGain.
            setChannelGain(b, settings.maxIndices[b]);
            setBand(b, settings.modes[b]);
        }
        notifyEnabled = true;
    }

    @Override
    public final void resetSettings() {
        // Each array has one entry per band; vBandOffsets is all zero and is passed as both the
        // second and the third argument.
        double[][]
                vBandOffsets = {{.000, .000, .000, .000, .000, .000, .000, .000}},
                vOffsets     = {{.038, .056, .121, .154, 1.230, 1.820, 3.230, 4.900}},
                vGainScale   = {{.9800, 1.2181, 1.01325, 1.21650, 1.0255, 1.0273, 1.0440, 1.0590}};
        settings.setPrimaryValues(vOffsets, vBandOffsets, vBandOffsets);
        settings.setScales(vGainScale);
    }

    @Override
    public final void setChannelGain(int channel, int value) {
        // For example, a value of 8 or -1 returns without posting anything.
        if(value < 0 || value >= bands.length) return;
        synchronized (lock) {
            taskQueue.post(new CommandSendTask(this, value, channel, 2));
        }
    }

    @Override
    public final void setBand(int channel, int value) {
        // Only channel 0 posts a CommandTask; calls for any other channel do nothing.
        switch(channel) {
            case 0:
                taskQueue.post(new CommandTask(this, value, channel, 6));
                break;
        }
    }

    @Override
    public final void setRange(int index) {
        synchronized (lock) {
            taskQueue.post(new ThemeUpdateTask(index, 6, this));
        }
    }

    @Override
    public final boolean canStart() {
        // It is cleared first, so a start that sampleLoop triggered is not repeated on its next
        // pass.
        restartPending = false;
        ChannelTable.updateBufferSize(this);
        // The high-res path needs all three conditions, so a 2 MHz range always takes the else
        // branch.
        if (FeatureFlags2.getBoolean2("setHighRes", false) && getRanges()[rangeIndex].frequency <= 1_000_000 && highResMode) {
            listener.calibration.start2(this, blockSize, 0, 3);
            mainTask = new DelayedTask(5, new ActionTask(this, 3), 0);
            synchronized (lock) {
                taskQueue.enqueue(pollTask);
                taskQueue.enqueue(mainTask);
            }
        } else {
            synchronized (lock) {
                mainTask = new DelayedTask(5, new ActionTask(this, 4), 0);
                taskQueue.enqueue(pollTask);
                // extraTask is queued only for ranges at or above 500 kHz.
                if(getRanges()[rangeIndex].frequency >= 500_000) {
                    taskQueue.enqueue(extraTask);
                }
                taskQueue.enqueue(mainTask);
            }
        }
        return true;
    }

    @Override
    public final void onStop() {
        // Stopping queues extraTask alone.
        taskQueue.enqueue(extraTask);
    }

    @Override
    public final void setSize(int size) {
        // Runs before super.setSize, so the base class handles size 1903 after the reset.
        if(size == 1903) { // Сброс скалы каналов и полосы
            resetSettings();
        }
        super.setSize(size);
    }

    /**
     * Поток считывания сэмплов с устройства и распределения их в буферы
     * @param sampler экземпляр сэмплера
     */
    public static void sampleLoop(final ScopeSampler sampler) {
        // A pending restart replaces this pass: no block is read and no tasks are re-queued here.
        if(sampler.restartPending) {
            sampler.canStart();
            return;
        }
        if (sampler.listener.isStopping()) {
            // -20 is the most favourable Linux nice value.
            android.os.Process.setThreadPriority(-20);
            sampler.listener.readInterleaved(sampler.pcmBuffer, sampler.state, sampler.blockSize);
            sampler.outIndex = 0;
            sampler.channels[0].resetAccumulators();
            sampler.analyzer.loadSettings();
            try {
                // Loop state lives in the instance fields sampleIndex, outIndex and sample, not in
                // locals.
                for (sampler.sampleIndex = 0; sampler.sampleIndex < sampler.frameLength * 2; sampler.sampleIndex += 2) {
                    // Only the odd byte of each pair is used, as unsigned minus 128: 0x9C (156)
                    // gives 28, 0x00 gives -128 and 0xFF gives 127.
                    sampler.sample = (short) ((sampler.pcmBuffer[sampler.sampleIndex + 1] & 0xFF) - 128);
                    sampler.floatBuffers[0][sampler.outIndex] = sampler.channels[0].computeSample(sampler.sample);
                    sampler.analyzer.processSample(sampler.floatBuffers[0][sampler.outIndex]);
                    sampler.outIndex++;
                }
                sampler.channels[0].computeStats(sampler.frameLength);
                if (sampler.listener != null && sampler.listener.isStopping()) {
                    if(sampler.analyzer.isReady()) {
                        sampler.listener.setSize(9);
                    }
                }
            } catch (NullPointerException ignored) {
            }
            // This runs even when a NullPointerException cut the block short.
            autoAdjustBand(sampler, sampler.channels[0], 3);
            if (sampler.listener.isStopping()) {
                synchronized (sampler.lock) {
                    // Above 500 kHz, poll, extra and main tasks are queued in that order;
                    // otherwise only mainTask is queued.
                    if (sampler.getRanges()[sampler.rangeIndex].frequency > 500_000) {
                        sampler.taskQueue.enqueue(sampler.pollTask);
                        sampler.taskQueue.enqueue(sampler.extraTask);
                        sampler.taskQueue.enqueue(sampler.mainTask);
                    }
                    else {
                        sampler.taskQueue.enqueue(sampler.mainTask);
                    }
                }
            }
        }
    }

    // Вызов реализации базового класса в обход переопределения
    public static void setRangeDirect(ScopeSampler sampler, int index) {
        // It goes through a private helper because a super call cannot be made from a static
        // method.
        sampler.superSetRange(index);
    }

    // Вызов реализации базового класса в обход переопределения
    public static void setChannelGainDirect(ScopeSampler sampler, int channel, int value) {
        sampler.superSetChannelGain(channel, value);
    }

    private void superSetRange(int index) {
        super.setRange(index);
    }

    private void superSetChannelGain(int channel, int value) {
        super.setChannelGain(channel, value);
    }
}
