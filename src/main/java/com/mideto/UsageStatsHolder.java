/*
 * Loads the stored usage statistics on creation and sets the sendUsageStatsBtn preference to true.
 */
package com.mideto;

import com.mideto.hscope.Network.API.Stats.OscStatStorage;

import java.util.List;

public class UsageStatsHolder{
    public volatile List statsList = OscStatStorage.load();

    public UsageStatsHolder() {
		PrefsStore.putBoolean2("sendUsageStatsBtn", true);
    }

}
