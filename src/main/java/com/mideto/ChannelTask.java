/*
 * Applies one channel change to a ScopeModel on whichever thread runs it. Mode 0 passes bit 7 for
 * channel 0, or bit 5 for any other channel, to BitMath.setBit when direction is 1 and to clearBit
 * otherwise, then sends channelCode. On success it calls applyBand and sets highRes while
 * isStopping holds; on failure it calls listener.setSize(203). Any other mode delegates to
 * ScopeModel.applyRange.
 */
package com.mideto;

public final class ChannelTask implements Runnable {

    public final int mode;
    public final ScopeModel target;
    public final int channel;
    public final int direction;

    public ChannelTask(ScopeModel target, int channel, int direction, int mode) {
        this.mode = mode;
        this.target = target;
        this.channel = channel;
        this.direction = direction;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                ScopeModel target = this.target;
                int channel = this.channel;
                int direction = this.direction;
                byte current = target.channelCode;

                if (channel == 0) {
                    target.channelCode =
                            direction == 1
                                    ? BitMath.setBit(current, 7)
                                    : BitMath.clearBit(current, 7);
                } else {
                    target.channelCode =
                            direction == 1
                                    ? BitMath.setBit(current, 5)
                                    : BitMath.clearBit(current, 5);
                }

                ChannelRange[] defaultRanges = ChannelTable.highFreqScales;
                // channelCode was already updated, so it keeps the new bit even when this send
                // fails.
                boolean result = target.listener.sendControl(64, 224, target.channelCode, 0);
                if (result) {
                    target.applyBand(channel, direction, true);

                    if (target.listener.isStopping()) {
                        target.highRes = true;
                    }
                } else {
                    target.listener.setSize(203);
                }
                return;
            }
            default: {
                ScopeModel.applyRange(target, channel, direction);
            }
        }
    }
}
