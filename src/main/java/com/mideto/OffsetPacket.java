/*
 * A BaseDevice built with the fixed arguments 12 and 16.
 */
package com.mideto;

public class OffsetPacket extends BaseDevice{
    public OffsetPacket() {
        super(12, 16);
    }
}
