/*
 * Owns one TCP link to host and port. Outgoing packets are queued on a SocketConnection for a
 * worker task, a DelayedTask wrapping BackgroundTask2 action 4. Incoming bytes go into a reusable
 * buffer, and closing notifies every registered listener. The three enqueue methods follow one
 * pattern: add under the pendingWrites lock, clear idle, then schedule the worker only if the
 * scheduler's queue is empty. That way a burst of packets schedules the worker once while it is
 * still pending.
 */
package com.mideto;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class StreamReader extends ListenerRegistry {

    public final DelayedTask worker;

    public final SocketConnection connection;
    public final TaskScheduler pending;

    public volatile SocketChannel channel;
    public volatile InputStream input;

    public volatile byte[] buffer;
    public final String host;
    public final int port;

    public static volatile boolean stopped;

    public volatile int bytesRead = 0;

    public StreamReader(String host, int port) {
        super();
        this.host = host;
        this.port = port;
        // A 521216-byte buffer reused by every readChunk call; each read overwrites it from index
        // 0.
        buffer = new byte[521216];
        SocketConnection connection = new SocketConnection();
        connection.reader = new TimerHolder(connection);
        connection.pendingWrites = new CopyOnWriteArrayList<>();
        this.connection = connection;
        pending
                = new TaskScheduler();
        worker = new DelayedTask(5, new BackgroundTask2(this, 4), 0);
    }

    @Override
    public final void enqueue(OutgoingPacket packet) {
        SocketConnection connection = this.connection;
        synchronized (connection.pendingWrites) {
            connection.pendingWrites.add(packet);
        }
        connection.idle = false;
        if (pending.queue.size() == 0) {
            pending.enqueue(worker);
        }
    }

    @Override
    public final void enqueueUrgent(OutgoingPacket packet) {
        SocketConnection connection = this.connection;
        // Differs from enqueue only in marking the packet urgent first.
        packet.urgent = true;
        synchronized (connection.pendingWrites) {
            connection.pendingWrites.add(packet);
        }
        connection.idle = false;
        if (pending.queue.size() == 0) {
            pending.enqueue(worker);
        }
    }

    public final void closeConnection() {
        connection.disconnect();

        try {
            // The socket and channel are closed only when connected. Listeners get onStop
            // afterwards either way, even if closing threw an IOException.
            if (channel != null && channel.isConnected()) {
                channel.socket().close();
                channel.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        ArrayList listeners = this.listeners;
        int size = listeners.size();

        for (int i = 0; i < size; i++) {
            ActionCallback listener = (ActionCallback) listeners.get(i);
            listener.onStop();
        }
    }

    public final boolean readChunk() throws IOException {
        // Returns false at end of stream, after closing the channel, and also when zero bytes
        // arrive. Otherwise bytesRead tells how much of buffer is valid.
        bytesRead = input.read(buffer);
        if (bytesRead == -1) {
            channel.close();
            return false;
        }
        return bytesRead != 0;
    }

    public final void enqueueAll(ArrayList packets) {
        SocketConnection connection = this.connection;
        synchronized (connection.pendingWrites) {
            connection.pendingWrites.addAll(packets);
        }
        connection.idle = false;
        if (pending.queue.size() == 0) {
            pending.enqueue(worker);
        }
    }
}
