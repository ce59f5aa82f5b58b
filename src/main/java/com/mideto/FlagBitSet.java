/*
 * Extends BitSet with conversions to and from small int masks. getValue sums 2^i over the set
 * bits, setN copies the low bits of a mask onto the listed indices, and set1 sets or clears one
 * index.
 */
package com.mideto;

import java.util.BitSet;

public class FlagBitSet extends BitSet {

    public FlagBitSet(int nbits) {
        super(nbits);
    }

    public int getValue() {
        int value = 0;
        for (int i = 0; i < length(); i++)
            value += get(i) ? (1 << i) : 0;
        return value;
    }

    public void set1(boolean value, int index) {
        if (value) {
            set(index);
        } else {
            clear(index);
        }
    }

    public void setN(int bits, int... args) {
        int index = 0;
        for (int arg : args) {
            // Bit k of bits goes to args[k], so setN(0b10, 4, 7) clears 4 and sets 7.
            if (((bits >> index) & 1) == 0) {
                clear(arg);
            } else {
                set(arg);
            }
            index++;
        }
    }

    public void set1(int ch, int index) {
        set1(ch != 0, index);
    }

}
