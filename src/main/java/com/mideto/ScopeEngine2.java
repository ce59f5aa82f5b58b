/*
 * Drives a two-channel sampler. The constructor sets ranges, bands and tasks, calls init, and then
 * posts the initial range and gain. setRange and setChannelGain only post tasks to taskQueue under
 * lock, while the static setChannel and relay methods reach the base-class setters directly.
 * canStart picks the chain of queued tasks; processSamples reads one interleaved 8-bit block,
 * converts it per channel, feeds the trigger analyzer, steps the gain, and re-enqueues the chain.
 * setChannel sets needsRestart, which makes the next processSamples call canStart instead of
 * reading.
 */
package com.mideto;

public class ScopeEngine2 extends SoundEngine {
    /**
     * Holds one block of interleaved byte pairs; a block uses frameLength * 2 bytes.
     */
    public byte[] pcmBuffer = new byte[0x20000];
    public boolean needsRestart;

    // Constructor — initializes channels, calibration, and tasks
    public ScopeEngine2(ScopeController5 scope) {
        this.needsRestart = false;
        this.gainEnabled = true;
        this.enabled = false;
        this.autoMode = false;
        this.maxLevel = 9;
        this.modelCode = 678337773;
        this.selectRange(ChannelTable.highFreqScales, 25000.0, 1.6E7);
        // Four bands, so setChannelGain accepts indices 0 to 3.
        this.bands = new ChannelRange[] { new ChannelRange(0.125, 3), new ChannelRange(1.0, 0),
            new ChannelRange(2.5, 2), new ChannelRange(5.0, 1) };
        // mainTask is replaced by a PollingTask whenever canStart runs.
        this.mainTask = new DelayedTask(5, new ScanTask(this, 0), 0);
        this.pollTask = new DelayedTask(3, new ScanTask(this, 1), 0);
        this.extraTask = new DelayedTask(4, new ScanTask(this, 2), 0);
        // init runs before the lines below, which read settings and channels.
        this.init(scope, 2, 8, null, 0);
        this.setRange(this.settings.defaultIndex);
        this.channels[0].setMode(this.settings.modes[0]);
        this.channels[1].setMode(this.settings.modes[1]);
        this.setChannelGain(0, this.settings.maxIndices[0]);
        this.listener.sendControl(64, 231, 2, 0);
        this.notifyEnabled = true;
    }

    public ScopeEngine2() {}

    // Switches the active range on the device and flags a restart when needed
    public static void setChannel(ScopeEngine2 sampler, int rangeIdx) {
        sampler.rangeIndex = rangeIdx;
        int weight = sampler.getRanges()[sampler.rangeIndex].weight;
        ScopeController5 controller = sampler.listener;
        ChannelRange[] scales = ChannelTable.highFreqScales;
        // When sendControl returns true, the base range is applied, sampling is reconfigured and a
        // restart is flagged; otherwise the listener gets setSize(200).
        if (controller.sendControl(64, 226, weight, 0)) {
            sampler.superSetRange(rangeIdx);
            ChannelTable.configureSampling(sampler);
            if (sampler.listener.isStopping()) {
                sampler.needsRestart = true;
            }
        } else {
            sampler.listener.setSize(200);
        }
    }

    // Called by scroller A — applies the base class gain setting directly
    public static void relayScrollA(ScopeEngine2 sampler, int channel, int value) {
        sampler.superSetChannelGain(channel, value);
    }

    // Called by scroller B — applies the base class gain setting directly
    public static void relayScrollB(ScopeEngine2 sampler, int channel, int value) {
        sampler.superSetChannelGain(channel, value);
    }

    // Zeroes all calibration offsets, sets gain table to neutral
    @Override
    public final void resetSettings() {
        // zeros is passed as both the second and the third argument, so both refer to one array.
        double[][] zeros = new double[][]{{0.0, 0.0, 0.0, 0.0}, {0.0, 0.0, 0.0, 0.0}};
        this.settings.setPrimaryValues(
            new double[][]{{0.0, 0.0, 0.0, 0.0}, {0.0, 0.0, 0.0, 0.0}},
            zeros,
            zeros);
        this.settings.setScales(new double[][]{{1.0, 1.0, 1.0, 1.0}, {1.0, 1.0, 1.0, 1.0}});
    }

    // Enqueues band selection task for given channel.
    @Override
    public final void setChannelGain(int channelId, int bandIndex) {
        // Out-of-range indices are ignored without notice, so the auto-gain steps stop at the
        // ends: a clipping channel at index 3 asks for 4, which is dropped.
        if (bandIndex < 0) {
        } else {
            if (bandIndex < this.bands.length) {
                synchronized (this.lock) {
                    this.taskQueue.post(new CommandSendTask(this, channelId, bandIndex, 1));
                }
            }
        }
    }

    @Override
    public final void setRange(int rangeIndex) {
        synchronized (this.lock) {
            this.taskQueue.post(new DeferredTask(rangeIndex, 10, this));
        }
    }


