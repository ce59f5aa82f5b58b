/*
 * Process-wide horizontal settings reached through getInstance. Changes go through setScaleIndex,
 * setOffset or setCursorType, each of which stores the value and then schedules the horizontal
 * axis action at once so the axis redraws.
 */
package com.mideto;

/** Horizontal (timebase) state: the time/div index (displayLength) into a 1-2-5 table and the horizontal offset. */
public final class ScopeHost {
    public static volatile ScopeHost instance;
    /**
     * Seconds per division in 1-2-5 steps, index 0 = 1000 s down to index 36 = 1 ns; the default
     * index 18 is 0.001 s (1 ms/div).
     */
    public static final double[] scales = {1000.0, 500.0, 200.0, 100.0, 50.0, 20.0, 10.0, 5.0, 2.0, 1.0, 0.5, 0.2, 0.1,
            0.05, 0.02, 0.01, 0.005, 0.002, 0.001, 0.0005, 0.0002, 0.0001, 5e-05, 2e-05, 1e-05,
            5e-06, 2e-06, 1e-06, 5e-07, 2e-07, 1e-07, 5e-08, 2e-08, 1e-08, 5e-09, 2e-09, 1e-09};
    public volatile int displayLength = 18;
    public volatile long offsetCh0;
    public volatile int cursorType;
    public final HorizontalAxisControl axis = new HorizontalAxisControl(this);

    public static ScopeHost getInstance() {
        // The second null check inside the lock keeps two racing threads from both creating an
        // instance; the volatile field makes the finished object visible to other threads.
        if (instance == null) {
            synchronized (ScopeHost.class) {
                if (instance == null) instance = new ScopeHost();
            }
        }
        return instance;
    }

    /** Seconds per division at a table index, clamped to the table. */
    public final double getScale(int index) {
        // Out-of-range indices snap to the ends: -5 gives 1000 s, 40 gives 1e-9 s.
        return scales[Math.max(0, Math.min(scales.length - 1, index))];
    }

    public final void setScaleIndex(int index) {
        // Clamped like getScale, so displayLength always stays a valid table index.
        displayLength = Math.max(0, Math.min(scales.length - 1, index));
        axis.horizontalAxisAction.scheduleNow();
    }

    public final void setOffset(int channel, long position) {
        // Only channel 0's offset is stored; other channels still trigger the axis update.
        if (channel == 0) offsetCh0 = position;
        axis.horizontalAxisAction.scheduleNow();
    }

    public final void setCursorType(int type, long position) {
        cursorType = type;
        // The cursor position is stored as channel 0's offset.
        setOffset(0, position);
    }
}
