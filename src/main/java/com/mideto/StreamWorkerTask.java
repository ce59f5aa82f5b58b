/*
 * Runnable that a ScopeDevice queues. kind selects one step of the device's work, and the step
 * runs on whichever thread executes the task.
 */
package com.mideto;

/**
 * ScopeDevice jobs: 0 sends the calibration, 1 sends the trigger/timebase configuration, 5 arms the
 * device and starts reading, 6 pauses acquisition, others read a block of samples.
 */
public final class StreamWorkerTask implements Runnable {
    public final ScopeDevice owner;
    public final int kind;

    public StreamWorkerTask(ScopeDevice owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                owner.sendCalibration();
                break;
            case 1:
                owner.scheduleRead(false);
                break;
            case 5:
                // The config word is built before scheduleRead. deviceState then becomes 7 before
                // mainTask is scheduled, so the main job starts in the new state.
                owner.sampleRate.buildConfigWord();
                owner.scheduleRead(false);
                owner.deviceState = 7;
                owner.taskQueue.schedule(owner.mainTask);
                break;
            case 6:
                owner.pauseAcquisition();
                break;
            default:
                // Any kind other than 0, 1, 5 and 6, such as 2, reads samples.
                owner.readSamples();
        }
    }
}
