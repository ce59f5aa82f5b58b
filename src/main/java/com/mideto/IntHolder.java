/*
 * Mutable box for a single int, shared by reference.
 */
package com.mideto;

public final class IntHolder {
    public int value;
}
