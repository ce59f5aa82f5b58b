/*
 * Schedules a poll task at a fixed rate on a fresh java.util.Timer and keeps a timestamp that
 * touch refreshes.
 */
package com.mideto;

import java.util.Timer;

public class PeriodicTimer {
	public volatile Timer timer;
	public volatile SampleSink callback;
	public volatile long lastTick;
	public volatile boolean running;
	public volatile int period = 800;
	public PeriodicTimer(SampleSink callback_) {
		callback = callback_;
		touch();
	}
	public final void touch() {
		lastTick = System.currentTimeMillis();
	}
	public final void start(int period_) {
		running = true;
		// Stores 80% of the interval (1000 gives 800), while the timer still fires every 1000 ms.
		// Any earlier timer is cancelled first.
		period = (int) (period_ * 0.8d);
		stop();
		touch();
		timer = new Timer();
		timer.scheduleAtFixedRate(new PollTask(this, 1), 0, period_);
	}
	public final void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
