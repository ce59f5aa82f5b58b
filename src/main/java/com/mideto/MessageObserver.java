/*
 * Base observer that subscribes itself to 24 EventBus ids when built and calls onMessage for every
 * update, whichever id arrives.
 */
package com.mideto;

import java.util.Observable;
import java.util.Observer;

public abstract class MessageObserver implements Observer {
    public MessageObserver() {
        // Subscribing in the superclass constructor means updates can arrive before a subclass
        // constructor has set its own fields.
        EventBus.subscribe(4, this);
        EventBus.subscribe(61, this);
        EventBus.subscribe(60, this);
        EventBus.subscribe(0, this);
        EventBus.subscribe(1, this);
        EventBus.subscribe(2, this);
        EventBus.subscribe(3, this);
        EventBus.subscribe(71, this);
        EventBus.subscribe(8, this);
        EventBus.subscribe(9, this);
        EventBus.subscribe(10, this);
        EventBus.subscribe(11, this);
        EventBus.subscribe(12, this);
        EventBus.subscribe(20, this);
        EventBus.subscribe(70, this);
        EventBus.subscribe(27, this);
        EventBus.subscribe(28, this);
        EventBus.subscribe(29, this);
        EventBus.subscribe(31, this);
        EventBus.subscribe(32, this);
        EventBus.subscribe(40, this);
        EventBus.subscribe(63, this);
        EventBus.subscribe(64, this);
        EventBus.subscribe(65, this);
    }

    public abstract void onMessage();

    @Override
    public void update(Observable o, Object arg) {
        // Each update argument must be an EventBase or the cast throws ClassCastException.
        EventBase event = (EventBase) arg;
        int eventId = event.eventId;
        // Every subscribed event triggers a refresh
        this.onMessage();
    }
}
