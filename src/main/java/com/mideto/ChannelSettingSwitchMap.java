/*
 * Builds a lookup table, sized by ControlSetting.values(), that gives ONOFF, VB, POS0 and COUPLING
 * the case numbers 1 to 4 by ordinal; every other constant reads 0.
 */
package com.mideto;

public abstract class ChannelSettingSwitchMap {
    public static final int[] $SwitchMap$com$mideto$ChannelSetting = new int[ControlSetting.values().length];

    static {
        // Separate try blocks let one constant missing at run time throw NoSuchFieldError and
        // leave only its slot at 0.
        try {
            $SwitchMap$com$mideto$ChannelSetting[ControlSetting.ONOFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mideto$ChannelSetting[ControlSetting.VB.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mideto$ChannelSetting[ControlSetting.POS0.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mideto$ChannelSetting[ControlSetting.COUPLING.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
