/*
 * Holds one immutable base address for a channel bank's register writes.
 */
package com.mideto;

/** Register pipeline of a channel bank: the base address its channel blocks are written at. */
public final class Pipeline {
    public final int baseAddr;

    public Pipeline(int baseAddr) {
        this.baseAddr = baseAddr;
    }
}
