/*
 * Applies one channel setting to a ChannelController2. Mode 0 delegates to applyChannelSetting;
 * any other mode stores the value on the channel, sends all channels with the current range
 * through the protocol, and re-applies the band when canHandle returned true.
 */
package com.mideto;

public final class ChannelTask2 implements Runnable {

    public final int mode;
    public final ChannelController2 owner;
    public final int channel;
    public final int value;

    public ChannelTask2(ChannelController2 owner, int channel, int value, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.channel = channel;
        this.value = value;
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 0: {
                ChannelController2.applyChannelSetting(owner, channel, value);
                break;
            }

            default: {
                // Apply setting
                owner.channels[channel].setValue(value);

                // canHandle is checked before process sends the settings, and channel must be a
                // valid index into owner.channels.
                boolean isChanged = owner.protocol.canHandle(owner.channels);

                // Send setting
                owner.protocol.process(owner.channels, owner.getCurrentRange());

                if (isChanged) {
                    owner.applyBand(channel, value, true);
                }
                break;
            }
        }
    }
}
