/*
 * Sets up a renderer with fixed model code, range scales and band, then drives capture through its
 * task queue. The constructor wraps UsbReadTask modes 0, 1 and 2 in DelayedTask objects as the
 * main, poll and extra tasks. canStart chooses which tasks to enqueue, onStop enqueues the extra
 * task, and range changes are queued rather than applied directly.
 */
package com.mideto;

public class ScopeRenderer extends SoundEngine {

    public boolean highResEnabled = false;
    public static final int RS_SETTING_TIME = 0;

    public ScopeRenderer(ScopeController5 oscilloscope) {
        modelCode = 0x400;  // 1024
        autoMode = false;
        maxLevel = 4;
        gainEnabled = true;
        enabled = false;
        selectRange(ChannelTable.highFreqScales, 25000.0, 1.6E07);
        bands = new ChannelRange[]{new ChannelRange(10.0, 1)};
        // Tasks
        mainTask = new DelayedTask(5, new UsbReadTask(this, 0), 0);
        pollTask = new DelayedTask(3, new UsbReadTask(this, 1), 0);
        // RS_SETTING_TIME is 0, so this delay works out to 0 * 1000 = 0.
        extraTask = new DelayedTask(4, new UsbReadTask(this, 2), RS_SETTING_TIME * 1000);
        init(oscilloscope, 1, 8, null, 0);
        // Goes through the overridden setRange below, so the default range is queued rather than
        // applied here.
        setRange(settings.defaultIndex);
    }

    /**
     * Applies the range through the base class implementation.
     */
    public static void setRangeDirect(ScopeRenderer renderer, int range) {
        // Reaches the base setRange, skipping the queued ThemeUpdateTask path of the override.
        renderer.superSetRange(range);
    }

    @Override
    public final void setRange(int range) {
        synchronized (lock) {
            // enqueueFirst places the range change ahead of tasks already waiting in the queue.
            taskQueue.enqueueFirst(new ThemeUpdateTask(range, 4, this));
        }
    }

    @Override
    public final boolean canStart() {
        highResEnabled = false;
        ChannelTable.updateBufferSize(this);
        // High-res needs both the preference and a current range frequency of at most 1E06: 5E05
        // takes this branch, 2E06 takes the else branch.
        if (PrefsStore.getBoolean2("setHighRes", false) && getRanges()[rangeIndex].frequency <= 1E06) {
            listener.calibration.start2(this, blockSize, 0, 0);
            mainTask = new DelayedTask(5, new AxisChangeListener(this, 6), 0);
            synchronized (lock) {
                taskQueue.enqueue(pollTask);
                taskQueue.enqueue(mainTask);
            }
        } else {
            // The main task is rebuilt because an earlier high-res start may have replaced it with
            // an AxisChangeListener.
            mainTask = new DelayedTask(5, new UsbReadTask(this, 0), 0);
            synchronized (lock) {
                double frequency = getRanges()[rangeIndex].frequency;
                taskQueue.enqueue(mainTask);

            }
        }
        return true;
    }

    @Override
    public final void onStop() {
        taskQueue.enqueue(extraTask);
    }

    @Override
    public final void setSize(int what) {
        switch (what) {
            case 1903:
                resetSettings();
                break;
        }
    }

    public ScopeRenderer() {}

    private void superSetRange(int range) {
        super.setRange(range);
    }

}
