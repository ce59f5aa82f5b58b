/*
 * One Runnable type serves as the callback for three owners: a DataLogger row write, a
 * CountdownTimer tick, and a HeartbeatTask packet send with retry. Any other kind does nothing.
 */
package com.mideto;

/** Runnable shared by several periodic jobs; kind picks the job and owner is cast to its type. */
public final class AxisChangeListener implements Runnable {
    public final Object owner;
    public final int kind;

    public AxisChangeListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
                ((DataLogger) owner).writeRow();
                break;
            case 4: {
                CountdownTimer timer = (CountdownTimer) owner;
                timer.countTick();
                // Re-posts itself once a second only while timer.running is true, so clearing the
                // flag ends the chain after the current tick.
                if (timer.running) timer.handler.postDelayed(this, 1000);
                break;
            }
            case 7: {
                HeartbeatTask task = (HeartbeatTask) owner;
                task.owner.transport.sendWithRetry(task.packet);
                break;
            }
            default:
                break;
        }
    }
}