    // Selects sampling mode — high-res (polling) or standard (interleaved)
    @Override
    public final boolean canStart() {
        this.needsRestart = false;
        ChannelTable.updateBufferSize(this);
        // The high-resolution chain needs the preference set, a range frequency of at most 1 MHz
        // and highResMode.
        if (PrefsStore.getBoolean2("setHighRes", false)) {
            if (this.getRanges()[this.rangeIndex].frequency <= 1000000.0 && this.highResMode) {
                this.listener.calibration.start2(this, this.blockSize, 0, 0);
                this.mainTask = new DelayedTask(5, new PollingTask(this, 0), 0);
                synchronized (this.lock) {
                    this.taskQueue.enqueue(this.pollTask);
                    this.taskQueue.enqueue(this.mainTask);
                }
                return true;
            }
        }

        synchronized (this.lock) {
            this.mainTask = new DelayedTask(5, new PollingTask(this, 1), 0);
            this.taskQueue.enqueue(this.pollTask);
            // The order is poll, then extra only at 500 kHz and above, then main.
            if (this.getRanges()[this.rangeIndex].frequency >= 500000.0) {
                this.taskQueue.enqueue(this.extraTask);
            }

            this.taskQueue.enqueue(this.mainTask);
        }
        return true;
    }

    @Override
    public final void onStop() {
        this.taskQueue.enqueue(this.extraTask);
    }

    // Reads raw PCM block, converts to float buffers, feeds analyzer and auto-gain
    public final void processSamples() {
        if (this.needsRestart) {
            this.canStart();
        } else {
            if (this.listener.isStopping()) {
                android.os.Process.setThreadPriority(-20);
                this.listener.readInterleaved(this.pcmBuffer, this.state, this.blockSize);
                this.outIndex = 0;

                ChannelState[] channelList = this.channels;
                channelList[0].resetAccumulators();
                channelList[1].resetAccumulators();
                this.analyzer.loadSettings();

                try {
                    for(this.sampleIndex = 0; this.sampleIndex < this.frameLength * 2; this.sampleIndex += 2) {
                        // Unsigned bytes become signed samples: 0x00 gives -128, 0x80 gives 0 and
                        // 0xFF gives 127; even bytes belong to channel 0 and odd bytes to channel
                        // 1.
                        this.sample = (short)((this.pcmBuffer[this.sampleIndex] & 255) - 128);
                        this.floatBuffers[0][this.outIndex] = this.channels[0].computeSample(this.sample);
                        this.shortBuffers[0][this.outIndex] = (short) this.sample;
                        this.sample = (short)((this.pcmBuffer[this.sampleIndex + 1] & 255) - 128);
                        this.floatBuffers[1][this.outIndex] = this.channels[1].computeSample(this.sample);
                        this.shortBuffers[1][this.outIndex] = (short) this.sample;
                        // Only the channel selected by TriggerController.instance.index reaches
                        // the analyzer.
                        this.analyzer.processSample(this.floatBuffers[TriggerController.instance.index][this.outIndex]);
                        ++this.outIndex;
                    }

                    this.channels[0].computeStats(this.frameLength);
                    this.channels[1].computeStats(this.frameLength);
                    if (this.listener != null && this.listener.isStopping() && this.analyzer.isReady()) {
                        this.listener.setSize(9);
                    }

                    if (this.channels[0].active) {
                        if (this.channels[0].clipping) {
                            this.setChannelGain(0, this.listener.getProbeIndex(0) + 1);
                        }

                        // The gain index steps down when both extremes lie within 18% of
                        // fullScale; for example, with fullScale 128 the limit is about 23.04, so
                        // an upper value of 20 and a lower value of -15 step it down.
                        if (this.channels[0].upperLimit < (double) channels[0].fullScale* (double)0.18F && this.channels[0].lowerLimit > (double) -this.channels[0].fullScale * (double)0.18F) {
                            this.setChannelGain(0, this.listener.getProbeIndex(0) - 1);
                        }
                    }

                    if (this.channels[1].active) {
                        if (this.channels[1].clipping) {
                            this.setChannelGain(1, this.listener.getProbeIndex(1) + 1);
                        }

                        if (this.channels[1].upperLimit < (double) channels[1].fullScale * (double)0.18F && this.channels[1].lowerLimit > (double) -this.channels[1].fullScale * (double)0.18F) {
                            this.setChannelGain(1, this.listener.getProbeIndex(1) - 1);
                        }
                    }
                } catch (NullPointerException e) {
                    ;
                }

                if (this.listener.isStopping()) {
                    synchronized (this.lock) {
                        double frequency = this.getRanges()[this.rangeIndex].frequency;
                        TaskScheduler scheduler = this.taskQueue;
                        // Mirrors canStart: at 500 kHz and above poll, extra and main are queued
                        // again; below that only main.
                        if (frequency >= 500000.0) {
                            scheduler.enqueue(this.pollTask);
                            this.taskQueue.enqueue(this.extraTask);
                            this.taskQueue.enqueue(this.mainTask);
                        } else {
                            scheduler.enqueue(this.mainTask);
                        }
                    }
                }
            }

        }
    }

    @Override
    public final void setSize(int size) {
        // Only 1903 has an effect, resetting settings; every other size is ignored.
        if (size == 1903) {
            this.resetSettings();
        }
    }

    // Calls the base class range setter, bypassing this class's queued override
    private void superSetRange(int rangeIndex) {
        super.setRange(rangeIndex);
    }

    // Calls the base class gain setter, bypassing this class's queued override
    private void superSetChannelGain(int channelId, int bandIndex) {
        super.setChannelGain(channelId, bandIndex);
    }
}
