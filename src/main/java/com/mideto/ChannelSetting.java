/*
 * Abstract ConfigBase built from a model, which also constructs a Settings2 for the channel.
 */
package com.mideto;

public abstract class ChannelSetting extends ConfigBase
{

    public ChannelSetting(int model, int channel)
    {
        super(model);
        new Settings2(channel);
    }
}
