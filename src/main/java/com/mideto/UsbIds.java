package com.mideto;

/** USB product ids of the loader-based DSO models (DSO2090, DSO2150, DSO2250); the hub checks six slots, unused ones are 0. */
public final class UsbIds {
    public static final short[] dsoProductIds = {0x2090, 0x2150, 0x2250, 0, 0, 0};

    private UsbIds() {
    }
}
