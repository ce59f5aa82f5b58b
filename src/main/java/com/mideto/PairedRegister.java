/*
 * BaseDevice made with the given value, 4 and true, which also holds a second BaseDevice made with
 * the same value and 4.
 */
package com.mideto;

public class PairedRegister extends BaseDevice {
    public final BaseDevice register;

    public PairedRegister(int i) {
        super(i, 4, true);
        this.register = new BaseDevice(i, 4);
    }
}
