/*
 * A setRange call does not apply the index at once: under the engine's lock it posts a
 * ThemeUpdateTask of kind 2 to the task queue. The static setBand skips that queue and applies the
 * index to the base engine directly through superSetRange, which exists so a static method can
 * reach the inherited setRange past this override.
 */
package com.mideto;

/** Serial-link engine whose sample-rate changes go through ThemeUpdateTask kind 2. */
public class ProbeEngine extends SoundEngine {
    public volatile ScopeConnection3 protocol;
    public volatile DeviceHeader registers;
    public volatile DelayedTask updateTask;

    /** Applies a sample-rate index after the device was told about it. */
    public static void setBand(ProbeEngine engine, int index) {
        engine.superSetRange(index);
    }

    @Override
    public void setRange(int index) {
        synchronized (lock) {
            taskQueue.post(new ThemeUpdateTask(index, 2, this));
        }
    }

    private void superSetRange(int index) {
        super.setRange(index);
    }
}
