/*
 * A queued per-channel change for the oscilloscope screen, carrying a channel and a value.
 */
package com.mideto;

/** OscilloscopeScreen queued change: kind 0 = gain (range command), 1 = band of one channel. */
public final class ScopeRunnable implements Runnable {
    public final OscilloscopeScreen screen;
    public final int a, b, kind;

    public ScopeRunnable(OscilloscopeScreen screen, int a, int b, int kind) {
        this.screen = screen;
        this.a = a;
        this.b = b;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            // Kind 0 hands both values to the static range setter and stops there.
            OscilloscopeScreen.setChannelRange(screen, a, b);
            return;
        }
        // Every other kind applies a as channel and b as band, then sends that channel's current
        // range weight to the device stream; if the channel cannot be found, nothing is sent.
        screen.applyBand(a, b, true);
        ChannelState ch = screen.getChannel(a);
        if (ch != null) screen.stream.sendRangeCommand(a, ch.getCurrentRange().weight);
    }
}
