/*
 * Callback that receives the Throwable that caused a failure.
 */
package com.mideto;

/** Receives a failure cause. */
public interface ThrowableHandler {
    void invoke(Throwable cause);
}
