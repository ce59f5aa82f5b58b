/*
 * Builds a single shared SettingsSnapshot2 in a static initializer and publishes it as DEFAULTS.
 * Each of the four channels gets its arrays and a VoltageScale probe, and is then reset and given
 * a probe again inside a block synchronized on the snapshot. The snapshot is then subscribed to
 * five EventBus ids.
 */
package com.mideto;

public abstract class SharedDefaults {
    // { channelInverted[4], channelPosition[4], channelOffset[4], channelProbes[4],
    //   channelEnabled[4], triggerMode, measuredFrequency, lpfIndex, dirty, selectedChannels }
    public static final SettingsSnapshot2 DEFAULTS;

    static {
        // measuredFrequency default = 1 GHz.
        SettingsSnapshot2 s = new SettingsSnapshot2();
        s.channelInverted = new boolean[4]; s.channelPosition = new int[4];
        s.channelOffset = new double[4]; s.channelProbes = new VoltageScale[4];
        s.channelEnabled = new boolean[4]; s.triggerMode = 14000000;
        s.measuredFrequency = 1000000000D; s.lpfIndex = 0; s.dirty = false; s.selectedChannels = 0;
        for (int i = 0; i < 4; i++) s.channelProbes[i] = new VoltageScale(10, 1D, 0, 10D);

        SettingsSnapshot2 ds = s;
        // Locks the new snapshot itself while the channel fields and probes are reset.
        synchronized (ds) { /* channels reset */
            for (int i = 0; i < 4; i++) {
                ds.channelInverted[i] = false; ds.channelPosition[i] = 0;
                ds.channelOffset[i] = 0D; ds.channelEnabled[i] = false;
                // Applies the probe parameters 1, 10, 10 and 0 to each channel, after the
                // VoltageScale objects created above.
                ds.applyProbe(i, 1D, 10D, 10, 0);
            } ds.triggerMode = 14000000; ds.measuredFrequency = 1000000000D; ds.lpfIndex = 0; ds.dirty = false;
        }

        EventBus.subscribe(33, ds); EventBus.subscribe(34, ds);
        EventBus.subscribe(0x1F, ds); EventBus.subscribe(5, ds);
        EventBus.subscribe(0x42, ds);

        // Assigned last, so DEFAULTS always refers to the fully reset snapshot that is already
        // subscribed.
        DEFAULTS = s;
    }
}
