package com.mideto;

public class DefaultConfig extends IntRegisterBuffer {
    public DefaultConfig() {
        super(0x63, 32);
    }
}
