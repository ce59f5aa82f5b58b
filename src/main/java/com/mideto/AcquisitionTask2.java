/*
 * Runnable that an Oscilloscope hands to its queues. kind is fixed when the task is built, and run
 * dispatches on it each time the task executes.
 */
package com.mideto;

/** Oscilloscope offset and high-res jobs: 0 resends trigger and offset, 1 starts a capture, 2 reads a high-res frame. */
public final class AcquisitionTask2 implements Runnable {
    public final Oscilloscope owner;
    public final int kind;

    public AcquisitionTask2(Oscilloscope owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                owner.configureTrigger();
                break;
            case 1:
                owner.listener.sendControl(0x80, 0x33, 0, 0);
                break;
            default:
                // A pending high-res request takes priority. This pass only calls canStart and
                // skips frame processing.
                if (owner.highResPending) {
                    owner.canStart();
                } else if (owner.listener.isStopping()) {
                    owner.listener.calibration.processFrame(owner, owner.pcmBuffer, owner.blockSize);
                    // Rechecked after processFrame so that a stop during processing ends the loop.
                    // Only a still-running session re-queues mainTask, and it does so under
                    // owner.lock.
                    if (owner.listener.isStopping()) {
                        synchronized (owner.lock) {
                            owner.taskQueue.enqueue(owner.mainTask);
                        }
                    }
                }
        }
    }
}
