/*
 * Reads a USB oscilloscope's identity strings and calibration constants over control transfers and
 * stores them in PrefsStore. updateOscInfo fetches two string descriptors, parses a version number
 * from the first, then fills per-channel zero-level (CZL) and calibration (CML) tables of seven
 * slots each, an optional height offset for one product string, and finally an integer checksum of
 * both stored tables. Each device step runs only while connect() returns 2.
 */
package com.mideto;

import java.io.UnsupportedEncodingException;

public class OscDevice {

    public static int getOscVersion() {
        return PrefsStore.getInt2("OSC_V", 0);
    }

    public static void updateOscInfo(UsbScopeDevice usbScopeDevice) {
        int ret;
        byte[] buff = new byte[255];
        String model = null;

        if (usbScopeDevice.connect() == 2) {
            String ver = null;
            byte[] desc = usbScopeDevice.connection.getRawDescriptors();

            try {
                // Standard GET_DESCRIPTOR requests (0x80, 0x06) for string descriptors whose
                // indexes are bytes 14 and 15 of the device descriptor; each reply starts with a
                // two-byte header, so text begins at offset 2, and Math.max turns a failed
                // transfer's negative count into an empty string.
                ret = usbScopeDevice.connection.controlTransfer(0x80, 0x06, (0x0300 | desc[14]), 0, buff, buff.length, 0);
                model = new String(buff, 2, Math.max(ret - 2, 0), "UTF-16LE");
                ret = usbScopeDevice.connection.controlTransfer(0x80, 0x06, (0x0300 | desc[15]), 0, buff, buff.length, 0);
                ver = new String(buff, 2, Math.max(ret - 2, 0), "UTF-16LE");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            int osc_version = 1;
            try {
                // Drops the first two characters and parses the rest, e.g. "XY20713" gives 20713;
                // any parse failure keeps the default 1.
                osc_version = Integer.parseInt(model.substring(2));
            } catch (NumberFormatException | StringIndexOutOfBoundsException ignored) {
            }
            PrefsStore.putString2("OSC_M", model);
            PrefsStore.putInt2(osc_version, "OSC_V");

            if (usbScopeDevice.connect() == 2) {
                double[][] zerolevel_table = new double[2][7];
                // 0x50e9 is 20713; only versions at or above it read slot 6, and older ones store
                // 0.0 here and 1.0 in the calibration table.
                if (getOscVersion() >= 0x50e9) {
                    zerolevel_table[0][6] = CalibrationUtil.readScaledVoltage(usbScopeDevice, 1, 10.0);
                    zerolevel_table[1][6] = CalibrationUtil.readScaledVoltage(usbScopeDevice, 2, 10.0);
                } else {
                    zerolevel_table[0][6] = 0.0;
                    zerolevel_table[1][6] = 0.0;
                }
                // Slots 0 to 6 follow the scale argument 0.1, 0.25, 0.5, 1.0, 2.5, 5.0, 10.0; each
                // call pairs a channel-specific number with that scale.
                zerolevel_table[0][5] = CalibrationUtil.readScaledVoltage(usbScopeDevice, 1, 5.0);
                zerolevel_table[0][4] = CalibrationUtil.readScaledVoltage(usbScopeDevice, 14, 2.5);
                zerolevel_table[0][3] = CalibrationUtil.readScaledVoltage(usbScopeDevice, 20, 1.0);
                zerolevel_table[0][2] = CalibrationUtil.readScaledVoltage(usbScopeDevice, 18, 0.5);
                zerolevel_table[0][1] = CalibrationUtil.readScaledVoltage(usbScopeDevice, 16, 0.25);
                zerolevel_table[0][0] = CalibrationUtil.readScaledVoltage(usbScopeDevice, 160, 0.1);
                zerolevel_table[1][5] = CalibrationUtil.readScaledVoltage(usbScopeDevice, 2, 5.0);
                zerolevel_table[1][4] = CalibrationUtil.readScaledVoltage(usbScopeDevice, 15, 2.5);
                double trigger_offset = 0;
                byte[] reg = new byte[1];
                usbScopeDevice.controlRead(reg, 0x80, 0x90, 0x15, 0);
                int offset = reg[0] & 0xff;
                // Register 0x15 supplies slot 3 of the second row: above 0x64 it reuses the 5.0
                // entry, otherwise it maps linearly, e.g. 0x40 (64) gives (64 - 38) * 2 / 255 ≈
                // 0.204.
                if (offset > 0x64)
                    trigger_offset = zerolevel_table[1][5];
                else
                    trigger_offset = ((offset - 0x26) * 1 * 2) / (double) 0xff;
                zerolevel_table[1][3] = trigger_offset;
                zerolevel_table[1][2] = CalibrationUtil.readScaledVoltage(usbScopeDevice, 19, 0.5);
                zerolevel_table[1][1] = CalibrationUtil.readScaledVoltage(usbScopeDevice, 17, 0.25);
                zerolevel_table[1][0] = CalibrationUtil.readScaledVoltage(usbScopeDevice, 161, 0.1);
                PrefsStore.putObject(zerolevel_table, "CZL");

                double[][] calibration_table = new double[2][7];
                if (getOscVersion() >= 0x50e9) {
                    calibration_table[0][6] = CalibrationUtil.readVoltage(usbScopeDevice, 194);
                    calibration_table[1][6] = CalibrationUtil.readVoltage(usbScopeDevice, 210);
                } else {
                    calibration_table[0][6] = 1.0;
                    calibration_table[1][6] = 1.0;
                }
                calibration_table[0][5] = CalibrationUtil.readVoltage(usbScopeDevice, 3);
                calibration_table[0][4] = CalibrationUtil.readVoltage(usbScopeDevice, 8);
                calibration_table[0][3] = CalibrationUtil.readVoltage(usbScopeDevice, 6);
                calibration_table[0][2] = CalibrationUtil.readVoltage(usbScopeDevice, 9);
                calibration_table[0][1] = CalibrationUtil.readVoltage(usbScopeDevice, 10);
                calibration_table[0][0] = CalibrationUtil.readVoltage(usbScopeDevice, 42);
                calibration_table[1][5] = CalibrationUtil.readVoltage(usbScopeDevice, 4);
                calibration_table[1][4] = CalibrationUtil.readVoltage(usbScopeDevice, 11);
                calibration_table[1][3] = CalibrationUtil.readVoltage(usbScopeDevice, 7);
                calibration_table[1][2] = CalibrationUtil.readVoltage(usbScopeDevice, 12);
                calibration_table[1][1] = CalibrationUtil.readVoltage(usbScopeDevice, 13);
                calibration_table[1][0] = CalibrationUtil.readVoltage(usbScopeDevice, 45);
                PrefsStore.putObject(calibration_table, "CML");
            }

            // Only for product string OSCH02: register 0x05 is read as a signed offset around
            // 0x80, so 0x80 gives 0 and 0x70 gives -16.
            if (ver.equals("OSCH02") && (usbScopeDevice.connect() == 2)) {
                int height_offset;
                byte[] reg = new byte[1];
                usbScopeDevice.controlRead(reg, 0x80, 0x90, 0x5, 0);
                height_offset = (reg[0] & 0xff) - 0x80;
                PrefsStore.putInt2(height_offset, "CU");
            }

            // Starts at 1.0 and adds every entry of whatever CZL and CML PrefsStore returns, so
            // stored tables count even when this run skipped calibration; e.g. a total of
            // 1.234567891 is stored as 123456.
            double checksum = 1.0;
            Object arr = PrefsStore.getObject("CZL");
            if (arr != null) {
                double[][] tb = (double[][]) arr;
                for (int i = 0; i < tb[0].length; i++)
                    checksum += tb[0][i];
                for (int i = 0; i < tb[1].length; i++)
                    checksum += tb[1][i];
            }
            arr = PrefsStore.getObject("CML");
            if (arr != null) {
                double[][] tb = (double[][]) arr;
                for (int i = 0; i < tb[0].length; i++)
                    checksum += tb[0][i];
                for (int i = 0; i < tb[1].length; i++)
                    checksum += tb[1][i];
            }
            PrefsStore.putInt2((int) (checksum * 100000), "OSC_U");
        }
    }
}
