/*
 * Holds one mutable enabled flag, false until set.
 */
package com.mideto;

public final class TraceOptions {
    public boolean enabled;

    public TraceOptions() {
    }
}
