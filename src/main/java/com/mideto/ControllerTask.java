/*
 * Runs one ScopeModel job, chosen by kind, on whatever thread executes it. Kinds 1 and 2 send
 * command 227 with 1 or 0, kind 3 processes a frame and re-queues the restart timer, and every
 * other kind calls acquireData.
 */
package com.mideto;

/** ScopeModel jobs: 0 and 4 read a frame, 1 starts and 2 stops the device stream (command 227), 3 reads a high-res frame. */
public final class ControllerTask implements Runnable {
    public final ScopeModel owner;
    public final int kind;

    public ControllerTask(ScopeModel owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1:
                owner.listener.sendCommand(227, 1);
                break;
            case 2:
                owner.listener.sendCommand(227, 0);
                break;
            case 3:
                // In high-res mode no frame is processed here, and canStart restarts the sequence
                // instead.
                if (owner.highRes) {
                    owner.canStart();
                } else if (owner.listener.isStopping()) {
                    // Raises the running thread to priority -20 before frame processing.
                    android.os.Process.setThreadPriority(-20);
                    owner.listener.calibration.processFrame(owner, owner.pcmBuffer, owner.blockSize);
                    // isStopping is checked again after processing, so the restart timer is queued
                    // only if the condition still holds.
                    if (owner.listener.isStopping()) {
                        // The enqueue happens while holding owner.lock.
                        synchronized (owner.lock) {
                            owner.taskQueue.enqueue(owner.restartTimer);
                        }
                    }
                }
                break;
            default:
                owner.acquireData();
        }
    }
}
