/*
 * Checked exception offering the four usual Exception constructors, each forwarding its arguments
 * to the matching superclass one.
 */
package com.mideto;

public class ScopeException extends Exception {
    public ScopeException() {
    }

    public ScopeException(String str) {
        super(str);
    }

    public ScopeException(String str, Throwable th) {
        super(str, th);
    }

    public ScopeException(Throwable th) {
        super(th);
    }
}
