/*
 * Runnable that applies one scope change to an Oscilloscope, chosen by mode. Mode 0 sets the scale
 * through the base class and reconfigures the trigger. Mode 1 sends the range at index channel to
 * the device and, if accepted, sizes buffers by that range's frequency. Any other mode sets the
 * filter and reconfigures the trigger.
 */
package com.mideto;

public final class ScopeTask2 implements Runnable {
    public final int mode;
    public final Oscilloscope owner;
    public final int channel;

    public ScopeTask2(Oscilloscope owner, int channel, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.channel = channel;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                Oscilloscope.callSuperSetScale(owner, channel);
                owner.configureTrigger();
                break;
            case 1:
                int value = owner.getRanges()[channel].weight;
                int step = owner.getRanges()[channel].step;
                // With channel 0 disabled, 16 is added as a flag, so weight 3 is sent as 19.
                if (!owner.channels[0].enabled) {
                    value |= 16;
                }
                if (owner.listener.sendControl(128, 148, value, 0)) {
                    // Frequency band
                    if (owner.getRanges()[channel].frequency <= 500_000) {
                        owner.bufferSize = 2048;
                        owner.swapChannels = false;
                        if (PrefsStore.getBoolean2("setHighRes", false) && owner.highResMode) {
                            // Integer division: a step of 4 gives 16384 / 8 = 2048.
                            owner.setParam(16384 / (step * 2), 2);
                        }
                    } else {
                        // Above 500,000 the buffer grows to 131072 and the channels are swapped.
                        owner.bufferSize = 131072;
                        owner.swapChannels = true;
                    }
                    Oscilloscope.callSuperSetRange(owner, channel);
                    owner.blockSize = step;
                    owner.setBufferSizeCode(owner.getRanges()[channel].step);
                    if (owner.listener.isStopping()) {
                        owner.highResPending = true;
                    }
                } else {
                    owner.listener.setSize(200);
                }
                break;
            default:
                Oscilloscope.callSuperSetFilter(owner, channel);
                owner.configureTrigger();
        }
    }
}
