package com.mideto;

import java.util.ArrayList;

/**
 * Base for acquisition over four analog buffers; subclasses supply process and check.
 */
public abstract class AcquisitionBase {
    public int state;
    public final MarkerInterface[] slots = new MarkerInterface[4];
    public boolean locked;
    public final ScopeController4[] buffers;
    public final ArrayList queue;
    public int counter;
    public int index;
    public int count;
    public int interval;
    public final int capacity;
    public final CalibrationData2 mode;

    public abstract void process();

    public abstract boolean isReady();

    public AcquisitionBase(int mode) {
        this.locked = false;
        this.buffers = new ScopeController4[4];
        this.queue = new ArrayList();
        this.counter = 0;
        this.interval = 0;
        for (int i = 0; i < 4; i++) {
            this.slots[i] = null;
            // Channel slots are filled from ChannelManager once here, and the array reference
            // never changes; slots start empty.
            this.buffers[i] = ChannelManager.getAnalogChannel(i);
        }

        this.capacity = 4;
        this.mode = CalibrationData2.instance;
    }

    public final void setThreshold(int interval) {
        // Resetting counter restarts the cadence, so the next true comes only after interval + 1
        // further calls.
        this.interval = interval;
        this.counter = 0;
    }

    public final void syncSlots() {
        // Reads each marker under the instance lock; nothing is changed.
        synchronized (this) {
            for (int i = 0; i < 4; i++) {
                MarkerInterface marker = this.slots[i];
            }
        }
    }

    // Returns the dispatcher state once every (interval + 1) calls while not locked.
    public final boolean tickTimeout() {
        if (this.locked) {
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
