/*
 * When run, makes one call on the owner's listener: action 0 passes 1203 to setSize, and any other
 * action passes 1402.
 */
package com.mideto;

public final class ActionRunnable implements Runnable {
    public final int actionId;
    public final ScopeController3 owner;

    public ActionRunnable(ScopeController3 owner, int actionId) {
        this.actionId = actionId;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.actionId) {
            case 0:
                this.owner.listener.setSize(1203);
                break;
            default:
                this.owner.listener.setSize(1402);
        }

    }
}
