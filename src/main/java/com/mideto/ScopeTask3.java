/*
 * Task that applies a mode to the given ScopeFragment when executed, passing false as the second
 * argument.
 */
package com.mideto;

import com.mideto.hscope.ScopeFragment;

public final class ScopeTask3 implements Task2 {
    public final int index;

    public final ScopeFragment target;

    public ScopeTask3(ScopeFragment target, int index) {
        this.index = index;
        this.target = target;
    }

    @Override
    public final void execute() {
        // Index 0 selects mode 1; every other value, negatives included, selects mode 2.
        switch (index) {
            case 0:
                ScopeFragment instance = ScopeFragment.instance;
                target.applyMode(1, false);
                break;
            default:
                ScopeFragment instance2 = ScopeFragment.instance;
                target.applyMode(2, false);
                break;
        }
    }
}
