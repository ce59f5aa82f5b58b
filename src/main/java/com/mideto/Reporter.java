package com.mideto;

/** An open output (recording or report) that must be closed before another file is loaded. */
public interface Reporter {
    boolean isOpen();

    void close();
}
