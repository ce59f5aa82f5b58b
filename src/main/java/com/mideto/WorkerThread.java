/*
 * Completes a device setup step on a separate thread.
 */
package com.mideto;

/** Finishes HS-ACCEL PRO setup off the caller's thread: after a short settle it reports state 5 (ready). */
public final class WorkerThread extends Thread {
    public final HsAccelDevice2 device;
    public final int kind;

    public WorkerThread(HsAccelDevice2 device, int kind) {
        this.device = device;
        this.kind = kind;
    }

    @Override
    public final void run() {
        try {
            // Waits 100 ms first. An interrupt only prints a trace and then continues.
            sleep(100L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Reports state 5 only when the device has a listener.
        if (device.listener != null) device.listener.setState(5);
    }
}
