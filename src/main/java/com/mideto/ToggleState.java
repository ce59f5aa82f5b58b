/*
 * Holds a single mutable boolean, enabled, that callers read and set directly.
 */
package com.mideto;

public class ToggleState {
    public boolean enabled;
}
