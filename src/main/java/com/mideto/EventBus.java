/*
 * Lazily creates one process-wide bus holding 75 observable slots, one per event id from 0 to 74,
 * plus a handler running on its own background thread. Observers subscribe to an id, and an event
 * reaches them either directly on the caller's thread or, when marked higher priority, as a
 * message queued to that handler. Both subscribe and dispatch ignore ids outside 0 to 74.
 */
package com.mideto;

import android.app.Activity;
import android.os.HandlerThread;
import android.os.Message;

import java.util.Observable;
import java.util.Observer;

public final class EventBus {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built bus to other
     * threads.
     */
    public static volatile EventBus instance;
    public final Object ObserverList;
    public final Object handler;

    public EventBus() {
        ObserverList = new ChangeNotifier[75];
        HandlerThread uiHandlerThread = new HandlerThread("EventFactory");
        uiHandlerThread.start();
        this.handler = new ScopeMessageHandler(uiHandlerThread.getLooper());

        // Will instantiate all default notifiers
        for (int i = 0; i < 75; i++) {
            ((Observable[]) ObserverList)[i] = new ChangeNotifier();
        }
    }

    public static void subscribe(int id, Observer o) {
        if (id >= 0 && id <= 74) {
            EventBus eventBus = EventBus.getInstance();
            Observable observable;
            if (id >= 0 && id <= 74) {
                observable = ((Observable[]) eventBus.ObserverList)[id];
            } else {
                observable = null;
            }
            observable.addObserver(o);
        }
    }

    public static EventBus getInstance() {
        if (instance == null) {
            synchronized (EventBus.class) {
                if (instance == null) {
                    instance = new EventBus();
                }
            }
        }
        return instance;
    }

    public static void postEvent(int id) {
        dispatch(new EventBase(id), false);
    }

    public static void dispatch(EventBase event, boolean higherPriority) {
        EventBus eventFactory = EventBus.getInstance();
        int id = event.eventId;
        if (id >= 0 && id <= 74) {
            // Normal events notify observers synchronously, before dispatch returns.
            if (!higherPriority) {
                ((Observable[]) eventFactory.ObserverList)[id].notifyObservers(event);
            } else {
                Message msg = Message.obtain();
                msg.what = 538511401;
                msg.arg2 = event.eventId;
                // Both message args carry the event id, and obj carries the event itself for the
                // handler.
                msg.arg1 = msg.arg2;
                msg.obj = event;
                ((ScopeMessageHandler) eventFactory.handler).sendMessage(msg);
            }
        }
    }

    /**
     * Puts an owner and an activity into the same Object fields; getInstance never uses this
     * constructor, so such objects never serve as the bus.
     */
    public EventBus(ActivityOwner owner, Activity activity) {
        this.ObserverList = owner;
        this.handler = activity;
    }
}
