/*
 * A BaseDevice subclass that passes the fixed pair 0x37, 0x14 to its superclass constructor.
 */
package com.mideto;

public class LongSweepSettings extends BaseDevice {
    public LongSweepSettings() {
        super(0x37, 0x14);
    }
}
