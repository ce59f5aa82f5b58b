/*
 * Keeps the OscilloscopeController host and a DelayedTask that wraps a PollAction built with this
 * scheduler; timer stays null unless it is set from outside.
 */
package com.mideto;

import java.util.Timer;

public class PollingScheduler {
    public Timer timer;
    public final OscilloscopeController host;
    public final DelayedTask pollTask;

    public PollingScheduler(OscilloscopeController host) {
        this.host = host;
        this.pollTask = new DelayedTask(0, new PollAction(this, 0), 0);
    }


}
