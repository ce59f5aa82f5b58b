/*
 * A scope connection contract covering start, stop and close, a reader buffer, timebase, status
 * and an open check.
 */
package com.mideto;

public interface ScopeConnection2 {
    void start();
    NativeBuffer getReader();
    void setTimebase(int timebase);
    void stop();
    void close();
    int getStatus();
    boolean isOpen();
}
