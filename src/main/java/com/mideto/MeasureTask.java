package com.mideto;

public final class MeasureTask implements Runnable {
    public final byte action;
    public final byte param;
    public final NetScopeDevice owner;

    public MeasureTask(final NetScopeDevice owner, final byte action, final byte param) {
        this.owner = owner;
        this.action = action;
        this.param = param;
    }

    @Override
    public final void run() {
        this.owner.protocolLink.sendCommand('\u0003', this.action | this.param << 8 | TriggerController.instance.index << 9, this.owner.depthSamples, null);
        if (this.owner.listener.isStopping()) {
            this.owner.taskQueue.enqueue(this.owner.pollTask);
        }
    }
}
