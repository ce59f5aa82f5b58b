/*
 * Holds four volatile settings values. The copy constructor reads each field separately with no
 * lock, so a copy is not one atomic read of all four.
 */
package com.mideto;

public class SettingsSnapshot {

    public volatile int mode;
    public volatile int index;
    public volatile float scale;
    public volatile int flags;

    public SettingsSnapshot() {}

    public SettingsSnapshot(SettingsSnapshot other) {
        this.mode = other.mode;
        this.index = other.index;
        this.scale = other.scale;
        this.flags = other.flags;
    }

    public final int getIndex() { return index; }
}
