/*
 * Abstract base that holds an item list, a fixed size and a mode. Changing the mode through
 * setMode also makes the DeviceInitializer apply the feature settings again.
 */
package com.mideto;

import java.util.ArrayList;

public abstract class SignalChannel {
    public final ArrayList items = new ArrayList();
    public final DeviceInitializer updater;
    public int mode = 0;
    public final int size;

    public SignalChannel(int size) {
        this.size = size;
        // The updater gets this object before any subclass constructor has run.
        this.updater = new DeviceInitializer(this);
    }

    public final void setMode(int mode) {
        // The mode is stored before applyFeatureSettings runs, so the updater sees the new value.
        this.mode = mode;
        this.updater.applyFeatureSettings();
    }
}
