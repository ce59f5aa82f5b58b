/*
 * Lazily built singleton worker that recalculates the math channel: its handler runs MathCalcTask,
 * first scheduled 100 ms after creation, and reruns it at once when events 13, 51 or 57 arrive
 * while the math channel is enabled.
 */
package com.mideto;

import java.util.Observable;
import java.util.Observer;

public final class MathService extends WorkerThreadHandler implements Observer {

    private static final String MATH_SERVICE_NAME = "MathService";
    private static final int INTERVAL_MS = 100;
    public static volatile MathService instance;

    public MathService(String name) {
        super(name);
    }

    /**
     * Double-checked locking: instance is volatile and assigned last, so other threads see null
     * until the service is configured and subscribed, and getInstance builds at most one service.
     */
    public static MathService getInstance() {
        if (instance == null) {
            synchronized (MathService.class) {
                if (instance == null) {
                    MathService service = new MathService(MATH_SERVICE_NAME);
                    service.callback = new MathCalcTask();
                    service.scheduleDelayed(INTERVAL_MS);

                    EventBus.subscribe(51, service);
                    EventBus.subscribe(13, service);
                    EventBus.subscribe(44, service);
                    EventBus.subscribe(45, service);
                    EventBus.subscribe(57, service);
                    instance = service;
                }
            }
        }
        return instance;
    }

    @Override
    public final void update(Observable o, Object arg) {
        int eventId = ((EventBase) arg).eventId;
        switch (eventId) {
            case 13:
            case 51:
                if (ChannelManager.getMathChannel().enabled) {
                    scheduleNow();
                }
                break;
            case 57:
                MathService service = getInstance();
                if (ChannelManager.getMathChannel().enabled) {
                    service.scheduleNow();
                }
                break;
            // Events 44 and 45 land here; the empty synchronized block only takes and releases
            // this object's lock.
            default:
                synchronized (this) {
                }
                break;
        }
    }
}
