/*
 * Builds a set of calibration objects and a message handler on a dedicated HandlerThread when
 * constructed, and reacts to Observable notifications carrying EventBase data.
 */
package com.mideto;

import android.os.HandlerThread;

import java.util.Observable;
import java.util.Observer;

final public class CalibrationController implements Observer {
    public static volatile CalibrationController instance;

    public CalibrationController() {
        // Each object is built and its reference dropped, so any effect comes from its
        // constructor.
        new ZeroCalibration(0);
        new GainCalibrator(1);
        new ChannelOffsetCalibrator(2);
        new AcquisitionTask(3);
        new CalibrationTask(4);
        new CalibrationTask2(5);
        new CalibrationStep(0);
        new ZeroCalibrate(4);
        new CalibrationTask2(5);

        // create a Thread to run the Looper.
        HandlerThread scopeThread = new HandlerThread("CalibrateService");
        // start() must come before getLooper(), which returns null for a thread that is not alive.
        scopeThread.start();

        // Message handler on the new thread's Looper
        new ScopeMessageHandler(this, scopeThread.getLooper());
    }

    @Override
    public final void update(Observable observable, Object data) {
        // A notification whose data is not an EventBase throws ClassCastException here.
        EventBase event = (EventBase) data;

        switch (event.eventId) {
            case 13:
                // Event 13 only takes and releases this object's monitor. Other ids fall through.
                synchronized (this) {
                    break;
                }
        }
    }
}
