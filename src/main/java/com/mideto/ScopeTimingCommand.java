/*
 * Passes the fixed arguments 0 and 125 to ChannelSetting.
 */
package com.mideto;

public class ScopeTimingCommand extends ChannelSetting {

    public ScopeTimingCommand(){
        super(0, 125);
    }
}
