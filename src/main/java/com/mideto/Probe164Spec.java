/*
 * Device spec that passes model code 164 and 8 to BaseDevice.
 */
package com.mideto;

public class Probe164Spec extends BaseDevice {
    private static final int MODEL_CODE = 164;

    public Probe164Spec() {
        super(MODEL_CODE, 8);
    }
}
