package com.mideto;

/**
 * init() runs from the base constructor, before subclass field initializers, so overrides must not
 * rely on their own fields being set.
 */
public abstract class AbstractFunction {

    public AbstractFunction() {
        init();
    }

    public abstract void init();
    public abstract double apply(double x, BiquadSection section);
}
