/*
 * Runs one of three actions on an HsAccelDevice2, chosen by mode. Mode 0 sets status 7 when either
 * of the low two bits of deviceInfo.lowNibble is set, and mode 1 sets status 6. Any other mode
 * acts only while isStopping holds: it waits 10 ms, cancels mainTask, marks sampleQueue ready,
 * raises the thread to priority -20 and schedules mainTask again.
 */
package com.mideto;

import android.os.Process;

public final class ProcessTask implements Runnable {

    public final int mode;
    public final HsAccelDevice2 owner;

    public ProcessTask(HsAccelDevice2 owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                HsAccelDevice2 owner = this.owner;

                if ((owner.deviceInfo.lowNibble & 3) != 0) {
                    owner.status = 7;
                    return;
                }
                return;
            }
            case 1: {
                owner.status = 6;
                return;
            }
            default: {
                HsAccelDevice2 owner = this.owner;

                if (owner.listener.isStopping()) {
                    try {
                        Thread.sleep(10L);
                    } catch (InterruptedException e) {
                        ErrorUtils.throwRuntime(e);
                        return;
                    }

                    owner.taskQueue.cancel(owner.mainTask);
                    owner.sampleQueue.markReady();
                    Process.setThreadPriority(-20);
                    owner.taskQueue.schedule(owner.mainTask);
                    return;
                }
                return;
            }
        }
    }
}
