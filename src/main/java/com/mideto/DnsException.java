/*
 * IOException subtype, so DNS build or parse failures travel through ordinary I/O error handling.
 */
package com.mideto;

import java.io.IOException;

/** A DNS message that cannot be built or read. */
public class DnsException extends IOException {
    public DnsException(String message) {
        super(message);
    }

    public DnsException(Throwable cause) {
        super(cause);
    }
}
