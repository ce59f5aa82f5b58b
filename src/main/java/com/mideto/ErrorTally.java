package com.mideto;

/**
 * Holds plain counters with no synchronisation.
 */
public final class ErrorTally {
    public int lostCount;
    public int retryCount;
    public int errorCount;
    public int totalCount;
}
