/*
 * Simulated scope source that produces traces from a WaveformGenerator instead of hardware. The
 * constructor fills in fixed timebases, gain bands and two labels, then applies the stored range,
 * gains and modes. setRange and setChannelGain keep the generator's sample rate and limits matched
 * to the current settings, and updateBufferSize recomputes the scheduled task's attempts from the
 * chosen range. canStart configures the generator's four channels and schedules mainTask on
 * taskQueue under lock. release() shuts the queue down once.
 */
package com.mideto;

/*----------------------------------------------------------------
 * Simulated scope device
 *----------------------------------------------------------------*/
public class OscilloscopeSimulator extends SoundEngine
{
    public final SlotTable labels;
    public final WaveformGenerator trace;

    public OscilloscopeSimulator(final ScopeController5 controller)
    {
        deviceId = SoundEngine.hexToString("53494D554C");
        modelCode = 1024;
        autoMode = false;
        maxLevel = 6;
        frameLength = 1000;

        enabled = false;
        gainEnabled = false;

        // Fixed TimeBases
        ChannelRange[] TimeBases = {
                new ChannelRange(500.0,  10, 1, 1),
                new ChannelRange(1000.0,  10, 1, 1),
                new ChannelRange(2000.0,  10, 1, 1),
                new ChannelRange(10000.0,  10, 1, 1),
                new ChannelRange(25000.0,  10, 1, 1),
                new ChannelRange(50000.0,  10, 1, 1),
                new ChannelRange(100000.0,  11),
                new ChannelRange(200000.0,  12),
                new ChannelRange(500000.0,  50),
                new ChannelRange(1000000.0,  1)
        };
        this.selectRange(TimeBases, 20000.0, 2E07);

        bands = new ChannelRange[]{
                new ChannelRange(1.0,  4),
                new ChannelRange(2.5,  3),
                new ChannelRange(5.0,  2),
                new ChannelRange(8.0,  1),
                new ChannelRange(16.0,  0)
        };

        // The task is created with the current maxThreshold; updateBufferSize later overwrites its
        // attempts.
        mainTask = new DelayedTask(0, new BackgroundTask2(this, 0), maxThreshold*1000);

        super.init(controller, 4, 0x08, null, 0);

        // named configs
        labels = new SlotTable(2, null);
        labels.setSlotLabel(0, "L0");
        labels.setSlotLabel(1, "L1");

        gainEnabled = false;
        trace = new WaveformGenerator();

        // Set current values
        setRange(this.settings.defaultIndex);
        // Each channel up to the count returned by getBandValue(8) gets its stored gain index and
        // mode from settings.
        for (int i = 0; i < super.getBandValue(8); i++) {
            setChannelGain(i, this.settings.maxIndices[i]);
            applyBand(i, this.settings.modes[i], true);
        }

        // Set only after setup finishes, so release() does nothing on a partly built object.
        notifyEnabled = true;
    }

    public final void updateBufferSize()
    {
        // Recompute the scheduled task value from the selected range
        maxThreshold = 0;
        // For a range of frequency 1000000, 2e6/131072 ≈ 15.259, 1000000/15.259 ≈ 65536, and minus
        // 2000 gives 63536.
        int attemps = Math.round(1000000F / (((float) getRanges()[rangeIndex].frequency*2F)/131072F)) - 2000;
        // The five lowest ranges force both values to 31, so the floor below raises attempts to 31
        // * 1000 = 31000.
        if (rangeIndex < 5) {
            attemps = 31;
            maxThreshold = 31;
        }
        if (attemps < maxThreshold * 1000) {
            attemps = (maxThreshold * 1000);
        }
        mainTask.attempts = attemps;
    }

    @Override
    public final void setSize(final int size)
    {
        switch (size) {
            // Only 1903 resets the settings; any other size is ignored.
            case 1903: resetSettings();
                break;
        }
    }

    @Override
    public final SlotTable getProvider()
    {
        return this.labels;
    }

    @Override
    public final String getInfoText()
    {
        return "Simulator v.202208";
    }

    @Override
    public final void setRange(int index)
    {
        setState(1);
        // The superclass runs first because the frequency and updateBufferSize below both read the
        // newly selected range.
        super.setRange(index);

        if (getCurrentRange().frequency < 100000) {
            // Below 100000 a frame is 64 samples, otherwise 65536.
            frameLength = 64;
        }
        else {
            frameLength = 64*1024;
        }

        trace.sampleRate = getCurrentRange().frequency;
        updateBufferSize();
    }

    @Override
    public final void setChannelGain(final int index, final int value)
    {
        super.setChannelGain(index, value);
        // The generator's limit for this channel follows the channel's full scale after the gain
        // change.
        trace.limits[index] = getChannel(index).fullScale;
    }

    @Override
    public final boolean canStart() {
        // Recomputed here so the task's attempts match the range that is current at start.
        updateBufferSize();

        this.trace.setChannel(0, 2400.0, 0.04, 0, 0);
        this.trace.setChannel(1, 2400.0, 9.0, 0, 50);
        this.trace.setChannel(2, 3000.0, 12.0, 0, 25);
        this.trace.setChannel(3, 800.0, 2.0, 2, 0);

        synchronized(this.lock) {
            taskQueue.schedule(mainTask);
        }

        return true;
    }

    @Override
    public final void onStop()
    {
    }

    @Override
    public final double getBandValue(final int index)
    {
        // Index 5 reports the label count, which is 2 here, instead of the superclass value.
        if (index == 5) {
            return this.labels.size;
        }
        return super.getBandValue(index);
    }

    @Override
    public final synchronized void release()
    {
        if (notifyEnabled) {
            taskQueue.clear();
            taskQueue.shutdown();
            super.release();
            notifyEnabled = false;
        }
    }
}
