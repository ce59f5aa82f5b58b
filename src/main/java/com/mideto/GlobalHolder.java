/*
 * Holds one DefaultSession, created at class load, in a public static field.
 */
package com.mideto;

public abstract class GlobalHolder {
    public static final DefaultSession registry = new DefaultSession();
}
