package com.mideto;

/**
 * Shared static scratch arrays; every caller uses the same instances, so concurrent use shares
 * state.
 */
public abstract class ShortTables {
    public static final short[][] lookup = new short[2][256];
    public static final short[] wave = new short[200];
    public static final short[] coefficients = new short[40];
}
