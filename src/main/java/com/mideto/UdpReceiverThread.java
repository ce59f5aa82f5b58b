/*
 * Holds one channel's UDP receive state: a running flag, the socket, and a ring buffer whose
 * lengths entry at consumedIndex is the current sample. The three buffer methods need buffer to be
 * assigned first.
 */
package com.mideto;

import java.net.DatagramSocket;

public class UdpReceiverThread extends Thread {

    public volatile boolean running;
    public volatile int port;
    public volatile DatagramSocket socket;
    public volatile int channelIndex;
    public RingBuffer buffer;

    public final int currentSample() {
        return buffer.lengths[buffer.consumedIndex];
    }

    public UdpReceiverThread(int channel) {
        running = true;
        channelIndex = channel;
    }

    public final void close() {
        // running is cleared before the socket closes. A null socket is skipped, and a connected
        // one is disconnected first.
        running = false;
        if (socket != null) {
            if (socket.isConnected()) {
                socket.disconnect();
            }
            socket.close();
        }
    }

    public final void releaseBuffer() { buffer.release(); }

    public final void resetBuffer() { buffer.reset(); }
}
