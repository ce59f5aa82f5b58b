/*
 * Runs one deferred board change: action 0 applies a band from arg0 and arg1, and any other action
 * sets a channel gain. Afterwards the level is reapplied for band 0, and the filter configuration
 * is updated in every other case.
 */
package com.mideto;

/**
 * Applies a deferred parameter change to the spectrum controller
 */
public final class ScopeTask implements Runnable { 

    public final BoardController owner;
    public final int action;
    public final int arg0;
    public final int arg1;

    public ScopeTask(BoardController owner, int arg0, int arg1, int action) {
        this.action = action;
        this.owner = owner;
        this.arg0 = arg0;
        this.arg1 = arg1;
    }

    @Override
    public final void run() {
        switch(action) {
            case 0:
                owner.applyBand(arg0, arg1, true);
                if (arg0 == 0) {
                    owner.setLevel(owner.level);
                } else {
                    owner.updateFilterConfig();
                }
                // pendingRefresh is set only when the listener reports that it is stopping.
                if (owner.listener.isStopping()) {
                    owner.pendingRefresh = true;
                }
                break;
            default:
                BoardController.baseSetChannelGain(owner, arg0, arg1);
                owner.updateFilterConfig();
                if (owner.listener.isStopping()) {
                    owner.pendingRefresh = true;
                }
                break;
        }
    }
}
