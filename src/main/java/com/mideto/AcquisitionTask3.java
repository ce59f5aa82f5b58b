/*
 * Holds the acquisition jobs of a ScopeController2 and the frame conversion that
 * ChannelController2 also reuses. read stores the bulk byte count in owner.inIndex and schedules
 * mainTask. Kind 0 converts owner.dataBuffer up to inIndex, so it needs a prior read to have data.
 * convertFrame resets the channel accumulators, averages samples into the short and float buffers,
 * feeds the trigger analyser and finishes with stats and auto-ranging.
 */
package com.mideto;

/** ScopeController2 jobs: 0 converts the frame in dataBuffer, 1 (re)starts the interrupt reader, 2 auto-ranges; read() fetches a frame. */
public final class AcquisitionTask3 implements Runnable {
    public final ScopeController2 owner;
    public final int kind;

    public AcquisitionTask3(ScopeController2 owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    /** Called by the interrupt thread on a 10-byte notification: reads the sample block and queues its conversion. */
    public final void read(byte[] data) {
        UsbScopeDevice port = owner.port;
        // With no port the count is 0, and nothing is scheduled.
        owner.inIndex = port == null ? 0 : port.readBulk(data);
        if (owner.inIndex > 0 && owner.listener.isStopping()) owner.taskQueue.schedule(owner.mainTask);
    }

    /** Converts two interleaved 8-bit channels (blockSize samples averaged per point) and runs trigger, stats and auto-range. */
    public static void convertFrame(SoundEngine s, byte[] data, int length) {
        // Bytes arrive as interleaved pairs (ch0, ch1), so count is samples per channel. The min
        // keeps a length larger than the buffer from reading past it.
        int count = Math.min(length, data.length) / 2;
        int step = Math.max(s.blockSize, 1);
        s.channels[0].resetAccumulators();
        s.channels[1].resetAccumulators();
        s.analyzer.loadSettings();
        s.outIndex = 0;
        // Each output point averages step input samples. The loop stops when a full step no longer
        // fits or the output buffer is full. E.g. count 1000 and step 4 give 250 points; leftover
        // samples are dropped.
        for (int i = 0; i + step <= count && s.outIndex < s.floatBuffers[0].length; i += step) {
            for (int c = 0; c < 2; c++) {
                double sum = 0;
                // Byte (i+k)*2+c is channel c of sample i+k. The unsigned value minus halfCount
                // centres it on zero, e.g. 200 with halfCount 128 gives 72.
                for (int k = 0; k < step; k++) sum += (data[(i + k) * 2 + c] & 0xFF) - s.channels[c].halfCount;
                s.shortBuffers[c][s.outIndex] = (short) (sum / step);
                s.floatBuffers[c][s.outIndex] = s.channels[c].computeSample(sum / step);
            }
            // Only the channel chosen by TriggerController.instance.index reaches the trigger
            // analyser.
            s.analyzer.processSample(s.floatBuffers[TriggerController.instance.index][s.outIndex]);
            s.outIndex++;
        }
        s.channels[0].computeStats(s.outIndex);
        s.channels[1].computeStats(s.outIndex);
        if (s.listener.isStopping() && s.analyzer.isReady()) s.listener.setSize(9);
        SoundEngine.autoAdjustBand(s, s.channels[0], 0);
        SoundEngine.autoAdjustBand(s, s.channels[1], 0);
    }

    @Override
    public final void run() {
        ScopeController2 s = owner;
        switch (kind) {
            case 0:
                convertFrame(s, s.dataBuffer, s.inIndex);
                return;
            case 1:
                // The reader starts only once. While port is set, repeated kind-1 runs do nothing.
                if (s.port == null) {
                    s.port = s.listener.transport;
                    new BackgroundTask(s).start();
                }
                return;
            default:
                SoundEngine.autoAdjustBand(s, s.channels[0], 0);
                SoundEngine.autoAdjustBand(s, s.channels[1], 0);
        }
    }
}
