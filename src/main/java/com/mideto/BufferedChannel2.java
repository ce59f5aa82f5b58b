/*
 * Packet type built with 4 as the second superclass argument. It keeps nine sample slots and nine
 * timestamp slots, and reports a two-unit body length.
 */
package com.mideto;

public class BufferedChannel2 extends AbstractPacket {
    public final int[] samples = new int[9];
    public final int[] timestamps = new int[9];

    public BufferedChannel2(int x) {
        super(x, 4);
    }

    @Override
    public final int getBodyLength() {
        return 2;
    }

    @Override
    public final boolean accepts(int x) {
        // Both tests compare against 0, so only 0 is accepted and every other value returns false.
        if ((x != 0) && (x != 0)) {
            return false;
        }
        return true;
    }
}
