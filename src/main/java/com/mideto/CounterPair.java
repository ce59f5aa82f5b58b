/*
 * A mutable holder pairing a count with a long timestamp, both starting at zero.
 */
package com.mideto;

public class CounterPair {
    public int count = 0;
    public long timestamp = 0;
}
