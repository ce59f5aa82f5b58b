/*
 * Volatile holder for a validity flag, timestamp, count and value.
 */
package com.mideto;

public final class SampleState {
    public volatile boolean valid;
    public volatile long timestamp;
    public volatile int count;
    public volatile double value;

    public SampleState() {

    }
}
