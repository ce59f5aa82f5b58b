/*
 * Mutable volatile settings with defaults: trigger position 50, level 128, 4096 samples, channel
 * mask 3.
 */
package com.mideto;

/** Acquisition settings of the 4-channel USB scope: timebase code, trigger position (%), level, source, mode, read state. */
public final class DeviceSettings {
    public volatile int timebase, sampleMode = 50, triggerLevel = 128, triggerChannel, triggerMode, sampleCount = 4096, channelMask = 3;
    public volatile int readIndex, state;
    public volatile long elapsed;
}
