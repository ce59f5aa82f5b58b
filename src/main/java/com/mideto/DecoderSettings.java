/*
 * Holds volatile fields, so values written by the thread handling status replies are visible to
 * readers. engine and owner both start as the constructor's argument.
 */
package com.mideto;

/**
 * Acquisition state a device reports to status request 6 (filled by CallbackAdapter2 case 20):
 * mode, channel mask, resolution, memory depth and the sample block size to read.
 */
public class DecoderSettings {
    public volatile SoundEngine engine, owner;
    public volatile boolean ready;
    public volatile int mode, channelMask, resolutionCode, depthCode, sizeValue, sizeEnd, offsetValue;
    /**
     * linkState starts at 1; the other ints stay 0 until set.
     */
    public volatile int status, linkState = 1, batteryLevel;

    public DecoderSettings(SoundEngine engine) {
        this.engine = this.owner = engine;
    }
}
