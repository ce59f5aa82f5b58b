/*
 * Converts single-byte readings from USB control reads into voltages, and restores two saved 2×7
 * calibration tables from preferences into a scope's settings. Both read methods issue the same
 * control request for the given channel and differ only in scaling. applyCalibration applies each
 * table only if it is present and has the expected shape, then has both channels recompute their
 * scale.
 */
package com.mideto;

public class CalibrationUtil {
    public static double readVoltage(UsbScopeDevice usb, int channel) {
        byte[] buf = new byte[1];
        usb.controlRead(buf, 0x80, 0x90, channel, 0);
        // Maps the unsigned byte 0..255 linearly onto 0..2.0, e.g. 255 gives 2.0 and 128 gives
        // about 1.004.
        return (buf[0] & 0xFF) * 2.0 / 255.0;
    }

    public static double readScaledVoltage(UsbScopeDevice usb, int channel, double scale) {
        byte[] buf = new byte[1];
        usb.controlRead(buf, 0x80, 0x90, channel, 0);
        // Centres the byte at 127.5 before scaling, so with scale 1.0 a byte of 255 gives 1.0 and
        // 0 gives -1.0.
        return (((buf[0] & 0xFF) - 127.5) * scale) * 2.0 / 255.0;
    }

    public static void applyCalibration(SoundEngine scope) {
        // the same zero-filled table is passed for both extra arguments
        double[][] zeros = new double[2][7];

        Object savedBias = PrefsStore.getObject("CZL");
        if (savedBias != null) {
            double[][] b = (double[][]) savedBias;
            // A table of any other shape is silently skipped and the current values stay.
            if (b.length == 2 && b[0].length == 7) {
                scope.settings.setPrimaryValues(b, zeros, zeros);
            }
        }

        Object savedGain = PrefsStore.getObject("CML");
        if (savedGain != null) {
            double[][] g = (double[][]) savedGain;
            if (g.length == 2 && g[0].length == 7) {
                scope.settings.setScales(g);
            }
        }

        // Runs after both tables are applied, so each channel's scale reflects whichever tables
        // were accepted.
        scope.getChannel(0).updateScale();
        scope.getChannel(1).updateScale();
    }
}
