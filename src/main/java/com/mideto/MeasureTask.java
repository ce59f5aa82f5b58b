package com.mideto;

public final class MeasureTask implements Runnable {
    public final byte action;
    public final byte param;
    public final ScopeDriver owner;

    public MeasureTask(final ScopeDriver owner, final byte action, final byte param) {
        this.owner = owner;
        this.action = action;
        this.param = param;
    }

    @Override
    public final void run() {
        this.owner.commander.send('\u0003', this.action | this.param << 8 | TriggerController.instance.mode << 9, this.owner.responseHandler, null);
        if (this.owner.listener.isRunning()) {
            this.owner.taskQueue.enqueue(this.owner.pollTask);
        }
    }
}
