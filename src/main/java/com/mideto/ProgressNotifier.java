/*
 * Ignores the command code and dispatches event 28 carrying the stored packet through EventBus.
 */
package com.mideto;

public class ProgressNotifier extends DeviceController2 {

    public final AbstractPacket callback;

    public ProgressNotifier(AbstractPacket callback) {
        this.callback = callback;
    }

    @Override
    public final void sendCommand(int what) {
        EventBus.dispatch(new EventBase(28, callback), false);
    }
}
