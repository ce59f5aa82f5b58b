/*
 * matches returns true for every input: a nonzero value returns value != 0, which is true, and
 * zero reaches the final return true.
 */
package com.mideto;

public class SingleValueRule extends IntMatcher {

    public SingleValueRule(int expected, ScopeController controller) {
        super(expected);
        new RuleState();
    }

    public SingleValueRule(ScopeController controller) {
        this(0, controller);
    }

    @Override
    public final boolean matches(int value) {
        if (value != 0) {
            return (value != 0);
        }
        return true;
    }
}
