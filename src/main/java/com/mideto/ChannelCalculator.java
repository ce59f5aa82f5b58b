/*
 * Lazy singleton with double-checked locking. The volatile field makes the fully built instance
 * visible to other threads.
 */
package com.mideto;

/** Singleton used by the FPGA offset and timebase register updates. */
public final class ChannelCalculator {
    public static volatile ChannelCalculator instance;

    public static ChannelCalculator getInstance() {
        if (instance == null) {
            synchronized (ChannelCalculator.class) {
                if (instance == null) instance = new ChannelCalculator();
            }
        }
        return instance;
    }
}
