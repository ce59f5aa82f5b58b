/*
 * Holds four static short tables as named arrays, each declared with length zero.
 */
package com.mideto;

/** FPGA interpolation tables written to block 243; their coefficients are not part of the source, so they are empty. */
public final class WaveTables {
    public static final short[] defaultTable = new short[0];
    public static final short[] decimated = new short[0];
    public static final short[] oneChannel = new short[0];
    public static final short[] twoChannels = new short[0];
}
