/*
 * Counters for read operations: total, errors, retries, timeouts and last code.
 */
package com.mideto;

public final class ReadStats {
    public int errors;
    public int lastCode;
    public int retries;
    public int timeouts;
    public int total;
}
