/*
 * Drives the two-channel scope settings through ScopeCommands on the handler's output. The
 * constructor gives the SoundEngine its timebase list and band list. canHandle sends the channel
 * ranges and then the limits; process sends the channel mode for a band and then re-sends the
 * limits through canHandleCode. Limits are midpoints from the inherited tables for each channel's
 * value, and canHandle reuses the last level stored by canHandleCode.
 */
package com.mideto;

public class ChannelSelectionController extends PacketHandler {
    public ChannelSelectionController(ScopeController5 output, SoundEngine controller)
    {
        super(output);

        // For the first seven entries the rate times the second argument is 2.5E7, e.g. 25000 ×
        // 1000; the last two give 1.0E8.
        ChannelRange[] timebases = new ChannelRange[]{new ToneFilter(25000.0D, 1000, false),
                new ToneFilter(50000.0D, 500, false),
                new ToneFilter(1.0E5D, 250, false),
                new ToneFilter(2.5E5D, 100, false),
                new ToneFilter(5.0E5D, 50, false),
                new ToneFilter(1.0E6D, 25, false),
                new ToneFilter(3.125E6D, 8, false),
                new ToneFilter(2.5E7D, 4, false),
                new ToneFilter(5.0E7D, 2, false)};
        controller.selectRange(timebases, 1000000.0D, 2.5E7D);
        // Nine bands with rising values; the second argument cycles 0, 1, 2 and the third steps
        // down 2, 1, 0 every three entries.
        controller.bands = new ChannelRange[]{new ChannelRange(0.04D, 0, 2),
                new ChannelRange(0.07D, 1, 2),
                new ChannelRange(0.18D, 2, 2),
                new ChannelRange(0.38D, 0, 1),
                new ChannelRange(0.78D, 1, 1),
                new ChannelRange(1.95D, 2, 1),
                new ChannelRange(3.9D, 0, 0),
                new ChannelRange(7.8D, 1, 0),
                new ChannelRange(20.0D, 2, 0)};
    }

    @Override
    public final boolean canHandle(ChannelState[] channels) {
        // The check succeeds only if both the range command and the level command return 0.
        ChannelRange firstRange = channels[0].getCurrentRange();
        ChannelRange secondRange = channels[1].getCurrentRange();
        // The inverted flags are negated before they are sent.
        int rangeResult = ScopeCommands.configureChannels(this.output, firstRange, secondRange,
                !channels[0].inverted, !channels[1].inverted);
        int firstMidpoint = this.midpoint(0, channels[0].value);
        int secondMidpoint = this.midpoint(1, channels[1].value);
        int levelResult = ScopeCommands.writeLimits(this.output, firstMidpoint, secondMidpoint, this.level);
        boolean handled;
        if (rangeResult == 0 && levelResult == 0) {
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }

    @Override
    public final void process(ChannelState[] channels, ChannelRange band) {
        int triggerMode = TriggerController.instance.mode;
        int modeCode;
        // Trigger mode 0 gives code 1, mode 1 gives 0 and any other mode gives 2; when isState(0)
        // holds, the code becomes 1 whatever the mode.
        if (triggerMode == 0) {
            modeCode = 1;
        } else {
            modeCode = 2;
        }
        if (triggerMode == 1) {
            modeCode = 0;
        }
        if (TriggerController.isState(0)) {
            modeCode = 1;
        }
        int slopeCode;
        if (TriggerController.instance.flags == 0) {
            slopeCode = 0;
        } else {
            slopeCode = 1;
        }
        int channelMask;
        ScopeController5 output = this.output;
        boolean firstActive = channels[0].isActive();
        // Mask 2 means both channels are active, 1 only the second; only the first active, or
        // neither, gives 0.
        if (firstActive && channels[1].isActive()) {
            channelMask = 2;
        } else if (channels[1].isActive()) {
            channelMask = 1;
        } else {
            channelMask = 0;
        }
        ScopeCommands.configureChannel(output, band, channelMask, modeCode, slopeCode);
        this.canHandleCode(this.level, channels);
        // Bands with weight above 4 get a 2048 buffer, all others 10240.
        if (band.weight > 4) {
            this.bufferSize = 2048;
        } else {
            this.bufferSize = 10240;
        }

    }

    @Override
    public final boolean canHandleCode(int level, ChannelState[] channels) {
        // The level is stored before the write, so it is kept even when the write fails.
        this.level = level;
        int firstMidpoint = this.midpoint(0, channels[0].value);
        int secondMidpoint = this.midpoint(1, channels[1].value);
        boolean handled;
        if (ScopeCommands.writeLimits(this.output, firstMidpoint, secondMidpoint, this.level) == 0) {
            handled = true;
        } else {
            handled = false;
        }

        return handled;
    }

    public final int midpoint(int channel, int index) {
        // Integer halfway point of the low/high pair, e.g. low 10, high 21 gives (21 - 10) / 2 +
        // 10 = 15.
        int low = tables[channel][index][0];
        return (tables[channel][index][1] - tables[channel][index][0]) / 2 + low;
    }
}
