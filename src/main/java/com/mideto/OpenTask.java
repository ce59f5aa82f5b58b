/*
 * Calls connect on link.device and treats a result of 2 as success. It reports onConnected or
 * onConnectFailed through link.callback, and drops the result when no callback is set.
 */
package com.mideto;

/** Opens the USB side of a ScopeConnection3 off the caller's thread and reports the outcome to its callback. */
public final class OpenTask implements Runnable {
    public final ScopeConnection3 link;
    public final int kind;

    public OpenTask(ScopeConnection3 link, int kind) {
        this.link = link;
        this.kind = kind;
    }

    @Override
    public void run() {
        boolean ok = link.device.connect() == 2;
        ApiCallback2 cb = link.callback;
        if (cb == null) return;
        if (ok) cb.onConnected();
        else cb.onConnectFailed();
    }
}
