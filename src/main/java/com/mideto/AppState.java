/*
 * A single shared instance; its flag starts true and is volatile, so changes are visible across
 * threads.
 */
package com.mideto;

/** Global switch for the FPGA message handling in ViewHandler. */
public final class AppState {
    public static final AppState current = new AppState();
    public volatile boolean enabled = true;
}
