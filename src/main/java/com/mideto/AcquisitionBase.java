package com.mideto;

import java.util.ArrayList;

/**
 * Base for acquisition over four analog channels; subclasses supply process and check.
 */
public abstract class AcquisitionBase {
    public int state;
    public final MarkerInterface[] markers = new MarkerInterface[4];
    public boolean paused;
    public final ScopeController4[] channels;
    public final ArrayList entries;
    public int counter;
    public int interval;
    public final int channelCount;
    public final CalibrationData2 calibration;

    public abstract void process();

    public abstract boolean check();

    public AcquisitionBase(int mode) {
        this.paused = false;
        this.channels = new ScopeController4[4];
        this.entries = new ArrayList();
        this.counter = 0;
        this.interval = 0;
        for (int i = 0; i < 4; i++) {
            this.markers[i] = null;
            // Channel slots are filled from ChannelManager once here, and the array reference
            // never changes; markers start empty.
            this.channels[i] = ChannelManager.getAnalogChannel(i);
        }

        this.channelCount = 4;
        this.calibration = CalibrationData2.DEFAULT;
    }

    public final void setInterval(int interval) {
        // Resetting counter restarts the cadence, so the next true comes only after interval + 1
        // further calls.
        this.interval = interval;
        this.counter = 0;
    }

    public final void syncMarkers() {
        // Reads each marker under the instance lock; nothing is changed.
        synchronized (this) {
            for (int i = 0; i < 4; i++) {
                MarkerInterface marker = this.markers[i];
            }
        }
    }

    // Returns the dispatcher state once every (interval + 1) calls while not paused.
    public final boolean shouldUpdate() {
        if (this.paused) {
            return false;
        } else {
            int next = this.counter;
            this.counter = next += 1;
            // Example: interval 2 gives counter 1, 2, 3 and only the third call passes, then
            // resets to 0. Interval 0 passes every call.
            if (next > this.interval) {
                this.counter = 0;
                return MessageDispatcher.isReady();
            } else {
                return false;
            }
        }
    }
}
