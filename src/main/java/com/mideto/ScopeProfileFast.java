/*
 * Device profile that passes 0x4d and 4 to BaseDevice.
 */
package com.mideto;

public class ScopeProfileFast extends BaseDevice {
    public ScopeProfileFast() {
        super(0x4d, 4);
    }
}
