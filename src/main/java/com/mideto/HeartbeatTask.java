/*
 * Keep-alive timer task for a ScopeBoard: it schedules retryTask while the refresh timer,
 * listener, transport connection and task queue all exist, and cancels itself otherwise.
 */
package com.mideto;

import java.util.TimerTask;

public final class HeartbeatTask extends TimerTask {

    @Override
    public final void run() {
        ScopeBoard boardNow = owner;
        if (boardNow.refreshTimer == null || boardNow.listener == null || owner.listener.transport.connection == null) {
            cancel();
        } else if (owner.taskQueue != null) {
            owner.taskQueue.schedule(retryTask);
        } else {
            cancel();
        }
    }

    public final ScopeBoard owner;
    public final DelayedTask retryTask;
    public final byte[] packet;

    public HeartbeatTask(ScopeBoard board) {
        owner = board;
        IndexedEntry keepAlive = new IndexedEntry(16385, 1, 86);
        // The keep-alive frame is built once, from the entry's two addresses and index.
        packet = MessageBuilder.buildFrame(keepAlive.addrA, keepAlive.addrB, keepAlive.index);
        retryTask = new DelayedTask(6, new AxisChangeListener(this, 7), 0);
    }
}
