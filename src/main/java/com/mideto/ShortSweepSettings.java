/*
 * A BaseDevice subclass that passes the fixed pair 0x16, 8 to its superclass constructor.
 */
package com.mideto;

public class ShortSweepSettings extends BaseDevice {
    public ShortSweepSettings() {
        super(0x16, 8);
    }
}
