/*
 * Rebuilds the trigger setup commands for one setting while holding the board's lock, then applies
 * the level through ScopeBoard.applyLevel after the lock is released.
 */
package com.mideto;

public final class UpdateRunnable implements Runnable {
    public final ScopeBoard board;
    public final double value;
    public final int setting;

    public UpdateRunnable(ScopeBoard board, int setting, double value) {
        this.board = board;
        this.setting = setting;
        this.value = value;
    }

    @Override
    public final void run() {
        synchronized (this.board.lock) {
            FrameCommands.buildSetupCommands(TriggerController.instance, this.setting);
        }
        ScopeBoard.applyLevel(this.board, this.value);
    }
}
