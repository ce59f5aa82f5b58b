/*
 * Produces the hex command strings for one setup in a fixed order. A base command is built from
 * index, flags and mode, followed by two fixed commands for the index. Next come two bias commands
 * derived from the control value, and a closing command.
 */
package com.mideto;

import java.util.ArrayList;

public class FrameCommands {
    // Header definitions
    public static final byte[] headerA = HexCodec.fromHex("00100000020504");
    public static final byte[] headerB = HexCodec.fromHex("00100000020405");
    public static final byte[] headerC = HexCodec.fromHex("00100000020505");

    // Builds the command list for setting up the control value
    public static ArrayList<String> buildSetupCommands(SettingsSnapshot settings, int controlValue) {
        ArrayList<String> cmdList = new ArrayList<>();
        String cmdBase = "";
        // Any nonzero flags or index takes the second path. For example, index 1, flags 1 and mode
        // 2 give "0038", so the first command is "24000000020038".
        if (settings.index == 0) {
            if (settings.flags == 0)
                cmdBase = "000"; // 0 + 0
            else
                cmdBase = "001"; // 0 + 1
        } else {
            if (settings.flags == 0)
                cmdBase = "002"; // 1 + 0
            else
                cmdBase = "003"; // 1+ 1
        }

        // Append the digit for the mode
        String modeStr;
        // Modes other than 1 and 2 all map to "0".
        if (settings.mode == 2)
            modeStr = "8";
        else if (settings.mode == 1)
            modeStr = "4";
        else
            modeStr = "0";
        cmdBase += modeStr;

        int sz = 0xFF00 | controlValue;
        String szHex = Integer.toHexString(sz);
        cmdList.add("2400000002" + cmdBase);

        // Index 0 uses the 26/27 pair, and every other index uses 2A/2B.
        if (settings.index == 0) {
            cmdList.add("260000000100");
            cmdList.add("270000000141");
        } else {
            cmdList.add("2A0000000100");
            cmdList.add("2B0000000141");
        }

        // Update the control value
        cmdList.addAll(ApplySetupValues(settings, controlValue));
        cmdList.add("0C0100000100");
        return cmdList;
    }

    /**
     * Both index branches compute the same offsets. Only the command prefix differs by index.
     */
    private static ArrayList<String> ApplySetupValues(SettingsSnapshot settings, int ctrlValue) {
        ArrayList<String> cmdList = new ArrayList<>();

        int bias1 = 0;
        int bias2 = 0;

        if (settings.index == 0) {   // Channel 1
            // flags 0 gives offsets −128 and −138, otherwise −118 and −128. With ctrlValue 100 and
            // flags 0 this yields −28 and −38.
            if (settings.flags == 0) {
                bias1 = ctrlValue - 128;
                bias2 = ctrlValue - 128 - 10;
            } else {
                bias1 = ctrlValue - 118;
                bias2 = ctrlValue - 128;
            }
        } else {   // Channel 2
            if (settings.flags == 0) {
                bias1 = ctrlValue - 128;
                bias2 = ctrlValue - 128 - 10;
            } else {
                bias1 = ctrlValue - 118;
                bias2 = ctrlValue - 128;
            }

        }

// Format all trim values to HEX
        String hexBias1 = String.format("%02X", (byte) bias1 & 0xFF);
        // The cast keeps only the low byte, so −28 becomes E4, −38 becomes DA and 300 becomes 2C.
        // "%02X" always yields two digits, so the substrings below keep the whole string.
        String hexBias2 = String.format("%02X", (byte) bias2 & 0xFF);

// Build the command in case of channel 1 settings
        if (settings.index == 0) {
            // Index 0 writes to 2E/2F, and any other index to 30/31.
            cmdList.add("2E00000001" + hexBias1.substring(hexBias1.length() - 2));
            cmdList.add("2F00000001" + hexBias2.substring(hexBias2.length() - 2));
            // Build the command in case of channel 2 settings
        } else {
            cmdList.add("3000000001" + hexBias1.substring(hexBias1.length() - 2));
            cmdList.add("3100000001" + hexBias2.substring(hexBias2.length() - 2));
        }
        return cmdList;
    }
}
