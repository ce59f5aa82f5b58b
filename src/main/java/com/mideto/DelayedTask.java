/*
 * Pairs a Runnable with a delay (0 from the first constructor) and an attempts counter; the
 * trailing int argument is ignored, and toString always returns an empty string.
 */
package com.mideto;

//--------------------------------------------------------------------------------------------------
// This class encapsulates a task and associated data

public class DelayedTask {
    public volatile int delay;
    public final Runnable task;
    public int attempts;

    public DelayedTask(Runnable task, int unused) {
        delay = 0;
        this.task = task;
    }

    public DelayedTask(int delay, Runnable task, int unused) {
        this.delay = delay;
        this.task = task;
    }

    @Override
    public final String toString() {
        return "";
    }
}
