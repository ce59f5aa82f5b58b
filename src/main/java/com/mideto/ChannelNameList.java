/*
 * Collects labels from the first five entries of the source channel array, in index order. One
 * method keeps entries whose isActive() is true, the other keeps those whose enabled flag is set.
 */
package com.mideto;

import java.util.ArrayList;

public class ChannelNameList {
    public final DigitalChannels source;

    // Constructor binds object to channel data
    public ChannelNameList(DigitalChannels source) {
        this.source = source;
    }

    // Return array of active channel names
    public final String[] getActiveNames() {
        ArrayList<String> result = new ArrayList<>();
        // The source array must hold at least five entries; entries beyond the fifth are never
        // read.
        for (int i = 0; i < 5; i++) {
            if (source.activeChannels[i].isActive()) {
                result.add(source.activeChannels[i].label);
            }
        }
        // Returns an empty array rather than null when no channel matches.
        return result.toArray(new String[0]);
    }

    // Return array of selected channel names
    public final String[] getSelectedNames() {
        ArrayList<String> result = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            if (source.activeChannels[i].enabled) {
                result.add(source.activeChannels[i].label);
            }
        }
        return result.toArray(new String[0]);
    }
}
