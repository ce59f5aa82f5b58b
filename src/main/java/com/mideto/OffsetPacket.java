package com.mideto;

public class OffsetPacket extends IntRegisterBuffer{
    public OffsetPacket() {
        // Passes the fixed pair 12 and 16 to the base buffer.
        super(12, 16);
    }
}
