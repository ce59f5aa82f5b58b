/*
 * Sets a BoardController trigger level as a queued step.
 */
package com.mideto;

/** Queued BoardController trigger-level change: stores the level, then resends the trigger/gain control word. */
public final class TriggerLevelTask implements Runnable {
    public final BoardController owner;
    public final double level;
    public final int kind;

    public TriggerLevelTask(BoardController owner, double level, int kind) {
        this.owner = owner;
        this.level = level;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // The level is stored before applyGainSettings so that the control word it resends already
        // carries the new level.
        BoardController.baseSetLevel(owner, level);
        owner.applyGainSettings();
    }
}
