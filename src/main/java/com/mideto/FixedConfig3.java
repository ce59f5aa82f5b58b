/*
 * A Channel built with 5 that always reports itself inactive, with type 1 and size 0.
 */
package com.mideto;

public class FixedConfig3 extends Channel {
    public FixedConfig3() {
        super(5);
    }

    @Override
    public final boolean isActive() {
        return false;
    }

    @Override
    public final int getType() {
        return 1;
    }

    @Override
    public final int getSize() {
        return 0;
    }
}
