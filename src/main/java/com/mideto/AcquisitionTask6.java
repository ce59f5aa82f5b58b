/*
 * Runs one of two actions on a HighResEngine, picked by the mode fixed at construction: starting
 * acquisition or processing the engine's buffer.
 */
package com.mideto;

public final class AcquisitionTask6 implements Runnable {

    // 0 = start acquisition, anything else = process buffer
    public final int mode;
    public final HighResEngine owner;

    public AcquisitionTask6(HighResEngine owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                HighResEngine engine1 = owner;
                // A pending restart goes through canStart instead of scheduling the main task
                // here.
                if (engine1.restartPending) {
                    engine1.canStart();
                } else if (engine1.listener.isConnected()) {
                    android.os.Process.setThreadPriority(-20);
                    engine1.listener.calibration.drainQueue();
                    // Connection is checked again after the drain, so the main task is scheduled
                    // under the engine lock only while the listener still reports connected.
                    if (engine1.listener.isConnected()) {
                        synchronized (engine1.lock) {
                            engine1.taskQueue.schedule(engine1.mainTask);
                        }
                    }
                }
                break;
            default:
                HighResEngine engine2 = owner;
                engine2.processBuffer();
                break;
        }
    }
}
