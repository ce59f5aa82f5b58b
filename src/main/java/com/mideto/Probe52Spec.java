/*
 * Device spec that passes model code 52 and 4 to BaseDevice.
 */
package com.mideto;

public class Probe52Spec extends BaseDevice {
    private static final int MODEL_CODE = 52;

    public Probe52Spec() {
        super(MODEL_CODE, 4);
    }
}
