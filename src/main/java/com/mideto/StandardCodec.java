/*
 * BaseDevice fixed to constructor arguments 7 and 8.
 */
package com.mideto;

public class StandardCodec extends BaseDevice {
    public StandardCodec() {
        super(7, 8);
    }
}
