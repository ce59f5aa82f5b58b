/*
 * Holds two timestamps for a link: touch and feed record the last received activity, sent records
 * the last send.
 */
package com.mideto;

import java.util.Timer;

/**
 * Link watchdog of a network/USB device: frames touch it; PollTask(4) sends a keep-alive after
 * 800 ms of silence and reports code 23 (link lost) after 3 s.
 */
public class SchedulerHolder {
    public volatile SampleSink host;
    public volatile Timer timer;
    public volatile long lastTouch, lastSend;

    public SchedulerHolder(SampleSink host) {
        this.host = host;
        // Starting both times at construction keeps them from reading as the epoch before the
        // first frame arrives.
        reset();
    }

    public final void touch() {
        lastTouch = System.currentTimeMillis();
    }

    public final void feed() {
        touch();
    }

    public final void sent() {
        lastSend = System.currentTimeMillis();
    }

    public final void reset() {
        lastTouch = lastSend = System.currentTimeMillis();
    }

    public final void stop() {
        if (timer != null) {
            // Cancelling and then clearing the timer lets stop be called again harmlessly.
            timer.cancel();
            timer = null;
        }
    }
}
