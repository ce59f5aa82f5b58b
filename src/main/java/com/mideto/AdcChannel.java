/*
 * Extends the numbered channel record with an ADC type, an enable flag and two attached objects. A
 * type above zero marks the channel active.
 */
package com.mideto;

public class AdcChannel extends ChannelInfo {

    public volatile int type;

    public volatile boolean enabled;

    public volatile IntTriple adc;

    public volatile FrameRenderer adcSettings;

    public AdcChannel(int num) {
        super(num);
        type = 0;
        adc = null;
        adcSettings = null;
        // The superclass constructor sets ready to true, and this line clears it again.
        ready = false;
    }

    public final boolean isActive() {
        return type > 0;
    }

    /**
     * Takes the other channel's label and color, then sets type 1 and clears ready.
     */
    public final void copyFrom(ChannelInfo copyChannel) {
        this.label = copyChannel.label;
        this.color = copyChannel.color;

        type = 1;
        ready = false;
    }

    @Override
    public final String toString() {
        return "CH-Num: " + number + " Type: " + type + " has ADC: " + (adc != null ? "Y" : "N");
    }

}
