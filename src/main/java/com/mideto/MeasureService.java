/*
 * Single shared worker handler that watches three EventBus events. When an event relates to a
 * channel that holds data, it records in flags which group fired and schedules its work at once.
 * Event 13 checks channels 0 to 3 and sets bit 1, event 14 checks channels 5 to 8 and sets bit 2,
 * and event 15 checks channel 4 and sets bit 4. Bits are only ever set here, so several groups can
 * be flagged before the worker runs.
 */
package com.mideto;

import java.util.Observable;
import java.util.Observer;

public final class MeasureService extends WorkerThreadHandler implements Observer {
    public volatile int flags;
    public static volatile MeasureService instance;
      
    /**
     * Double-checked locking. The volatile instance is written only after the callback, the first
     * delayed run and the subscriptions are in place, so other threads never see a half-built
     * service.
     */
    public static void ensureInstance() {
        if (instance == null) {
            synchronized (MeasureService.class) {
                if (instance == null) {
                    MeasureService dataBuffer = new MeasureService("MeasureService");
                    dataBuffer.flags = 0;
                    dataBuffer.callback = new AxisChangeListener(dataBuffer, 3);
                    dataBuffer.scheduleDelayed(500);
                    EventBus.subscribe(13, dataBuffer);
                    EventBus.subscribe(14, dataBuffer);
                    EventBus.subscribe(15, dataBuffer);
                    instance = dataBuffer;
                }
            }
        }
    }

    /**
     * Returns the reader of channel i, or null when ChannelManager has no such channel.
     */
    public static NativeBuffer findMeasurer(int i) {
        ScopeConnection2 channel = ChannelManager.getChannel(i);
        if (channel != null) {
            return channel.getReader();
        }
        return null;
    }
    
    public MeasureService(String str) {
        super(str);
    }

    @Override
    public final void update(Observable observable, Object obj) {
        NativeBuffer nativeBuffer;
        // Only the first channel found with data matters: each loop returns right after
        // scheduling, so one event schedules at most once.
        switch (((EventBase) obj).eventId) {
            case 13:
                for (int i3 = 0; i3 <= 3; i3++) {
                    nativeBuffer = findMeasurer(i3);
                    if (nativeBuffer != null && nativeBuffer.hasData()) {
                        flags |= 1;
                        scheduleNow();
                        return;
                    }
                }
                return;
            case 14:
                for (int i = 5; i <= 8; i++) {
                    nativeBuffer = findMeasurer(i);
                    if (nativeBuffer != null && nativeBuffer.hasData()) {
                        flags |= 2;
                        scheduleNow();
                        return;
                    }
                }
                return;
            case 15:
                NativeBuffer nativeBuffer2 = findMeasurer(4);
                if (nativeBuffer2 != null && nativeBuffer2.hasData()) {
                    flags = 4 | flags;
                    scheduleNow();
                    return;
                }
                return;
            default:
                return;
        }
    }
}
