/*
 * Runnable that does one capture step on a ScopeDevice2, chosen by the action code. Action 0 runs
 * measure, actions 1 and 2 send control request 227, and any other code runs an averaging variant
 * of measure. Both capture paths read unsigned 8-bit bytes for two channels, stored alternately,
 * from the listener. They turn these into float and short buffers per channel, feed the trigger
 * analyzer, and compute statistics and band adjustment. Finally they queue follow-up tasks so
 * capture repeats. Loop counters and sums live in the device's fields rather than in locals, so
 * they are shared with any other code using that device.
 */
package com.mideto;

public final class SampleTask implements Runnable {

    public final int action;
    public final ScopeDevice2 device;

    public SampleTask(ScopeDevice2 device, int action) {
        this.action = action;
        this.device = device;
    }

    /**
     * Full-rate capture: every byte pair becomes one output point, frameLength points in all.
     * While acquiring, only canStart is called, and nothing is read unless the listener reports
     * isStopping.
     */
    private final void measure() {
        ScopeDevice2 dev = device;
        if (dev.acquiring) {
            dev.canStart();
        } else if (dev.listener.isStopping()) {
            // -20 is the most favourable Linux nice value, so the calling thread runs at top
            // priority for the read and conversion.
            android.os.Process.setThreadPriority(-20);
            dev.listener.readInterleaved(dev.pcmBuffer, dev.state, dev.blockSize);
            dev.channels[0].resetAccumulators();
            dev.channels[1].resetAccumulators();
            dev.analyzer.loadSettings();
            // A NullPointerException anywhere in this block is swallowed. The rest of the block is
            // skipped, but the re-queue step below still runs.
            try {
                dev.sampleIndex = 0;
                dev.outIndex = 0;
                // Even bytes are channel 0 and odd bytes are channel 1, so frameLength points span
                // frameLength*2 bytes; sampleIndex steps by 2 and outIndex by 1.
                while (dev.sampleIndex < dev.frameLength * 2) {
                    // Masking with 255 and subtracting 128 centres the unsigned byte on zero: 0x00
                    // gives -128, 0x80 gives 0 and 0xFF gives 127.
                    dev.sample = (short) ((int) (dev.pcmBuffer[dev.sampleIndex] & 255) - 128);
                    dev.floatBuffers[0][dev.outIndex] = dev.channels[0].computeSample(dev.sample);
                    dev.shortBuffers[0][dev.outIndex] = (short) dev.sample;
                    dev.sample = (short) ((int) (dev.pcmBuffer[dev.sampleIndex + 1] & 255) - 128);
                    dev.floatBuffers[1][dev.outIndex] = dev.channels[1].computeSample(dev.sample);
                    dev.shortBuffers[1][dev.outIndex] = (short) dev.sample;
                    // Only the channel named by TriggerController.instance.index is fed to the
                    // trigger analyzer.
                    dev.analyzer.processSample(dev.floatBuffers[TriggerController.instance.index][dev.outIndex]);
                    dev.outIndex++;
                    dev.sampleIndex += 2;
                }
                dev.channels[0].computeStats(dev.frameLength);
                dev.channels[1].computeStats(dev.frameLength);
                ScopeController5 listener = dev.listener;
                if (listener != null && listener.isStopping() && dev.analyzer.isReady()) {
                    dev.listener.setSize(9);
                }
                SoundEngine.autoAdjustBand(dev, dev.channels[0], 0);
                SoundEngine.autoAdjustBand(dev, dev.channels[1], 0);
            } catch (NullPointerException nullPointerException) {
            }
            if (dev.listener.isStopping()) {
                Object lockObj = dev.lock;
                // Under the device lock, a range frequency of 500 kHz or more queues pollTask and
                // extraTask ahead of mainTask; any lower frequency queues only mainTask.
                synchronized (lockObj) {
                    ChannelRange autoRange = dev.getRanges()[dev.rangeIndex];
                    double freq = autoRange.frequency;
                    TaskScheduler poller = dev.taskQueue;
                    if (freq >= 500000.0d) {
                        poller.enqueue(dev.pollTask);
                        poller.enqueue(dev.extraTask);
                        poller.enqueue(dev.mainTask);
                    } else {
                        poller.enqueue(dev.mainTask);
                    }
                }
            }
        }
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                measure();
                return;
            case 1: {
                ScopeController5 ctrl = device.listener;
                // Actions 1 and 2 differ only in the third argument, 1 or 0.
                ctrl.sendControl(64, 227, 1, 0);
                return;
            }
            case 2: {
                ScopeController5 ctrl = device.listener;
                ctrl.sendControl(64, 227, 0, 0);
                return;
            }
            default: {
                ScopeDevice2 dev = device;
                if (dev.acquiring) {
                    dev.canStart();
                } else if (dev.listener.isStopping()) {
                    android.os.Process.setThreadPriority(-20);
                    dev.sampleIndex = dev.listener.readBlock(dev.pcmBuffer, 2048);
                    dev.outIndex = 0;
                    dev.channels[0].resetAccumulators();
                    dev.channels[1].resetAccumulators();
                    dev.analyzer.loadSettings();
                    try {
                        dev.sampleIndex = 0;
                        // Each outer pass consumes blockSize pairs, which is 2*blockSize bytes, so
                        // the 2048 bytes make 1024/blockSize points; a blockSize of 4 gives 256
                        // points.
                        while (dev.sampleIndex < 2048) {
                            // each output point is the average of blockSize interleaved sample pairs
                            dev.peakA = 0.0d;
                            dev.peakB = 0.0d;
                            dev.mode = 0;
                            while (dev.mode < dev.blockSize) {
                                dev.peakA += (dev.pcmBuffer[dev.sampleIndex++] & 255) - 128;
                                dev.peakB += (double) ((dev.pcmBuffer[dev.sampleIndex++] & 255) - 128);
                                dev.mode++;
                            }
                            // For example, pairs (130,126) and (132,124) with blockSize 2 give
                            // peakA (2+4)/2 = 3 and peakB (-2-4)/2 = -3.
                            dev.peakA /= dev.blockSize;
                            dev.peakB /= (double) dev.blockSize;
                            dev.floatBuffers[0][dev.outIndex] = dev.channels[0].computeSample(dev.peakA);
                            // The int cast truncates toward zero, so a mean of 2.5 stores 2 and a
                            // mean of -2.5 stores -2.
                            dev.shortBuffers[0][dev.outIndex] = (short) ((int) dev.peakA);
                            dev.floatBuffers[1][dev.outIndex] = dev.channels[1].computeSample(dev.peakB);
                            dev.shortBuffers[1][dev.outIndex] = (short) ((int) dev.peakB);
                            dev.analyzer.processSample(dev.floatBuffers[TriggerController.instance.index][dev.outIndex]);
                            dev.outIndex++;
                        }
                        dev.channels[0].computeStats(dev.frameLength);
                        dev.channels[1].computeStats(dev.frameLength);
                        ScopeController5 listener = dev.listener;
                        if (listener != null && listener.isStopping() && dev.analyzer.isReady()) {
                            dev.listener.setSize(9);
                        }
                        SoundEngine.autoAdjustBand(dev, dev.channels[0], 0);
                        SoundEngine.autoAdjustBand(dev, dev.channels[1], 0);
                    } catch (NullPointerException nullPointerException) {
                    }
                    if (dev.listener.isStopping()) {
                        Object lockObj = dev.lock;
                        synchronized (lockObj) {
                            ChannelRange autoRange = dev.getRanges()[dev.rangeIndex];
                            double freq = autoRange.frequency;
                            TaskScheduler poller = dev.taskQueue;
                            // This path's threshold is 1 MHz rather than 500 kHz: a frequency of
                            // 750000.0 queues three tasks in measure but only mainTask here.
                            if (freq >= 1000000.0d) {
                                poller.enqueue(dev.pollTask);
                                poller.enqueue(dev.extraTask);
                                poller.enqueue(dev.mainTask);
                            } else {
                                poller.enqueue(dev.mainTask);
                            }
                        }
                    }
                }
                return;
            }

        }
    }
}
