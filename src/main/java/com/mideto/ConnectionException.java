/*
 * Checked exception that wraps a cause throwable, passed directly to Exception.
 */
package com.mideto;

public class ConnectionException extends Exception {
    public ConnectionException(Throwable t) {
        super(t);
    }
}
