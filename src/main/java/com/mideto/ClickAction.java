/*
 * Task that sets the listener's state time base to the stored index and then calls the listener's
 * action handler, in that order.
 */
package com.mideto;

import com.mideto.hscope.MainScreenListener;

public final class ClickAction implements Task2 {

    public final MainScreenListener host;
    public final int index;

    public ClickAction(MainScreenListener listener, int id) {
        this.host = listener;
        this.index = id;
    }

    @Override
    public final void execute() {
        int target = index;
        MainScreenListener listener = host;
        listener.state.setTimeBase(target);
        listener.actionHandler.handle();
    }
}
