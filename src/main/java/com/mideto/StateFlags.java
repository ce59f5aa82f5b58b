/*
 * Mutable per-channel flags. isActive is true only when enabled is set and mode is not 2, and it
 * ignores the active field. setMode sets active to true exactly when the mode is 1.
 */
package com.mideto;

public class StateFlags {
    public volatile boolean enabled;
    public volatile int mode;
    public volatile int value;
    public volatile boolean active = false;
    public volatile boolean ready = false;

    public StateFlags() {
    }

    public final boolean isActive() {
        return this.mode != 2 && this.enabled;
    }

    public void setMode(int mode) {
        this.mode = mode;
        if (mode == 1) {
            this.active = true;
        } else {
            this.active = false;
        }
    }

    public void setValue(int value2) {
        this.value = value2;
    }

    // Copies nothing; every field keeps its default.
    public StateFlags(StateFlags other) {
    }
}
