/*
 * Register built with an extra true flag, plus a plain BaseDevice with its arguments.
 */
package com.mideto;

public class ExtendedRegister extends BaseDevice {

    public final BaseDevice subRegister = new BaseDevice(0xD0, 4);

    public ExtendedRegister() {
        super(0xD0, 4, true);
    }
}
