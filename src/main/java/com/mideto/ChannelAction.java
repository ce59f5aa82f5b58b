/*
 * Controller bound to one channel config: sendChannelCommand posts an EventBase carrying the
 * command code and config.index to EventBus, and the constructor schedules its logger handler with
 * delay 110 and installs an AxisChangeListener callback.
 */
package com.mideto;

public class ChannelAction extends DeviceController2 {
    public volatile boolean isEnabled = false;
    public final WorkerThreadHandler logger = new WorkerThreadHandler("ChannelAction");
    public final ScopeController4 config;

    @Override
    public final void sendCommand(int code) {
        throw null;
    }

    public final void sendChannelCommand(int code, boolean immediate) {
        EventBus.dispatch(new EventBase(code, Integer.valueOf(config.index)), immediate);
    }

    public ChannelAction(ScopeController4 channel) {
        super();
        config = channel;
        logger.scheduleDelayed(110);
        logger.callback = new AxisChangeListener(this, 0);
    }
}
