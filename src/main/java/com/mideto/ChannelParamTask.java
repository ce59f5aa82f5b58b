/*
 * Runs a queued Oscilloscope channel change. Kind 1 goes through callSuperSetChannelGain; any
 * other kind sets the channel's mode if the channel exists. configureChannels runs in every case,
 * even when the channel is missing.
 */
package com.mideto;

/** Queued Oscilloscope channel change: kind 1 sets the gain index, kind 0 the band (coupling); both resend the channel word. */
public final class ChannelParamTask implements Runnable {
    public final Oscilloscope owner;
    public final int channel, value, kind;

    public ChannelParamTask(Oscilloscope owner, int channel, int value, int kind) {
        this.owner = owner;
        this.channel = channel;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 1) {
            Oscilloscope.callSuperSetChannelGain(owner, channel, value);
        } else if (owner.getChannel(channel) != null) {
            owner.getChannel(channel).setMode(value);
        }
        owner.configureChannels();
    }
}
