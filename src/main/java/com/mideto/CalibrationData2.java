/*
 * Checks the calibration values held in a CalibrationData instance and resets out-of-range entries
 * to fixed reference tables. calibrate() runs its checks in a set order: gain and offset closeness
 * to 1.0, then scale bounds, then per-channel gain ratios, then offset levels. Which reference
 * table is used depends on whether DeviceProtocol reports ready.
 */
package com.mideto;

import java.nio.ByteBuffer;

public final class CalibrationData2 {

    public static final boolean[][] validFlags = new boolean[4][14];

    // Fixed tables
    public final int[][] channelPairs = { {0,1},{0,2},{0,3},{1,2},{1,3},{2,3} };

    public final CalibrationData data = new CalibrationData();

    public final float refSampleFor(int col) {
        return DeviceProtocol.getInstance().isReady()
                ? data.offsetTableHigh[col] : data.offsetTableLow[col];
    }

    public CalibrationData2() {
        ByteBuffer.allocate(4096);
    }

    /**
     * Stage 1 returns the board's high limits and any stage other than 1 or 2 returns its low
     * limits. Stage 2 picks the first channel pair whose two channels both have data, for example
     * hasData {false,true,true,false} selects pair 3 (1,2). Board 1 then gets row 0 and any other
     * board gets row 1.
     */
    public final float[] selectGains(int stage, int board, boolean[] hasData) {
        if (stage == 1) return data.highLimits[board];
        if (stage == 2) {
            int pair;
            for (pair = 0; pair < 6; pair++)
                if (hasData[channelPairs[pair][0]] && hasData[channelPairs[pair][1]]) break;
            // When no pair matches, the loop ends at 6, so this clamps to the last pair (2,3).
            if (pair > 5) pair = 5;
            float[][] g = data.channelLimits[pair];
            if (board == channelPairs[pair][0]) return g[0]; else return g[1];
        } else {
            return data.lowLimits[board];
        }
    }

    public final boolean isWithinReference(int col, int ch, float val) {
        float cur = refSampleFor(col);
        // Column 0 always passes. With a reference of 10, a value of 11.5 is a 15% deviation and
        // passes, while 12.5 is 25% and fails.
        return col == 0 || Math.abs((val - cur) / cur) * 100f <= 20f;
    }

    public final boolean isRatioValid(int col, int ch) {
        float ref = data.gainTable[col];
        return col == 0 || Math.abs((getChannelGains(ch)[col] - ref) / ref) * 100f <= 20f;
    }

    public final boolean isDefault() {
        // While ready, no closeness check runs and the values count as default.
        if (!DeviceProtocol.getInstance().isReady()) {
            for (int i = 0; i < 4; i++) {
                if (Math.abs(data.gains[i] - 1.0f) > 0.12f) return false;
            }
            for (int i = 0; i < 12; i++) {
                if (Math.abs(data.offsets[i] - 1.0f) > 0.12f) return false;
            }
        }
        return true;
    }

    public final void calibrate() {
        if (!isDefault())
            data.initOffsets();
        // The labelled break stops at the first scale outside 0.9–1.1, so initGains runs at most
        // once.
        outer:
        for (int b = 0; b < 4; b++)
        {
            for (int g = 0; g < 6; g++) {
                if (data.scales[g][b] < 0.9 || data.scales[g][b] > 1.1) {
                    data.initGains();
                    break outer;
                }
            }
        }
        for (int b = 0; b < 4; b++) {
            for (int g = 0; g < 14; g++) {
                if (!isRatioValid(g, b)) {
                    getChannelGains(b)[g] = data.gainTable[g];
                }
            }
        }
        for (int b = 0; b < 4; b++) {
            for (int g = 0; g < 14; g++) {
                if (!isWithinReference(g, b, data.tableLevels[b][g]))
                    data.tableLevels[b][g] = DeviceProtocol.getInstance().isReady()
                            ? data.offsetTableHigh[g]
                            : data.offsetTableLow[g];
            }
        }
    }

    public static volatile CalibrationData2 instance;

    public final float[] getChannelGains(int ch) {
        return data.gainLevels[ch];
    }

    public final float[] getOffsets(int ch) {
        return data.tableLevels[ch];
    }

    public final boolean verify(int col, int ch) {
        return isWithinReference(col, ch, getOffsets(ch)[col]);
    }

    public final byte[] getRawRecord(int index) {
        return data.codesA[index];
    }
}
