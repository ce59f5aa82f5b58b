/*
 * Delivers one frame to a SocketProbe's listener on its own thread. Kind 0 passes type 0 with the
 * probe's reply and ackCount; any other kind passes type 2 with no data and a count of 0.
 */
package com.mideto;

public final class WriteThread extends Thread {
    public final SocketProbe instance;
    public final int kind;

    public WriteThread(SocketProbe probe, int kind) {
        this.kind = kind;
        this.instance = probe;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                this.instance.listener.onFrame((byte) 0, this.instance.reply, this.instance.ackCount);
                return;
            default:
                this.instance.listener.onFrame((byte) 2, null, 0);
        }
    }
}
