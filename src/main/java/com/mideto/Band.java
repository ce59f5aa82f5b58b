/*
 * A mutable pair. The constructor goes through set, so both paths assign the same way.
 */
package com.mideto;

/** A point of two doubles (x, y), e.g. a spectrum peak at frequency x with level y. */
public final class Band {
    public double x, y;

    public Band(double x, double y) {
        set(x, y);
    }

    public final void set(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
