/*
 * Delivers a probe's result to its listener on a separate thread.
 */
package com.mideto;

/** Reports a probe's outcome to its listener off the caller's thread: mode 0 reply, other modes no reply. */
public final class ProbeThread extends Thread {
    public final SocketProbe probe;
    public final int mode;

    public ProbeThread(SocketProbe probe, int mode) {
        this.probe = probe;
        this.mode = mode;
    }

    @Override
    public void run() {
        // Mode 0 passes status byte 0 with the probe's reply and ack count; any other mode passes
        // status 1, a null reply and a count of 0.
        if (mode == 0) probe.listener.onFrame((byte) 0, probe.reply, probe.ackCount);
        else probe.listener.onFrame((byte) 1, null, 0);
    }
}
