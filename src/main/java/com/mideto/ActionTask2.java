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
        // Action 1 activates the target; every other action code deactivates it.
        switch (action) {
            case 0: {
                CallbackAdapter2 viewport = target;
                viewport.setActive(false);
                return;
            }
            case 1: {
                CallbackAdapter2 viewport = target;
                viewport.setActive(true);
                return;
            }
            default: {
                CallbackAdapter2 viewport = target;
                viewport.setActive(false);
                return;
            }
        }
    }
}
