/*
 * A BaseDevice with index 112 and 8 data bytes, giving a 16-byte buffer.
 */
package com.mideto;

public class RegisterBlock112 extends BaseDevice {
    public RegisterBlock112() {
        super(112, 8);
    }
}
