/*
 * Holds one double whose volatile field makes writes visible across threads.
 */
package com.mideto;

public class VolatileValue {
    public volatile double value;
}
