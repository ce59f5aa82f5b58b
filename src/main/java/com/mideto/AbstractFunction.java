package com.mideto;

/**
 * reset() runs from the base constructor, before subclass field initializers, so overrides must not
 * rely on their own fields being set.
 */
public abstract class AbstractFunction {

    public AbstractFunction() {
        reset();
    }

    public abstract void reset();
    public abstract double filter(double x, BiquadSection section);
}
