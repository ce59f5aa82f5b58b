/*
 * Stores a mode and, on each change, schedules the controller's trigger action and then sends
 * command 0x1A.
 */
package com.mideto;

public class ModeHolder {

    public int mode = 0;
    public final TriggerLevelMenuItem controller;

    public ModeHolder(int i) {
        this.controller = new TriggerLevelMenuItem(this);
    }

    public final void setMode(int i) {
        this.mode = i;
        this.controller.triggerAction.scheduleNow();
        this.controller.sendCommand(0x1A);
    }
}
