/*
 * Creates a worker handler named for horizontal axis actions and schedules it with a delay of 75.
 * Only after that does it attach an axis change listener built from this control and code 2 as the
 * handler's callback.
 */
package com.mideto;

public class HorizontalAxisControl extends DeviceController2 {
    public final WorkerThreadHandler horizontalAxisAction;

    public HorizontalAxisControl(ScopeHost scopeHost) {
        WorkerThreadHandler handler = new WorkerThreadHandler("HorizontalAxisAction");
        this.horizontalAxisAction = handler;
        handler.scheduleDelayed(75);
        this.horizontalAxisAction.callback = new AxisChangeListener(this, 2);
    }
}
