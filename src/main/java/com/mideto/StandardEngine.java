/*
 * Engine whose range changes are queued. setRange posts a ThemeUpdateTask of kind 1 instead of
 * changing rangeIndex, and the static setBand later applies the index through the base clamp.
 */
package com.mideto;

/** Generic USB engine whose sample-rate changes go through ThemeUpdateTask kind 1. */
public class StandardEngine extends SoundEngine {

    /** Applies a sample-rate index after the device accepted it. */
    public static void setBand(StandardEngine engine, int index) {
        engine.superSetRange(index);
    }

    @Override
    public final void setRange(int index) {
        synchronized (lock) {
            taskQueue.post(new ThemeUpdateTask(index, 1, this));
        }
    }

    /**
     * Needed because calling setRange here would queue another task instead of applying the index.
     */
    private void superSetRange(int index) {
        super.setRange(index);
    }
}
