/*
 * Holds one shared MainObserver, created when the class loads.
 */
package com.mideto;

public abstract class Defaults {
    public static final MainObserver DEFAULT = new MainObserver();
}
