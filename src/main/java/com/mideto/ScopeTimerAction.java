/*
 * Queued state switch for the oscilloscope screen.
 */
package com.mideto;

/** OscilloscopeScreen tasks: 0 main / 1 poll start streaming (state 7), 2 stops it (state 6). */
public final class ScopeTimerAction implements Runnable {
    public final OscilloscopeScreen screen;
    public final int kind;

    public ScopeTimerAction(OscilloscopeScreen screen, int kind) {
        this.screen = screen;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Kind 2 writes 6; every other kind, including 0 and 1, writes 7, and the same value goes
        // to both sampleCounter and state.
        int state = kind == 2 ? 6 : 7;
        screen.sampleCounter = state;
        screen.state = state;
    }
}
