/*
 * Five volatile counters shared between threads, with errors starting at 50 and retries at 128.
 */
package com.mideto;

/** Requested trigger state of the 4-channel USB scope (copied into DeviceSettings): position %, level, source, mode, run mode (2 = single). */
public final class StatusInfo {
    public volatile int errors = 50, retries = 128, lastCode, timeouts, total;
}
