/*
 * Holds fling state for a ChartController and owns the Timer that drives it. stopTimer cancels and
 * clears that timer, and it may be called again when no timer is running.
 */
package com.mideto;

import android.content.Context;
import android.view.ViewConfiguration;

import java.util.Timer;

public final class FlingTimer {
    public final ChartController listener;
    public volatile Timer timer;
    public volatile double maxFlingVelocity;
    public volatile boolean flinging;
    public volatile double flingVelocity;
    public volatile long flingStartTime;

    public FlingTimer(ChartController listener, Context context) {
        this.listener = listener;
        flinging = false;
        // The platform's maximum fling speed in pixels per second, scaled for screen density.
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
    }

    public final void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
