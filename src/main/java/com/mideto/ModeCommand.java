/*
 * Passes the fixed arguments 111 and 4 to BaseDevice.
 */
package com.mideto;

public class ModeCommand extends BaseDevice {
    public ModeCommand() {
        super(111, 4);
    }
}
