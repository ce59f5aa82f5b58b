/*
 * Fixes BaseDevice's two constructor arguments at 4 and 12.
 */
package com.mideto;

public class SimplePacket extends BaseDevice {
    public SimplePacket() {
        super(4, 12);
    }

}
