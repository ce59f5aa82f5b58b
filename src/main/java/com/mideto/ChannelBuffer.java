/*
 * Four slots per array, indexed by channel. flush clears only the enabled and coupling flags and
 * leaves range codes and offsets unchanged.
 */
package com.mideto;

import java.util.Arrays;

/** Per-channel front-end state of the 4-channel USB scope: volt range code, offset, enabled, DC coupling. */
public final class ChannelBuffer {
    public final int[] sampleRates = new int[4];
    public final int[] channels = new int[4];
    public final boolean[] running = new boolean[4];
    public final boolean[] coupled = new boolean[4];

    public final void flush() {
        Arrays.fill(running, false);
        Arrays.fill(coupled, false);
    }
}
