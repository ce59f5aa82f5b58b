/*
 * Holds calibration tables and settings, starts them from built-in defaults, and can overwrite
 * them from a 4096-byte block read through DeviceProtocol. The constructor allocates every array
 * at a fixed size and then calls initDefaults, which uses initGains and initOffsets and picks one
 * of two offset tables based on parser.isReady(). readCalibration checks the block's header and,
 * if it passes, decodes the fields in a fixed order. It does this with the static read helpers,
 * each of which seeks to a start offset and returns the position after its last read, so the calls
 * can be chained. Every result is written in place into the public arrays.
 */
package com.mideto;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class CalibrationData {
    public short timebaseIndex;
    public short couplingIndex;
    public short triggerIndex;
    public float triggerLevel;
    /**
     * Each of these tables has 14 entries, indexed 0 to 13, and initDefaults copies one of them
     * into every row of tableLevels; the two tables agree in their first three entries.
     */
    public final float[] offsetTableLow;
    public final float[] offsetTableHigh;
    public final float[] gainTable;
    public final float[] offsets = new float[12];
    public final float[] gains = new float[4];
    public final byte[] flags = new byte[8];
    public final byte[][] codesA;
    public final byte[][] codesB;
    public final float[] ratios;
    public final float[][] scales;
    public final float[][] altScales;
    public final float[][] tableLevels;
    public final float[][] gainLevels;
    public final float[][] highLimits;
    /**
     * Six by two by 14 floats, decoded as 168 consecutive values with the last index varying
     * fastest.
     */
    public final float[][][] channelLimits;
    public final float[][] lowLimits;
    public final byte[][] codesC;
    public final DeviceProtocol parser;

    public CalibrationData() {
        this.offsetTableLow = new float[]{-0.11915636f, -0.23831272f, -0.47662544f, -1.1915636f, -2.3831272f, -4.7662544f, -11.915636f, -23.831272f, -47.662544f, -2.3831272f, -4.7662544f, -9.532509f, -23.831272f, -47.662544f};
        this.offsetTableHigh = new float[]{-0.11915636f, -0.23831272f, -0.47662544f, -1.265f, -2.53f, -5.059f, -12.648f, -25.297f, -50.594f, -2.53f, -5.059f, -10.119f, -25.297f, -50.594f};
        this.gainTable = new float[]{2.24f, 2.24f, 2.24f, 2.24f, 2.24f, 2.24f, 2.24f, 2.24f, 2.24f, 2.24f, 2.24f, 2.24f, 2.24f, 2.24f};
        this.codesA = new byte[6][8];
        this.codesB = new byte[4][8];
        this.ratios = new float[4];
        this.scales = new float[6][4];
        this.altScales = new float[4][4];
        this.tableLevels = new float[4][14];
        this.gainLevels = new float[4][14];
        this.highLimits = new float[4][14];
        this.channelLimits = new float[6][2][14];
        this.lowLimits = new float[4][14];
        this.codesC = new byte[6][8];
        this.parser = DeviceProtocol.getInstance();
        // initDefaults has to run after the arrays and parser are assigned, because it writes into
        // every array and queries parser.isReady().
        initDefaults();
    }

    /**
     * Seeks to start, reads output.length floats in the buffer's byte order and returns the new
     * position; 12 floats read from offset 10 end at 58. A read past the limit throws
     * BufferUnderflowException and leaves output partly filled.
     */
    public static int readFloats(float[] output, ByteBuffer buf, int start) {
        ((Buffer) buf).position(start);
        for (int i = 0; i < output.length; i++) {
            output[i] = buf.getFloat();
        }
        return buf.position();
    }

    /**
     * Uses the same seek-read-return scheme for bytes, filling rows in order; a 6 by 8 array
     * consumes 48 bytes.
     */
    public static int readBytes2D(byte[][] output, ByteBuffer buf, int start) {
        ((Buffer) buf).position(start);
        for (int i = 0; i < output.length; i++) {
            for (int j = 0; j < output[i].length; j++) {
                output[i][j] = buf.get();
            }
        }
        return buf.position();
    }

    /**
     * Row-major: output[0] is filled completely before output[1]; a 4 by 14 array consumes 224
     * bytes.
     */
    public static int readFloats2D(float[][] output, ByteBuffer buf, int start) {
        ((Buffer) buf).position(start);
        for (int i = 0; i < output.length; i++) {
            for (int j = 0; j < output[i].length; j++) {
                output[i][j] = buf.getFloat();
            }
        }
        return buf.position();
    }

    /**
     * Returns 0 once every field is decoded, and 1 when the read fails or the header does not
     * match; in those failing cases no field changes, so the values from initDefaults remain.
     */
    public final int readCalibration(int bank) {
        boolean canReadSamples;
        ByteBuffer buf = ByteBuffer.allocate(4096);
        // Every value is decoded in the running platform's native byte order, so the stored block
        // has to use that order too.
        buf.order(ByteOrder.nativeOrder());
        DeviceProtocol parser = this.parser;
        byte[] raw = new byte[4096];
        ((Buffer) buf).clear();
        // Bank 0 passes 4096 as the second argument and any other bank passes 8192; the third
        // argument is 4096 in both cases.
        if (!(bank == 0 ? parser.readSamples(raw, 4096, 4096) : parser.readSamples(raw, 8192, 4096))) {
            canReadSamples = false;
        } else {
            buf.put(raw);
            ((Buffer) buf).position(4096);
            canReadSamples = true;
        }
        if (!canReadSamples) {
            return 1;
        }
        int dataLen = buf.position();
        if (dataLen < 4096) {
            return 1;
        }
        // header: id (short), size (int), signature (int)
        short id = buf.getShort(0);
        int size = buf.getInt(2);
        int checksum = buf.getInt(6);
        byte[] calData = buf.array();
        short expected = NativeAudio.current();
        // The header reads are absolute gets, which leave the position alone; size must equal
        // dataLen, which is 4096 here, and id must equal NativeAudio.current().
        if (id != expected || size != dataLen) {
            return 1;
        }
        // The third header word must equal a fixed constant.
        if (checksum != 316691716) {
            return 1;
        }
        // The data starts at offset 10, right after the header: tableLevels fills 10 to 234 and
        // gainLevels fills 234 to 458.
        int afterTableLevels = readFloats2D(this.tableLevels, buf, 10);
        int afterGainLevels = readFloats2D(this.gainLevels, buf, afterTableLevels);
        // Three ints at 458, 462 and 466 are narrowed to short, keeping only their low 16 bits,
        // and the float at 470 follows; these absolute gets leave the position at 458.
        this.timebaseIndex = (short) buf.getInt(afterGainLevels);
        this.couplingIndex = (short) buf.getInt(afterGainLevels + 4);
        this.triggerIndex = (short) buf.getInt(afterGainLevels + 8);
        this.triggerLevel = buf.getFloat(afterGainLevels + 12);
        // pos is 458, so pos + 16 skips the four values just read and places offsets at 474.
        int pos = buf.position();
        float[][] altScales = this.altScales;
        float[][] scales = this.scales;
        float[] ratios = this.ratios;
        byte[][] codesC = this.codesC;
        byte[][] codesB = this.codesB;
        byte[][] codesA = this.codesA;
        byte[] flags = this.flags;
        float[][] lowLimits = this.lowLimits;
        float[][][] channelLimits = this.channelLimits;
        ((Buffer) buf).position(readFloats2D(this.highLimits, buf, readFloats(this.gains, buf, readFloats(this.offsets, buf, pos + 16))));
        // channelLimits takes 168 floats, from 762 to 1434.
        for (int i = 0; i < channelLimits.length; i++) {
            for (int j = 0; j < channelLimits[i].length; j++) {
                for (int k = 0; k < channelLimits[i][j].length; k++) {
                    channelLimits[i][j][k] = buf.getFloat();
                }
            }
        }
        ((Buffer) buf).position(readFloats2D(lowLimits, buf, buf.position()));
        // lowLimits took 1434 to 1658 and flags take 1658 to 1666.
        for (int i2 = 0; i2 < flags.length; i2++) {
            flags[i2] = buf.get();
        }
        // Innermost first again: codesA ends at 1714, codesB at 1746, codesC at 1794, ratios at
        // 1810, scales at 1906 and altScales at 1970, so the rest of the 4096 bytes is not read.
        readFloats2D(altScales, buf, readFloats2D(scales, buf, readFloats(ratios, buf, readBytes2D(codesC, buf, readBytes2D(codesB, buf, readBytes2D(codesA, buf, buf.position()))))));
        return 0;
    }

    public final void initDefaults() {
        for (int i2 = 0; i2 < this.flags.length; i2++) {
            this.flags[i2] = 0;
        }
        initGains();
        initOffsets();
        // A ready parser selects offsetTableHigh and otherwise offsetTableLow; for example, entry
        // 3 becomes -1.265 or -1.1915636 in all four rows.
        if (this.parser.isReady()) {
            for (int ch = 0; ch < 4; ch++) {
                for (int t = 0; t < 14; t++) {
                    this.tableLevels[ch][t] = this.offsetTableHigh[t];
                }
            }
        } else {
            for (int ch2 = 0; ch2 < 4; ch2++) {
                for (int t2 = 0; t2 < 14; t2++) {
                    this.tableLevels[ch2][t2] = this.offsetTableLow[t2];
                }
            }
        }
        for (int ch3 = 0; ch3 < 4; ch3++) {
            for (int t3 = 0; t3 < 14; t3++) {
                this.gainLevels[ch3][t3] = this.gainTable[t3];
            }
        }
        // Every entry of all three limit tables starts at 32768.0.
        for (int t4 = 0; t4 < 14; t4++) {
            for (int ch4 = 0; ch4 < 6; ch4++) {
                this.channelLimits[ch4][0][t4] = 32768.0f;
                this.channelLimits[ch4][1][t4] = 32768.0f;
            }
            for (int ch5 = 0; ch5 < 4; ch5++) {
                this.lowLimits[ch5][t4] = 32768.0f;
                this.highLimits[ch5][t4] = 32768.0f;
            }
        }
    }

    /**
     * Sets ratios, all 24 scales and all 16 altScales to 1.0, and leaves flags and offsets
     * untouched.
     */
    public final void initGains() {
        for (int t = 0; t < 4; t++) {
            this.ratios[t] = 1.0f;
        }
        for (int k = 0; k < 6; k++) {
            for (int t2 = 0; t2 < 4; t2++) {
                this.scales[k][t2] = 1.0f;
            }
        }
        for (int j = 0; j < 4; j++) {
            for (int t3 = 0; t3 < 4; t3++) {
                this.altScales[j][t3] = 1.0f;
            }
        }
    }

    /**
     * The loop bounds 12 and 4 are literals that match the sizes of offsets and gains.
     */
    public final void initOffsets() {
        this.timebaseIndex = (short) 63;
        this.couplingIndex = (short) 32;
        this.triggerIndex = (short) 0;
        this.triggerLevel = 1.0f;
        for (int i = 0; i < 12; i++) {
            this.offsets[i] = 1.0f;
        }
        for (int i2 = 0; i2 < 4; i2++) {
            this.gains[i2] = 1.0f;
        }
    }
}
