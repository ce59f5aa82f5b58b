/*
 * BaseDevice set up with 211 and 4, both for itself and for a separate register instance.
 * setReadMode just forwards its flag to initialize.
 */
package com.mideto;

/** FPGA status block read back before the result reads: bit 3 flags DC gains, bit 8 frequencies. */
public class Mask3 extends BaseDevice {
    public final BaseDevice register = new BaseDevice(211, 4);
    public int value;

    public Mask3() {
        super(211, 4);
    }

    public final void setReadMode(boolean read) {
        initialize(read);
    }
}
