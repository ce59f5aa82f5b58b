/*
 * Holds per-sample bytes for up to CAPACITY (65536) samples, one label per slot, a change callback
 * and volatile mode and running flags that other threads read.
 */
package com.mideto;

/**
 * The logic (digital) channels a driver delivers alongside its analog ones: the per-sample bit
 * buffer, the enabled-channel bit mask and the overlay that draws them.
 */
public final class SlotTable {
    /** Longest frame the drivers fill, in samples. */
    public static final int CAPACITY = 0x10000;

    public final int size;
    public final byte[] buffer = new byte[CAPACITY];
    public final String[] labels;
    public final Task2 onChange;
    public volatile byte mode;
    public volatile boolean running;
    public ScopeAnnotationsOverlay owner;

    public SlotTable(int size, Task2 onChange) {
        this.size = size;
        this.labels = new String[size];
        this.onChange = onChange;
    }

    public void setSlotLabel(int index, String label) {
        // index must lie in 0..size-1, otherwise an ArrayIndexOutOfBoundsException is thrown.
        labels[index] = label;
    }
}
