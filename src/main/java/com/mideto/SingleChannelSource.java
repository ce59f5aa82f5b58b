/*
 * A Channel built with argument 2 that reports type 1 and is never active.
 */
package com.mideto;

public class SingleChannelSource extends Channel {
    public SingleChannelSource() {
        super(2);
    }

    @Override
    public final int getType() {
        return 1;
    }

    @Override
    public final boolean isActive() {
        return false;
    }
}
