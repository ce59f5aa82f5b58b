/*
 * Holds a register address and its byte width in immutable fields, and the two-argument
 * constructor passes a null name.
 */
package com.mideto;

/** A device register: its address and its width in bytes, optionally named. */
public class CommandSpec {
    public final int addrA;
    /**
     * Holds the size argument, not a second address.
     */
    public final int addrB;
    public final String name;

    public CommandSpec(int address, int size) {
        this(null, address, size);
    }

    public CommandSpec(String name, int address, int size) {
        this.name = name;
        this.addrA = address;
        this.addrB = size;
    }
}
