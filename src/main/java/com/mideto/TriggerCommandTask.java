package com.mideto;

/** NetScopeDevice queued trigger word: mode, slope bit 8, source bits 9+, level pixel as second value. */
public final class TriggerCommandTask implements Runnable {
    public final NetScopeDevice device;
    public final byte trigger, filter;

    public TriggerCommandTask(NetScopeDevice device, byte trigger, byte filter) {
        this.device = device;
        this.trigger = trigger;
        this.filter = filter;
    }

    @Override
    public void run() {
        int msg = trigger | (filter << 8) | (TriggerController.instance.index << 9);
        device.protocolLink.sendCommand('\u0003', msg, device.depthSamples, null);
        if (device.listener.isStopping()) device.taskQueue.schedule(device.pollTask);
    }
}
