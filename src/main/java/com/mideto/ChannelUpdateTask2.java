/*
 * Runnable that applies one deferred channel change to an Oscilloscope. Mode 0 applies a band,
 * then re-applies the current rangeIndex when index is 0 or reconfigures the channels otherwise.
 * Any other mode sets a channel gain through Oscilloscope.callSuperSetChannelGain and reconfigures
 * the channels. In both modes highResPending is set when the listener reports isStopping.
 */
package com.mideto;

public final class ChannelUpdateTask2 implements Runnable {

    public final int mode;
    public final Oscilloscope owner;
    public final int index;
    public final int value;

    /**
     * Argument order differs from field order: i is the index, i2 the value, and mode comes last.
     */
    public ChannelUpdateTask2(Oscilloscope oscilloscope, int i, int i2, int mode) {
        this.mode = mode;
        this.owner = oscilloscope;
        this.index = i;
        this.value = i2;
    }

    @Override
    public final void run() {
        Oscilloscope owner;
        switch (this.mode) {
            case 0:
                this.owner.applyBand(this.index, this.value, true);
                if (this.index == 0) {
                    owner = this.owner;
                    owner.setRange(owner.rangeIndex);
                } else {
                    this.owner.configureChannels();
                }
                if (this.owner.listener.isStopping()) {
                    this.owner.highResPending = true;
                    break;
                }
                break;
            default:
                owner = this.owner;
                Oscilloscope.callSuperSetChannelGain(owner, this.index, this.value);
                this.owner.configureChannels();
                if (this.owner.listener.isStopping()) {
                    this.owner.highResPending = true;
                }
        }

    }
}
