/*
 * The array reference is final, but its entries can still be changed.
 */
package com.mideto;

/** Sample counts per capture mode; the board fetches lengths[0] + 100 payload bytes per channel frame. */
public class LengthTable {
    public final int[] lengths = {5000};
}
