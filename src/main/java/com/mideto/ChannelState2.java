/*
 * Holds one channel's settings as volatile fields, together with a StatsAccumulator for its
 * statistics. reset restores defaults, applyConfig loads values from a ChannelInfo2, and
 * refreshFrom copies live state from a ScopeController5. Coupling 2 marks a channel as inactive,
 * and isActive rejects it.
 */
package com.mideto;

public class ChannelState2 {
    public volatile String label;
    public volatile String unit;
    public volatile String probe;
    public volatile String filter;
    public volatile double zeroLevel;
    public volatile double gain;
    public volatile double offset;

    public volatile double position;
    public volatile int attenuation;
    public volatile int coupling;
    public volatile int channelIndex;
    public volatile boolean enabled;
    public volatile StatsAccumulator calc;

    public ChannelState2(int channelIndex) {
        reset(channelIndex);
    }

    /**
     * reset runs first because it overwrites label with the default name.
     */
    public ChannelState2(int channelIndex, String label) {
        reset(channelIndex);
        this.label = label;
    }

    public final boolean isActive() {
        return enabled && coupling != 2;
    }

    /**
     * Label numbering starts at 1, so index 0 gives "CH-1". The accumulator is created on the
     * first call only and reset on later calls, so applyConfig and refreshFrom can rely on calc
     * being non-null.
     */
    public final void reset(int channelIndex) {
        enabled = false;
        this.channelIndex = channelIndex;
        label = "CH-" + (channelIndex + 1);
        coupling = 2;
        attenuation = 4;
        offset = 0;
        position = 0;
        gain = 1;
        zeroLevel = 1;
        if (calc == null) {
            calc = new StatsAccumulator(channelIndex);
        } else {
            calc.reset();
        }
    }

    public final void applyConfig(ChannelInfo2 state) {
        enabled = true;
        label = state.channelName;
        attenuation = NumberFormat2.unitCode(state.scaleText);
        // A null or "DC" text gives 0, "AC" gives 1, and any other text gives 2, which makes
        // isActive false even though enabled was just set.
        coupling = (state.couplingText == null || state.couplingText.equals("DC")) ? 0 :
                state.couplingText.equals("AC") ? 1 : 2; //0 = DC, 1 = AC
        // The limits are symmetric around zero: a scale of 5 gives 5 and -5.
        calc.setUpperLimit(state.scale);
        calc.setLowerLimit(-state.scale);
        unit = state.probeText;
        probe = state.filterText;
        filter = state.filterText;
        offset = 0;
        gain = 1;
        position = state.extra;
        zeroLevel = state.multiplier;
        calc.setVoltageMin(state.voltageMin);
        calc.setVoltageMax(state.voltageMax);
    }

    public final void refreshFrom(ScopeController5 controller) {
        // Short-circuit order keeps getChannel from being called for an index at or beyond the
        // controller's channel count.
        enabled = channelIndex < controller.getChannelCount() && controller.getChannel(channelIndex).enabled;
        if (enabled) {
            attenuation = controller.getChannelRange(channelIndex);
            coupling = controller.channelModes[this.channelIndex];
            unit = controller.getProbe(channelIndex).name;
            calc.transfer(controller.getChannel(channelIndex));
        } else {
            calc.setRange(0, 0);
            coupling = 2;
        }
    }
}
