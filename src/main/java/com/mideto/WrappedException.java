/*
 * Wraps any Throwable as the cause of a single checked exception type.
 */
package com.mideto;

/**
 * A Bluetooth connect failure of any kind, wrapped into one type.
 */
public final class WrappedException extends Exception {
    public WrappedException(Throwable cause) {
        super(cause);
    }
}
