/*
 * Runnable that first sends the board setup commands, built from the settings snapshot and the
 * trigger scale converted by voltsToIndex. It then applies the stored index through one static
 * ScopeBoard method chosen by action: 0 calls applyFilter, 1 calls applyViewIndex, and any other
 * code calls applyScale.
 */
package com.mideto;

public final class ViewUpdateTask implements Runnable {

    public final int action;
    public final ScopeBoard board;
    public final SettingsSnapshot settings;
    public final int index;

    public ViewUpdateTask(ScopeBoard board, SettingsSnapshot settings, int i, int action) {
        this.action = action;
        this.board = board;
        this.settings = settings;
        this.index = i;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                ScopeBoard team = board;
                // The trigger scale is read from the TriggerController singleton when run
                // executes, not when the task is built.
                team.transport.sendAll(FrameCommands.buildSetupCommands(settings, team.voltsToIndex(TriggerController.instance.scale)));
                ScopeBoard.applyFilter(team, index);
                return;
            }
            case 1: {
                ScopeBoard team = board;
                team.transport.sendAll(FrameCommands.buildSetupCommands(settings, team.voltsToIndex(TriggerController.instance.scale)));
                ScopeBoard.applyViewIndex(team, index);
                return;
            }
            default: {
                ScopeBoard team = board;
                team.transport.sendAll(FrameCommands.buildSetupCommands(settings, team.voltsToIndex(TriggerController.instance.scale)));
                ScopeBoard.applyScale(team, index);
                return;
            }
        }
    }
}
