/*
 * Channel that subscribes to event codes 20 and 40 when built and always reports itself active.
 * Its type is the body length of the first device of the digital channel one above its own index.
 */
package com.mideto;

import java.util.Observable;
import java.util.Observer;

public class ObserverSource extends Channel implements Observer {

    public ObserverSource(int position) {
        super(position);
        EventBus.subscribe(20, this);
        EventBus.subscribe(40, this);
    }

    @Override
    public final void update(Observable observable, Object data) {
        EventBase eventBase = (EventBase) data;
        int eventCode = eventBase.eventId;
    }

    @Override
    public final int getType() {
        return ChannelManager.getDigitalChannel(index + 1).devices[0].getBodyLength();
    }

    @Override
    public final boolean isActive() {
        return true;
    }

}
