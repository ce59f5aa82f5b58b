package com.mideto;

import java.util.ArrayList;

/** Per-channel display scaling (units per ADC step). */
public class DisplayConfig {
    public final ArrayList<ChannelScale> channelSettings = new ArrayList<>();

    public static class ChannelScale {
        public double unitScale = 1.0;
    }
}
