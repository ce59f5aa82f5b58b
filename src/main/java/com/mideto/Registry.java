package com.mideto;

/**
 * These instances are created once, when the class is first loaded.
 */
public abstract class Registry {
    /// Basic static singletones
    public static final DefaultConfig2 defaults = new DefaultConfig2();
}
