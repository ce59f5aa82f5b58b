/*
 * On each run, runs a ThreadTask of kind 1 against the scheduler's current host; while the host is
 * null the poll does nothing.
 */
package com.mideto;

/** Periodic poll of a scheduler's host: makes sure its capture thread is running. */
public final class PollAction implements Runnable {
    public final PollingScheduler scheduler;
    public final int kind;

    public PollAction(PollingScheduler scheduler, int kind) {
        this.scheduler = scheduler;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (scheduler.host != null) new ThreadTask(scheduler.host, 1).run();
    }
}
