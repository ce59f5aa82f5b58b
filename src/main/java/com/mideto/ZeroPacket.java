/*
 * A BaseDevice built with the fixed arguments 54 and 4.
 */
package com.mideto;

public class ZeroPacket extends BaseDevice {
    public ZeroPacket() {
        super(54, 4);
    }
}
