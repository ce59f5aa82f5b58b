/*
 * Fixes the base device parameters to 10 and 4 with no further behavior.
 */
package com.mideto;

public class DefaultConfigCommand extends BaseDevice {
    public DefaultConfigCommand() {
        super(10,4);
    }
}
