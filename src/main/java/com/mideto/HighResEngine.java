/*
 * Driver for the two-channel 8-bit scopes, built on SoundEngine. Range, gain and coupling changes
 * are not applied directly; each is posted as a task to taskQueue under lock. Those tasks reach
 * the device through the static helpers, which apply base-class state through the private super
 * wrappers. canStart clears pending flags, sizes buffers, starts the sampler and queues the poll
 * and start tasks. processBuffer converts one interleaved block and requeues mainTask for as long
 * as the listener keeps reporting isStopping.
 */
package com.mideto;

/**
 * Driver of the two-channel 8-bit USB scopes with product ids 24610/8224 and 24618 (the latter with
 * logic inputs). Commands: 224/225 channel gain, 226 sample rate, 227 capture on/off, 229 coupling.
 */
public class HighResEngine extends SoundEngine {
    /**
     * Raw interleaved bytes for one block; processBuffer reads frameLength * 2 bytes from it, so
     * it must be at least that long.
     */
    public byte[] pcmBuffer = new byte[131584];
    public volatile boolean restartPending, offsetPending;
    public volatile double offset, bandWidth;
    public final boolean logicInputs;
    public final DelayedTask startTask;

    public HighResEngine(ScopeController5 scope, boolean logicInputs) {
        this.logicInputs = logicInputs;
        gainEnabled = true;
        enabled = false;
        autoMode = false;
        maxLevel = 9;
        selectRange(ChannelTable.highFreqScales, 25000.0, 4.8E7);
        // Full-scale factor and the gain code sent with command 224/225, smallest range first.
        bands = new ChannelRange[]{new ChannelRange(0.5, 10), new ChannelRange(1.0, 5),
                new ChannelRange(2.5, 2), new ChannelRange(5.0, 1)};
        pollTask = new DelayedTask(3, new ActionRunnable3(this, 1), 0);
        extraTask = new DelayedTask(4, new ActionRunnable3(this, 2), 0);
        startTask = new DelayedTask(5, new AcquisitionTask6(this, 0), 0);
        mainTask = new DelayedTask(5, new AcquisitionTask6(this, 1), 0);
        init(scope, 2, 8, null, 0);
        // The default range goes through the same queued path as any later range change, so it is
        // sent to the device rather than only set locally.
        setRange(settings.defaultIndex);
        notifyEnabled = true;
    }

    /** Applies a sample-rate index after the device accepted it (ThemeUpdateTask kind 3). */
    public static void setBand(HighResEngine engine, int index) {
        engine.superSetRange(index);
    }

    /** Sends the gain code of a band for a channel, then applies it locally. */
    public static void dispatchBand(HighResEngine engine, int channel, int band) {
        // Command 224 goes to channel 0 and 225 to channel 1, carrying the band's weight as the
        // gain code; band 1, for example, sends 5.
        if (engine.listener.sendCommand(224 + channel, engine.bands[band].weight)) {
            engine.superSetChannelGain(channel, band);
        } else {
            // If the send fails, local gain state stays unchanged and code 0xCB is reported
            // through the listener.
            engine.listener.setSize(0xCB);
        }
    }

    @Override
    public final void setRange(int index) {
        synchronized (lock) {
            taskQueue.post(new ThemeUpdateTask(index, 3, this));
        }
    }

    @Override
    public final void setChannelGain(int channel, int band) {
        // Out-of-range bands are dropped here, before queuing, so dispatchBand can index bands
        // without a check.
        if (band < 0 || band >= bands.length) return;
        synchronized (lock) {
            taskQueue.post(new MeasureTask2(this, channel, band, 2));
        }
    }

    @Override
    public final void setBand(int channel, int coupling) {
        synchronized (lock) {
            // The coupling change is queued as MeasureTask2 with kind 0, while gain changes use
            // kind 2.
            taskQueue.post(new MeasureTask2(this, channel, coupling, 0));
        }
    }

    @Override
    public final boolean canStart() {
        // The flags are cleared first, so the processBuffer call that follows does not send the
        // engine straight back into canStart.
        restartPending = false;
        pendingUpdate = false;
        ChannelTable.updateBufferSize(this);
        // The stream runs through the hub's sampler, whose queue startTask drains before reading.
        listener.calibration.start2(this, blockSize, 0, 0);
        synchronized (lock) {
            // pollTask is queued ahead of startTask, so it runs first.
            taskQueue.enqueue(pollTask);
            taskQueue.enqueue(startTask);
        }
        return true;
    }

    @Override
    public final void onStop() {
        taskQueue.enqueue(extraTask);
    }

    @Override
    public final void setSize(int code) {
        // Only code 1903 is handled; every other code is ignored.
        if (code == 1903) resetSettings();
    }

    /** Reads one interleaved block (CH1, CH2 unsigned bytes) and converts it into the channel buffers. */
    public final void processBuffer() {
        // A pending restart or update restarts acquisition instead of reading, so this block is
        // skipped.
        if (restartPending || pendingUpdate) {
            canStart();
            return;
        }
        // Reads only while listener.isStopping() returns true; the same check gates the final
        // requeue.
        if (!listener.isStopping()) return;
        listener.readInterleaved(pcmBuffer, state, blockSize);
        offsetPending = false;
        outIndex = 0;
        channels[0].resetAccumulators();
        channels[1].resetAccumulators();
        analyzer.loadSettings();
        // An analyzer source of 2 triggers on the second channel; any other source triggers on the
        // first.
        int triggerChannel = analyzer.source == 2 ? 1 : 0;
        try {
            for (sampleIndex = 0; sampleIndex < frameLength * 2; sampleIndex += 2) {
                for (int ch = 0; ch < 2; ch++) {
                    // Even bytes are CH1 and odd bytes are CH2. Each unsigned byte is recentred: 0
                    // becomes -128, 128 becomes 0 and 255 becomes 127.
                    sample = (short) ((pcmBuffer[sampleIndex + ch] & 0xFF) - 128);
                    floatBuffers[ch][outIndex] = channels[ch].computeSample(sample);
                    shortBuffers[ch][outIndex] = (short) sample;
                }
                // The trigger analyzer receives the converted float sample of the selected
                // channel, one per frame.
                analyzer.processSample(floatBuffers[triggerChannel][outIndex]);
                outIndex++;
            }
            channels[0].computeStats(frameLength);
            channels[1].computeStats(frameLength);
            if (listener.isStopping() && analyzer.isReady()) {
                listener.setSize(9);
            }
        } catch (NullPointerException ignored) {
        }
        if (listener.isStopping()) {
            synchronized (lock) {
                // Requeuing mainTask chains block after block; once isStopping returns false, the
                // chain stops.
                taskQueue.enqueue(mainTask);
            }
        }
    }

    /**
     * These private wrappers let the static helpers reach the base implementations, bypassing the
     * overrides that would only post another task.
     */
    private void superSetRange(int index) {
        super.setRange(index);
    }

    private void superSetChannelGain(int channel, int band) {
        super.setChannelGain(channel, band);
    }
}
