/*
 * Holds four separately switchable channel flags plus one pair with its own active switch and two
 * int values; everything starts off or zero.
 */
package com.mideto;

public class ChannelSet {
    public final ChannelFlag[] flags;
    public final ChannelPair pair;

    public class ChannelFlag {
        public boolean enabled = false;
    }

    public class ChannelPair {
        public boolean active = false;
        public final int[] values = new int[2];
    }

    public ChannelSet() {
        flags = new ChannelFlag[4];
        for (int i = 0; i < 4; i++) {
            flags[i] = new ChannelFlag();
        }
        pair = new ChannelPair();
    }
}
