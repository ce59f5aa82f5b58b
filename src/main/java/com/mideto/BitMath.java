/*
 * Static helpers for mapping an int between ranges through Helpers.scaleFloat and for testing,
 * setting or clearing one bit of a byte.
 */
package com.mideto;

public class BitMath {
    public static float interpolate(int input, float input_start, float input_end, float output_start, float output_end) {
        // The subtraction is done in float, so the fraction isn't truncated; equal input bounds
        // give infinity or NaN.
        return Helpers.scaleFloat(output_end, output_start, (input - input_start) / (input_end - input_start), output_start);
    }

    public static boolean isBitSet(byte data, int bit) {
        return ( data & (1 << bit) ) != 0;
    }

    public static byte setBit(byte data, int bit) {
        return (byte)( data | ( 1 << bit) );
    }

    public static byte clearBit(byte data, int bit) {
        return (byte)( data & ~(1 << bit) );
    }
}
