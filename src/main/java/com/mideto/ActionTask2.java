/*
 * Wraps a call to the target's onLoginFinished in a Runnable so it can be run later, for example
 * on another thread. The action code fixed at construction decides whether true or false is
 * reported.
 */
package com.mideto;

public final class ActionTask2 implements Runnable {

    public final int action;
    public final CallbackAdapter2 target;

    public ActionTask2(CallbackAdapter2 target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void run() {
        // Action 1 reports a finished login to the target; every other action code reports a failure.
        switch (action) {
            // Case 0 and the default case pass the same false value.
            case 0: {
                CallbackAdapter2 viewport = target;
                viewport.onLoginFinished(false);
                return;
            }
            case 1: {
                CallbackAdapter2 viewport = target;
                viewport.onLoginFinished(true);
                return;
            }
            default: {
                CallbackAdapter2 viewport = target;
                viewport.onLoginFinished(false);
                return;
            }
        }
    }
}
