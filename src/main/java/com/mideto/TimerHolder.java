package com.mideto;

import java.util.Timer;

/**
 * TimerHolder — holds a {@link Timer} for a {@link SocketConnection}.
 */
public class TimerHolder {
    /**
     * Volatile so a timer swapped on one thread is seen by others.
     */
    public volatile Timer timer;
    public final SocketConnection host;

    public TimerHolder(SocketConnection host) {
        this.host = host;
    }
}
