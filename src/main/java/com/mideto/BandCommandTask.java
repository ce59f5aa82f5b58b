package com.mideto;

/** NetScopeDevice queued coupling (band) change of one channel, sent as OscilloscopeDevice's command 6. */
public final class BandCommandTask implements Runnable {
    public final NetScopeDevice device;
    public final int band, channel, kind;

    public BandCommandTask(NetScopeDevice device, int band, int channel, int kind) {
        this.device = device;
        this.band = band;
        this.channel = channel;
        this.kind = kind;
    }

    @Override
    public void run() {
        device.applyBand(channel, band, true);
        int mask = (channel == 0 ? 1 : 2) | (device.getBandValue(19) == 1.0 && band == 1 ? 256 : 0);
        device.protocolLink.sendCommand('\u0006', mask, 0, null);
        if (device.listener.isStopping()) device.taskQueue.schedule(device.pollTask);
    }
}
