/*
 * Creates exactly four ChannelScale entries, one for each channel index 0 to 3, each starting at
 * 1.0.
 */
package com.mideto;

import java.util.ArrayList;

/** Per-channel display scaling (units per ADC step). */
public class DisplayConfig {
    public final ArrayList<ChannelScale> channelSettings = new ArrayList<>();

    public static class ChannelScale {
        public double unitScale = 1.0;
    }

    public DisplayConfig() {
        for (int i = 0; i < 4; i++) channelSettings.add(new ChannelScale());
    }
}
