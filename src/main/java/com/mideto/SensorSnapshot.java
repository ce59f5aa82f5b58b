/*
 * Holds sensor status values as volatile fields so that writes are visible across threads, plus
 * the ScopeDevice given at construction. running starts false and every other field starts at its
 * Java default.
 */
package com.mideto;

public class SensorSnapshot {
    public volatile boolean running = false;
    public volatile int counter;
    public volatile int timestamp;
    public volatile byte status;
    public volatile byte errorCode;
    public volatile byte flags;
    public volatile int bandwidth;
    public volatile int sampleRate;
    public ScopeDevice callback;

    public SensorSnapshot(ScopeDevice scopeDevice){
        callback = scopeDevice;
    }
}
