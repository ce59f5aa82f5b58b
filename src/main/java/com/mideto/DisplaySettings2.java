/*
 * Lazily created process-wide holder for the display mode, four per-mode values and a running
 * flag. setMode stores the mode before calling handler.refresh, so the handler already sees the
 * new value when it runs.
 */
package com.mideto;

/** Acquisition display mode of the FPGA scope: mode (2-bit field), per-mode values (GainCommand), running flag. */
public final class DisplaySettings2 {
    private static volatile DisplaySettings2 instance;
    public volatile int mode;
    public final int[] values = new int[4];
    public volatile boolean running;
    public final DisplayHandler handler = new DisplayHandler();

    /**
     * Double-checked locking: the volatile instance field makes a fully built object visible to
     * other threads, and the lock makes sure only one instance is ever created.
     */
    public static DisplaySettings2 getInstance() {
        if (instance == null) {
            synchronized (DisplaySettings2.class) {
                if (instance == null) instance = new DisplaySettings2();
            }
        }
        return instance;
    }

    public final void setMode(int mode) {
        this.mode = mode;
        handler.refresh();
    }
}
