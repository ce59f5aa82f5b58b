/*
 * Programs a two-channel front end through ScopeCommands. The constructor loads fixed tone filter
 * and voltage band tables into the SoundEngine. process picks trigger, coupling and channel mode
 * from the TriggerController and the channel states. The limit writers send each channel's
 * midpoint code plus the stored level.
 */
package com.mideto;

public class VoltageRangeController extends PacketHandler {

    public VoltageRangeController(ScopeController5 controller, SoundEngine soundEngine) {
        super(controller);

        // Eleven ToneFilter entries, rising in the first value while the second falls to 0.
        ChannelRange[] filters = new ChannelRange[] {
            new ToneFilter(25000, 4000, false),
            new ToneFilter(50000, 2000, false),
            new ToneFilter(100000, 1000, false),
            new ToneFilter(250000, 400, false),
            new ToneFilter(500000, 200, false),
            new ToneFilter(1000000, 100, false),
            new ToneFilter(5000000, 20, false),
            new ToneFilter(10000000,10, false),
            new ToneFilter(25000000,8, false),
            new ToneFilter(50000000,4, false),
            new ToneFilter(75000000,0, false)
        };

        soundEngine.selectRange(filters, 1000000, 25000000);

        // Nine bands in rising first value; the second argument cycles 0, 1, 2 inside each group
        // of three while the third steps down 2, 1, 0.
        ChannelRange[] ranges = new ChannelRange[] {
            new ChannelRange(0.04, 0, 2),
            new ChannelRange(0.07, 1, 2),
            new ChannelRange(0.18, 2, 2),
            new ChannelRange(0.38, 0, 1),
            new ChannelRange(0.78, 1, 1),
            new ChannelRange(1.95, 2, 1),
            new ChannelRange(3.9, 0, 0),
            new ChannelRange(7.8, 1, 0),
            new ChannelRange(20, 2, 0)
        };
        soundEngine.bands = ranges;

    }

    @Override
    public final boolean canHandle(ChannelState[] filters) {

        // Enable flags go out inverted, and filters needs at least two entries; the result is true
        // only when both commands return 0.
        int status = ScopeCommands.configureChannels(output, filters[0].getCurrentRange(), filters[1].getCurrentRange(), !filters[0].enabled, !filters[1].enabled);

        int codeA = getCenter(0, filters[0].value);
        int codeB = getCenter(1, filters[1].value);
        int status2 = ScopeCommands.writeLimits(output, codeA, codeB, this.level);

        return (status == 0 && status2 == 0);
    }


    @Override
    public final void process(ChannelState[] filters, ChannelRange range) {

        TriggerController instance = TriggerController.instance;
        int mode = instance.mode;
        // Mode 0 gives 1, mode 1 gives 0 and any other mode gives 2; isState(0) then forces 1 over
        // all of them.
        int trigger = (mode == 0) ? 1 : 2;
        if (mode == 1) {
            trigger = 0;
        }
        if (TriggerController.isState(0)) {
            trigger = 1;
        }
        int coupling = (TriggerController.instance.flags == 0) ? 0 : 1;


        int channelMode;
        if (filters[0].isActive() && filters[1].isActive()) {
            channelMode = 2; // Dual
        } else if (filters[1].isActive()) {
            channelMode = 1; // Channel 2 only
        } else {
            channelMode = 0; // Channel 1 only
        }

        ScopeCommands.configureChannel(output, range, channelMode, trigger, coupling);
        canHandleCode(this.level, filters);
    }

    @Override
    public final boolean canHandleCode(int level, ChannelState[] filters) {

        // The level is stored before writing, so a later process call sends the same value again.
        this.level = level;

        int codeA = getCenter(0, filters[0].value);
        int codeB = getCenter(1, filters[1].value);
        int status2 = ScopeCommands.writeLimits(output, codeA, codeB, this.level);

        return (status2 == 0);
    }

    public final int getCenter(int channel, int range) {
        // Midpoint of the pair, taken as low plus half the gap so the sum cannot overflow: 100 and
        // 301 give 100 + 100 = 200, truncated.
        return (tables[channel][range][1] - tables[channel][range][0]) / 2 + tables[channel][range][0];
    }

}
