/*
 * Owns a dedicated HandlerThread, started in the constructor, and a ViewHandler on its looper.
 * scheduleNow posts message 4097 at once unless the delay is above 1, in which case it only sets
 * pending. scheduleDelayed stores a new delay and replaces any queued 4098 with one due after that
 * many milliseconds.
 */
package com.mideto;

import android.os.HandlerThread;

public class WorkerThreadHandler {
    public Runnable callback;
    public volatile int delay = 0;
    public final ViewHandler handler;
    public volatile boolean pending = false;

    public WorkerThreadHandler(String name, Runnable callback, int delay) {
        this.delay = delay;
        this.callback = callback;
        HandlerThread ht = new HandlerThread(name);
        ht.start();
        handler = new ViewHandler(this, ht.getLooper(), 0);
    }

    public final void scheduleNow() {
        synchronized (this) {
            if (delay > 1)
                pending = true;
            else {
                // The hasMessages check folds repeated calls into one queued message.
                if (!handler.hasMessages(4097))
                    handler.sendEmptyMessage(4097);
            }
        }
    }

    public final void scheduleDelayed(int delay) {
        synchronized (this) {
            this.delay = delay;
            // Removing first keeps a single 4098 queued, so each call pushes the deadline back by
            // the full delay.
            handler.removeMessages(4098);
            handler.sendEmptyMessageDelayed(4098, this.delay);
        }
    }

    public WorkerThreadHandler(String name) {
        this(name, null, 0);
    }
}
