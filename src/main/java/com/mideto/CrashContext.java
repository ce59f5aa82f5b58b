/*
 * Pairs a TwoLabelBinding with a CrashActivity; both references are final and fixed at
 * construction.
 */
package com.mideto;

import com.mideto.hscope.CrashActivity;

public class CrashContext {
    public final TwoLabelBinding owner;
    public final CrashActivity activity;

    public CrashContext(TwoLabelBinding owner, CrashActivity activity) {
        this.owner = owner;
        this.activity = activity;
    }
}
