/*
 * Frame fields with default values; clone is shallow, so a copy shares the same payload array, and
 * it returns null if cloning fails.
 */
package com.mideto;

public class FrameState implements Cloneable {
    public short messageType = 0x0;
    public short messageFlags = 0x0;
    public short ackMask = 0x7;
    public final byte[] payload = new byte[16];
    public short checksum = 0;

    @Override
    public final Object clone() {
        try {
            return super.clone();
        }
        catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }
}
