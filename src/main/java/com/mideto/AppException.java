/*
 * Unchecked exception type that passes an optional message and cause straight to the matching
 * RuntimeException constructor.
 */
package com.mideto;

public class AppException extends RuntimeException {
    private static final long serialVersionUID = 372670807060894755L;

    public AppException() {
        super();
    }

    public AppException(String msg) {
        super(msg);
    }

    public AppException(Throwable t) {
        super(t);
    }

    public AppException(String msg, Throwable t) {
        super(msg, t);
    }
}
