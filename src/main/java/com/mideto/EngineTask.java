/*
 * Runnable that carries one deferred HS-ACCEL setting for a device. It runs later on whatever
 * thread executes it, and run picks the device call from mode.
 */
package com.mideto;

/** Queued HS-ACCEL setting: mode 0 applies a band (channel, value), mode 1 selects a gain range (range, channel). */
public final class EngineTask implements Runnable {
    public final HsAccelDevice device;
    public final int first;
    public final int second;
    public final int mode;

    public EngineTask(HsAccelDevice device, int first, int second, int mode) {
        this.device = device;
        this.first = first;
        this.second = second;
        this.mode = mode;
    }

    @Override
    public final void run() {
        if (mode == 0) {
            device.applyBand(first, second, true);
        } else {
            HsAccelDevice.selectChannel(device, first, second);
        }
    }
}
