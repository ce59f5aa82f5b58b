/*
 * Forwards lifecycle events by kind. Kind 0 only clears Billing.instance on event 305. Any other
 * kind passes every event to jnia.handleEvent and clears jnia.instance on 305.
 */
package com.mideto;

import com.mideto.hscope.jnia;

public final class ListenerAdapter implements ValueListener {
    public final int kind;

    public ListenerAdapter(int kind) {
        this.kind = kind;
    }

    @Override
    public final void setSize(int event) {
        switch (this.kind) {
            default:
                // The returned instance is discarded; only the call is made.
                jnia.getInstance();

                jnia.handleEvent(event);
                if (event == 305) {
                    jnia.instance = null;
                }
                return;
            case 0:
                if (event == 305) {
                    Billing.instance = null;
                }
        }
    }
}
