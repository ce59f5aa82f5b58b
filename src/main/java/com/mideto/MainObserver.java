/*
 * Observes bus events 71, 11 and 70 and coordinates an AcquisitionController with a shared
 * ChannelSet. Bit 0 of flags gates all handling, and bit 1 is what isPaused reports. The
 * constructor starts a TaskThread bound to this observer, subscribes, and gives the ReadoutPainter
 * singleton a FlagUpdater for this observer. refresh starts the controller when bit 0 is set and
 * dispatches the channel set once its first flag is enabled. It then clears the four per-channel
 * enables and sends command 30 while the channel pair is active.
 */
package com.mideto;

import android.os.Looper;

import java.util.Observable;

public final class MainObserver extends MessageObserver {
    public volatile int flags = 0;
    public final ChannelSet acqState;
    public final AcquisitionController scopeConfig;
    public final PlaceholderHolder sampler;

    public MainObserver() {
        Thread processor = new TaskThread(this);
        acqState = new ChannelSet();
        scopeConfig = new AcquisitionController(FrameCache.lock);
        sampler = new PlaceholderHolder();
        processor.start();
        EventBus.subscribe(71, this);
        EventBus.subscribe(11, this);
        EventBus.subscribe(70, this);
        ReadoutPainter.getInstance().plotBounds = new FlagUpdater(this);
    }

    public final void clearFlag() {
        synchronized (this) {
            // ANDing with -2 clears only bit 0, so flags 3 becomes 2.
            flags &= -2;
        }
    }

    public final boolean isPaused() {
        int current;
        synchronized (this) {
            current = flags;
        }
        return (current & 2) != 0;
    }

    @Override // java.util.Observer
    public final void update(Observable observable, Object obj) {
        EventBase event = (EventBase) obj;
        // Events are handled only while bit 0 is set, the controller is in state 1 and the call
        // comes on the main looper thread; anything else is dropped. Non-71 events go to the
        // superclass.
        if ((flags & 1) != 0 && scopeConfig.state == 1) {
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                if (event != null) {
                    if (event.eventId != 71) {
                        super.update(observable, obj);
                        return;
                    }
                    // Event 71 carries an Integer. Only analog indices reach the worker, and then
                    // onMessage clears the flag through stopWorker.
                    int intValue = (Integer) event.data;
                    if (ChannelManager.isAnalogIndex(intValue)) {
                        DeviceSetup worker = scopeConfig.worker;
                        if (worker != null) {
                            worker.setMode(intValue);
                        }
                        onMessage();
                    }
                }
            }
        }
    }

    @Override // MessageObserver
    public final void onMessage() {
        if ((flags & 1) != 0) {
            stopWorker();
        }
    }

    public static void stopWorker() {
        // This clears the flag on Defaults.DEFAULT, not on the calling observer.
        Defaults.DEFAULT.clearFlag();
    }
    public final void refresh() {
        // This lock is the same monitor clearFlag and isPaused use, and Java monitors are
        // reentrant, so calling clearFlag inside is allowed.
        synchronized (this) {
            if ((flags & 1) != 0 ) {
                if (scopeConfig.state != 1) {
                    scopeConfig.start();
                }
            }
        }
        if (MessageDispatcher.isReady()) {
            synchronized (this) {
                if (acqState.flags[0].enabled && (flags & 1) != 0) {
                    if (scopeConfig.state == 1) {
                        scopeConfig.dispatch(acqState);
                        clearFlag();
                    }
                }

                // All four enables are reset on every ready refresh, whether or not a dispatch
                // happened.
                for (int i = 0; i < 4; i++) {
                    acqState.flags[i].enabled = false;
                }
            }
            if (acqState.pair.active) {
                if (!isPaused()) {
                    // When not paused, command 30 is sent at once. Every later branch also ends by
                    // sending command 30.
                    GlobalHolder.registry.sendCommand(30);
                    return;
                }
                sampler.getClass();
                ChannelSet channels = acqState;
                ChannelSet.ChannelPair pair = channels.pair;
                if (pair.active) {
                    DeviceController controller = DeviceController.instance;
                    DeviceController2 reg = GlobalHolder.registry;
                    reg.getClass();
                    if (controller.isChannelActive(0)) {
                        int[] values = pair.values;
                        int id = values[1] == 0 ? -1 : values[0];
                        reg.sendCommand(30);
                        return;
                    }
                }
                GlobalHolder.registry.sendCommand(30);
                return;
            }
        }
    }
}
