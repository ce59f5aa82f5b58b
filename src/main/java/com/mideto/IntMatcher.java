/*
 * Base for predicates over int ids. The constructor argument is ignored.
 */
package com.mideto;

public abstract class IntMatcher {
    public IntMatcher(int i) {}

    public abstract boolean matches(int id);
}
