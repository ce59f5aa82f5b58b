/*
 * Runs one of four actions against a ScopeSampler, chosen by the mode fixed at construction: the
 * sampling loop (mode 0 and any unknown mode), command 227 with argument 1 or 0, or one
 * calibration frame. Mode 3 re-enqueues owner.mainTask itself, so it keeps repeating only while
 * listener.isStopping() stays true.
 */
package com.mideto;

public final class ActionTask implements Runnable {
    public final int mode;
    public final ScopeSampler owner;

    public ActionTask(ScopeSampler sampler, int mode) {
        this.mode = mode;
        this.owner = sampler;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
            default:
                ScopeSampler.sampleLoop(this.owner);
                break;
            case 1:
                this.owner.listener.sendCommand(227, 1);
                break;
            case 2:
                this.owner.listener.sendCommand(227, 0);
                break;
            case 3:
                // A pending restart takes precedence, and no frame is processed in that run.
                if (owner.restartPending) {
                    owner.canStart();
                } else if (owner.listener.isStopping()) {
                    android.os.Process.setThreadPriority(-20);
                    owner.listener.calibration.processFrame(owner, owner.pcmBuffer, owner.blockSize);
                    if (owner.listener.isStopping()) {
                        // The task queue is only touched while holding owner.lock.
                        synchronized (owner.lock) {
                            owner.taskQueue.enqueue(owner.mainTask);
                        }
                    }
                }
                break;
        }
    }
}
