/*
 * Runs queued probes one at a time on a single scheduler thread, each followed by the watchdog
 * task, and hands a received byte frame to the current probe as its reply.
 */
package com.mideto;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SerialTaskExecutor implements Executor {
	public volatile ArrayDeque queue = new ArrayDeque<>();
	public volatile SocketProbe currentTask = null;
	public volatile ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
	public volatile BackgroundTask2 watchdog = new BackgroundTask2(this, 6);
	@Override
	public final synchronized void execute(final Runnable runnable) {}
	public final synchronized void scheduleNext() {
		// Takes the next probe. An empty queue leaves currentTask null, so any bytes received
		// afterwards are dropped.
		if ((currentTask = (SocketProbe) queue.poll()) != null) {
			scheduler.schedule(currentTask, 0L, TimeUnit.MICROSECONDS);
			scheduler.schedule(watchdog, 0L, TimeUnit.MICROSECONDS);
		}
	}
	public final synchronized void onBytesReceived(byte[] bytes, int size) {
		if (currentTask == null) return;
		if (currentTask.responded) return;
		// Later frames for an already answered probe are ignored. A frame drops its first byte and
		// its last two and gains a zero terminator: size 6 copies bytes 1 to 3 into a 4-byte reply
		// and sets ackCount to 3.
		if (bytes == null || size < 3 || size > bytes.length) return;
		currentTask.reply = new byte[size - 2];
		System.arraycopy(bytes, 1, currentTask.reply, 0, size - 3);
		currentTask.reply[size - 3] = 0; // append A string terminator byte
		currentTask.ackCount = (size - 3);
		currentTask.responded = true;
		if (currentTask.responded) {
			if (currentTask.listener != null) {
				new ProbeThread(currentTask, 0).start(); // reply arrived
			}
		} else {
			if (currentTask.listener != null) {
				new ProbeThread(currentTask, 1).start(); // no reply
			}
		}
	}
}
