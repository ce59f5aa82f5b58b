package com.mideto;

/** NetScopeDevice queued command; kind 2 selects the sample-rate range (as OscilloscopeDevice.selectRange). */
public final class IndexedTask implements Runnable {
    public final int index, kind;
    public final NetScopeDevice device;

    public IndexedTask(int index, int kind, NetScopeDevice device) {
        this.index = index;
        this.kind = kind;
        this.device = device;
    }

    @Override
    public void run() {
        ChannelRange[] ranges = device.getRanges();
        int i = Math.max(0, Math.min(index, ranges.length - 1));
        device.protocolLink.sendCommand('\u0002', ranges[i].weight, 0, null);
        NetScopeDevice.applyRange(device, i);
        if (device.listener.isStopping()) device.taskQueue.schedule(device.pollTask);
    }
}
