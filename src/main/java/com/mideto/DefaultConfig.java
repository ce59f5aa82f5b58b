/*
 * BaseDevice built with fixed arguments 0x63 and 32, adding no behavior.
 */
package com.mideto;

public class DefaultConfig extends BaseDevice {
    public DefaultConfig() {
        super(0x63, 32);
    }
}
