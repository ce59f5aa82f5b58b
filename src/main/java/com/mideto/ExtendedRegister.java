package com.mideto;

public class ExtendedRegister extends IntRegisterBuffer {

    /**
     * This has the same address, 0xD0, as the outer register, but without the extra true flag.
     */
    public final IntRegisterBuffer subRegister = new IntRegisterBuffer(0xD0, 4);

    public ExtendedRegister() {
        super(0xD0, 4, true);
    }
}
