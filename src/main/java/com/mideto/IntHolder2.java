/*
 * Wraps one volatile int so every thread reads the latest written value.
 */
package com.mideto;

public class IntHolder2 {
    public volatile int value = 0;
}
