/*
 * Runnable that delivers a trigger level to one of three driver types, chosen by kind. target must
 * be of the type that kind selects, or the cast throws ClassCastException.
 */
package com.mideto;

/** Queued trigger-level change: applies the converted level through the driver's base setLevel. */
public final class LevelTask implements Runnable {
    public final SoundEngine target;
    public final double level;
    public final int kind;

    public LevelTask(SoundEngine target, double level, int kind) {
        this.target = target;
        this.level = level;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                BoardController.baseSetLevel((BoardController) target, level);
                return;
            case 1:
                Oscilloscope.callSuperSetLevel((Oscilloscope) target, level);
                return;
            // Kind 2 and any other value not handled above go to SensorController.
            default:
                SensorController.applyLevel((SensorController) target, level);
        }
    }
}
