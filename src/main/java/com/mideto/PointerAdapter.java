/*
 * DeviceController2 subclass whose constructor ignores its FpgaChannelBlock and calls the
 * no-argument super constructor.
 */
package com.mideto;

public class PointerAdapter extends DeviceController2 {
    public PointerAdapter(FpgaChannelBlock b) {
        super();
    }
}
