/*
 * Device profile that passes 0x10 and 12 to BaseDevice.
 */
package com.mideto;

public class ScopeProfileSlow extends BaseDevice {
    public ScopeProfileSlow() {
        super(0x10, 12);
    }
}
