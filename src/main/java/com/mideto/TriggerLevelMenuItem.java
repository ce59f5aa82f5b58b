/*
 * Creates a worker-thread handler named TriggerLevelAction, schedules it with delay 70, then
 * attaches an AxisChangeListener of kind 8.
 */
package com.mideto;

public class TriggerLevelMenuItem extends DeviceController2 {
    public final WorkerThreadHandler triggerAction;

    public TriggerLevelMenuItem(final ModeHolder holder) {
        super();
        triggerAction = new WorkerThreadHandler("TriggerLevelAction");
        triggerAction.scheduleDelayed(70);
        triggerAction.callback = new AxisChangeListener(this, 8);
    }

}
