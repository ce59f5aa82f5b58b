/*
 * Mutable pair of ints, both starting at zero.
 */
package com.mideto;

public class IntPair {
    public int first;
    public int second;

    public IntPair() {
        this.first = 0;
        this.second = 0;
    }
}
