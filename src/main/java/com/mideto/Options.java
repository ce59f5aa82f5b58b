package com.mideto;

/**
 * Holds no state; every constructor does the same thing.
 */
public class Options {
    public Options() {
    }

    // The arguments are not used.
    public Options(float x, float y, boolean flag) {
        this();
    }
}
