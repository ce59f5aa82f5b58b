/*
 * Writes requestLength bytes of the request to the socket, then polls the volatile responded flag
 * every 10 ms for up to 300 ms, expecting another thread to set it. Once it times out or fails, it
 * clears responded and starts a ProbeThread with mode 1 when a listener exists.
 */
package com.mideto;

import java.io.IOException;
import java.net.Socket;

public class SocketProbe implements Runnable {
    public final Socket socket;
    public volatile byte[] reply;
    public final byte[] request;
    public final int requestLength;
    public final ByteFrameListener listener;
    public volatile int ackCount;
    public volatile boolean responded;

    public SocketProbe(int senderPort, byte[] request, int length, Socket socket, ByteFrameListener listener) {
        this.socket = socket;
        this.listener = listener;
        this.request = request;
        this.requestLength = length;
        ackCount = 0;
        reply = null;
    }

    @Override
    public final void run() {
        try {
            socket.getOutputStream().write(request, 0, requestLength);
            final long start = System.currentTimeMillis();
            while (System.currentTimeMillis() - start < 300) {
                // When responded is seen, run returns at once and starts no ProbeThread.
                if (responded) {
                    return;
                }
                Thread.sleep(10);
            }
            // A timeout, an I/O error or an interrupt clears responded, so the mode 1 branch below
            // is taken.
            responded = false;
        } catch (IOException | InterruptedException e) {
            responded = false;
        }
        if (responded) {
            if (listener != null) new ProbeThread(this, 0).start();
        } else {
            if (listener != null) new ProbeThread(this, 1).start();
        }
    }
}
