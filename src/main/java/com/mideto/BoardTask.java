/*
 * Runs one step of a BoardController on whatever thread executes it, chosen by kind: 0 applies
 * gain settings, 1 sends a fixed control message through the listener, and any kind other than 0,
 * 1 or 2 processes the buffer. Kind 2 raises the thread to the top Android priority, then either
 * restarts through canStart when a refresh is pending or passes the PCM buffer to calibration and
 * re-queues mainTask while the listener reports stopping.
 */
package com.mideto;

import android.os.Process;

/**
 * BoardTask — runnable that performs one step of a {@link BoardController}; {@code kind}
 * selects the step.
 */
public final class BoardTask implements Runnable {

    public final int kind;
    public final BoardController controller;

    public BoardTask(BoardController controller, int kind) {
        this.kind = kind;
        this.controller = controller;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                this.controller.applyGainSettings();
                break;
            }
            case 1: {
                this.controller.listener.sendControl(128, 51, 0, 0);
                break;
            }
            case 2: {
                BoardController engine = this.controller;
                // -20 is the highest priority Process accepts, and it stays on this thread after
                // the step ends.
                Process.setThreadPriority(-20);
                if (engine.pendingRefresh) {
                    engine.canStart();
                } else {
                    engine.listener.calibration.processFrame(engine, engine.pcmBuffer, engine.blockSize);
                    if (engine.listener.isStopping()) {
                        engine.taskQueue.schedule(engine.mainTask);
                    }
                }
                break;
            }
            default: {
                this.controller.processBuffer();
            }
        }
    }

}
