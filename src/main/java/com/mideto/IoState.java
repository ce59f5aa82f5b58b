/*
 * Lists three I/O states: reading, writing and closed.
 */
package com.mideto;

public enum IoState {
    READING, WRITING, CLOSED
}
