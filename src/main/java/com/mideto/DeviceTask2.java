/*
 * Runs one Oscilloscope job selected by kind. Kinds 0 and 4 only schedule a read, kind 1
 * configures the trigger first, kind 6 stops the listener's calibration, and every other kind
 * acquires a frame.
 */
package com.mideto;

/** Oscilloscope jobs: 0 and 4 request a read, 1 arms the trigger then reads, 6 stops the high-res sampler, others read a frame. */
public final class DeviceTask2 implements Runnable {
    public final Oscilloscope owner;
    public final int kind;

    public DeviceTask2(Oscilloscope owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
            case 4:
                Oscilloscope.scheduleReadTask(owner);
                break;
            case 1:
                // The trigger is configured before the read is scheduled, so that read uses the
                // new trigger.
                owner.configureTrigger();
                Oscilloscope.scheduleReadTask(owner);
                break;
            case 6:
                owner.listener.calibration.stop();
                break;
            default:
                owner.acquireFrame();
        }
    }
}
