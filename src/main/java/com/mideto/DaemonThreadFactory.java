/*
 * ThreadFactory that gives every thread it creates one fixed name and daemon flag, both chosen at
 * construction.
 */
package com.mideto;

import java.util.concurrent.ThreadFactory;

import okhttp3.internal.Util;

public final class DaemonThreadFactory implements ThreadFactory {
    public final boolean daemon;
    public final String threadName;

    public DaemonThreadFactory(String threadName2, boolean daemon2) {
        this.threadName = threadName2;
        this.daemon = daemon2;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        byte[] emptyBytes = Util.EMPTY_BYTE_ARRAY;
        Thread thread = new Thread(runnable, threadName);
        // Daemon threads do not keep the JVM alive once all non-daemon threads have ended.
        thread.setDaemon(daemon);
        return thread;
    }
}
