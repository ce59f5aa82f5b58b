package com.mideto;

/**
 * Per status code: frame count and CRC / delimiter error counts, with no synchronisation.
 */
public final class ErrorTally {
    public int code;
    public int count;
    public int crcErrors;
    public int delimErrors;
}
