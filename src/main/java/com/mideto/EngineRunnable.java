package com.mideto;

public final class EngineRunnable implements Runnable {
    public final OscilloscopeDevice owner;
    public final byte low;
    public final byte high;

    public EngineRunnable(OscilloscopeDevice owner, byte low, byte high) {
        this.owner = owner;
        this.low = low;
        this.high = high;
    }

    @Override
    public final void run() {
        OscilloscopeDevice owner = this.owner;
        owner.controlLink.sendCommand('\u0003', low | (high << 8) | (TriggerController.instance.index << 9), owner.timeDivision, null);

        if (owner.listener.isStopping() && owner.acquireState == 6) {
            owner.startStreaming();
        }
    }
}
