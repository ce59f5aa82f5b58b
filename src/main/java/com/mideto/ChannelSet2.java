/*
 * Session state shared across threads in volatile fields. The two StateFlags decide how many
 * channels count as enabled, and updateBuffers refreshes every listener held in pending. timebase
 * starts at CommandBuilder.defaultInterval.
 */
package com.mideto;

import java.util.ArrayList;

/** State of a two-channel scope session: channels, sample buffers, trigger/offset table and acquisition counters. */
public class ChannelSet2 {
    public volatile StateSnapshot decoder = new StateSnapshot();
    public volatile StateFlags channelA = new StateFlags();
    public volatile StateFlags channelB = new StateFlags();
    public volatile WaveformState bufferA = new WaveformState();
    public volatile WaveformState bufferB = new WaveformState();
    public volatile TimeBase timebase = CommandBuilder.defaultInterval;
    public volatile ListenerRegistry trigger;
    public volatile ScopeListener waveform;
    public final ArrayList pending = new ArrayList();
    public volatile int state, index, counter, requestLength;
    public volatile boolean pendingAck = true;
    /** Samples per channel in one record. */
    public volatile int recordLength = 2000;

    public final int countEnabledChannels() {
        // Gives 0, 1 or 2, depending on which of the two channels are active.
        return (channelA.isActive() ? 1 : 0) + (channelB.isActive() ? 1 : 0);
    }

    /**
     * Returns recordLength unchanged, e.g. 2000 by default.
     */
    public final int getEffectiveRate() {
        return recordLength;
    }

    /** Tells the listeners that new samples are in bufferA/bufferB. */
    public final void updateBuffers() {
        // Each element of pending is cast to ScopeListener, so only listeners may be added to it.
        for (int i = 0; i < pending.size(); i++) {
            ((ScopeListener) pending.get(i)).refresh();
        }
    }
}
