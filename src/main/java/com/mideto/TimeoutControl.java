/*
 * ShapeView whose visibility can be paired with a repeating timer. startTimer makes the control
 * visible, records the start time and timeout, and starts a PollTask every 100 ms after a 100 ms
 * delay. setActive sets visibility, cancels any running timer and resets the listener's size to 0.
 */
package com.mideto;

import java.util.Timer;
import java.util.TimerTask;

public class TimeoutControl extends ShapeView {
    /**
     * Volatile so that writes made here are visible to other threads, such as the Timer's own
     * thread.
     */
    public volatile int timeoutMs;
    public volatile ValueListener listener;
    public volatile Timer timer;
    public volatile long startMillis;

    public TimeoutControl(String s) {
        super(s);
    }

    public TimeoutControl(int r) {
        super(r);
    }

    public final void setActive(boolean active) {
        visible = active;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (listener != null) listener.setSize(0);
    }

    public final void restartTimer() {
        startTimer(3000);
    }

    public void startTimer(int timeOutMs) {
        // setActive(true) cancels any existing timer first, so each call begins a fresh Timer with
        // a newly recorded start time.
        setActive(true);
        // A timeout of 0 shows the control with no timer running.
        if (timeOutMs != 0) {
            startMillis = System.currentTimeMillis();
            timeoutMs = timeOutMs;
            if (timer == null) {
                timer = new Timer();
                TimerTask timerTask = new PollTask(this, 2);
                timer.scheduleAtFixedRate(timerTask, 100, 100);
            }
        } else if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
