/*
 * Counters for write operations: total, errors, retries, timeouts and last code.
 */
package com.mideto;

public final class WriteStats {
    public int errors;
    public int lastCode;
    public int retries;
    public int timeouts;
    public int total;
}
