/*
 * Opens the scope screen through ScopeFragment's static show method.
 */
package com.mideto.hscope;

/** Start mode 1: shows the scope screen. */
public final class ScopeMode {
    public static void activate() {
        ScopeFragment.show();
    }
}
