/*
 * Command channel over one socket. send writes a packet and queues its listener; a reader thread
 * started by start hands each reply to onPacket, which pops the oldest listener.
 */
package com.mideto;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayDeque;

/**
 * TCP command link of a network scope: 8-byte command packets out; each reply (ended by two 0xFF
 * bytes, read by TaskRunnable kind 0) goes to the callback of the oldest command still waiting.
 */
public class TcpLink {
    public volatile Socket socket;
    public volatile boolean running, connected;
    public final TcpLink packetHandler = this;
    public final ArrayDeque<ByteFrameListener> waiting = new ArrayDeque<>();

    public final void start(ApiCallback2 callback) {
        running = connected = true;
        // The reader gets the socket as it is at this moment, so socket must be set before start.
        new Thread(new TaskRunnable(0, this, socket, callback)).start();
    }

    public final void send(char request, byte[] packet, int length, ByteFrameListener probe) {
        Socket s = socket;
        try {
            if (s == null) throw new IOException("not connected");
            // Writing and queueing under one lock keeps the queue in wire order, so replies match
            // listeners first in, first out.
            synchronized (this) {
                s.getOutputStream().write(packet, 0, length);
                s.getOutputStream().flush();
                if (probe != null) waiting.add(probe);
            }
        } catch (IOException e) {
            // A null socket or a failed write reports status 1 with null data, and the listener is
            // not queued.
            if (probe != null) probe.onFrame((byte) 1, null, 0);
        }
    }

    public final void onPacket(byte[] data, int length) {
        ByteFrameListener probe;
        synchronized (this) {
            probe = waiting.poll();
        }
        // Delivers status 0 with a copy of the first length bytes; a reply with no waiting
        // listener is dropped.
        if (probe != null) probe.onFrame((byte) 0, java.util.Arrays.copyOf(data, length), length);
    }
}
