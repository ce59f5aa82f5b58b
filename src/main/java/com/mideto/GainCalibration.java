/*
 * defaults is a shared instance. The four single-channel gains start at unity, and the preset
 * table starts all zero.
 */
package com.mideto;

/** ADC gain calibration of the FPGA front end: per-core gain codes (presets and the active set) and per-channel single-channel gains. */
public class GainCalibration {
    public static final GainCalibration defaults = new GainCalibration();
    public final ActiveGain activeGain = new ActiveGain();
    public final Values values = new Values();

    public static class ActiveGain {
        public final byte[][] gainCodePresets = new byte[4][8];
        /**
         * gainCodes starts as the same array as preset 0, so writes through it change that preset
         * until gainCodes is pointed at another array.
         */
        public byte[] gainCodes = gainCodePresets[0];
    }

    public static class Values {
        public final float[] singleGain = {1f, 1f, 1f, 1f};
    }
}
