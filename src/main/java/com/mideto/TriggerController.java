/*
 * Holds the trigger mode and level for a capture and locates the trigger point in each sample
 * record. The constructor registers the static instance and builds a SampleTracker. The tracker's
 * checkCrossing scans sample pairs for the level crossing nearest the record center, and
 * computeTrigger then settles the level, the crossing index and a sub-sample ratio. setState and
 * advanceState switch modes: the mode is stored locally only while settings report no connection,
 * and is always forwarded to settings.
 */
package com.mideto;

import android.graphics.PointF;

import com.mideto.hscope.MainActivity;

import java.util.Arrays;

public class TriggerController extends SettingsSnapshot {

    public volatile boolean triggered;
    public final ScopeController5 settings;
    public final Session device;
    public static TriggerController instance = null;
    public final DisplayConfig display = new DisplayConfig();
    public PointF cursorPoint;
    public volatile boolean hold;
    public static SampleTracker tracker;

    public TriggerController(Session d, int size) {
        device = d;
        settings = device.handle;

        // The static instance is assigned before the tracker is built, and the tracker's
        // constructor writes this object's scale, triggered and cursorPoint.
        instance = this;
        tracker = new SampleTracker(size);
        this.triggered = false;
    }

    public static SettingsSnapshot createBase()
    {
        return new SettingsSnapshot(instance);
    }

    public static TriggerController getInstance() {
        return instance;
    }

    /** Class includes array to hold recording time signal */
    public class SampleTracker {

        public int sampleCount; // number of samples in recording
        public float error;
        public int position;
        public int offset;

        public volatile float[] buffer;
        public volatile int crossingIndex; // trigger position in recording

        public volatile boolean done = false;
        public volatile int state;
        public volatile boolean armed;
        public volatile double ratio;

        public volatile float bestError;
        public volatile int bestIndex;
        public volatile int windowSize;
        public volatile int size;
        public volatile int center = 0;

        public SampleTracker (int record_size) {
            crossingIndex = 0;
            this.armed = false;
            this.size = record_size;
            center = size / 2;
            buffer = new float[size];
            state = 1;
            scale = 0;
            ratio = 0.0;
            triggered = false;
            SincInterpolator.getInstance();
            cursorPoint = new PointF(0, scale);
            windowSize = 20;
        }

        /**
         * Clears the armed flag.
         */
        public final void disarm() { armed = false; }

        public final void reset() {
            done = false;
            crossingIndex = -1;
            // crossingIndex -1 marks that no crossing has been found yet. armed is set only in
            // mode 2 and otherwise keeps its previous value.
            if (mode == 2) armed = true;
        }

        public final void checkCrossing(double prev, double curr, int index) {

            if (done) return;

            // flags 0 looks for a rise to the level held in scale, and flags 1 for a fall to it.
            boolean crossedUp = (flags == 0 && prev < TriggerController.this.scale && curr >= TriggerController.this.scale);
            boolean crossedDown = (flags == 1 && TriggerController.this.scale < prev && curr <= TriggerController.this.scale);

            if (!crossedUp && !crossedDown) return;

            // A crossing replaces the stored one when it is no farther from center, and the first
            // farther crossing ends the search. With center 500 and no stored crossing (-1,
            // distance 501), crossings at 300 and then 450 are taken, and one at 700 (distance 200
            // > 50) sets done.
            int distNew = Math.abs(center - index);
            int distOld = Math.abs(center - crossingIndex);

            if (distNew > distOld) {
                // Crossing is farther from the center than the current one - stop the search
                done = true;
            } else {
                // Trigger crossing update
                crossingIndex = index;
                // When armed, keep the first crossing found
                if (armed) done = true;
            }
        }


        /** Updates the trigger index, the trigger level and the interpolation ratio. */
        public final void computeTrigger() {
            // In mode 2, the first crossing seen while settings are stopping sets triggered and
            // dispatches command 204. The triggered flag keeps this from repeating until it is
            // cleared.
            if (mode == 2 &&
                    !hold &&
                    crossingIndex > 0 &&
                    settings.isStopping() &&
                    !triggered) {
                triggered = true;
                MainActivity.dispatchCommand(204);
            }

            switch (state) {
                case 2:
                    // Find the position that best matches the stored window
                    bestError = Float.MAX_VALUE;
                    sampleCount = size;
                    // State 2 matches the stored window against the middle half of the samples,
                    // 250 to 749 for 1000 samples. It skips starts whose first sample is more than
                    // half the span from buffer[0], and the lowest accumulated error wins. If no
                    // start qualifies, the previous bestIndex is reused, and the method returns
                    // without touching the level or the ratio.
                    for (position = sampleCount / 4; position < 3*sampleCount/4; position++) {
                        error = (float)Math.abs(device.getSamples(index)[position] - buffer[0]);
                        if (error > device.getChannelSettings(index).calc.span() / 2.0) continue;
                        for (offset = 1; offset < windowSize; offset++) {
                            float new_error = device.getSamples(index)[position + offset] - buffer[offset];
                            error = Helpers.scaleFloat(device.getSamples(index)[position + offset], buffer[offset], new_error, error);
                        }
                        if (error < bestError) {
                            bestError = error;
                            bestIndex = position;
                        }
                    }
                    {
                        crossingIndex = bestIndex;
                        return;
                    }
                case 1:
                    break;
                default:
                    return;
            }

            if (mode == 0) {
                error = 0.0F;
                float level;
                int current = state;
                if (current != 1) {
                    if (current == 2) {
                        Arrays.fill(buffer, 0.0F);
                        int start = size / 2 - windowSize / 2;
                        while (Math.abs(device.getSamples(index)[start]) > 0.0F && start < size - windowSize) {
                            start++;
                        }
                        if (device.getChannelSettings(index) != null) {
                            for (position = 0; position < windowSize; position++) {
                                buffer[position] = device.getSamples(index)[start + position];
                            }
                        }
                        scale = buffer[0];
                        error = scale;
                    }
                    level = error;
                } else {
                    error = (float) device.getStats(index).average;
                    // The level has hysteresis: it stays put while the average is within 10% of
                    // the amplitude of it. Otherwise the new average is used, snapped to 0 when it
                    // is that close to zero. With amplitude 2, a level of 1.0 survives an average
                    // of 1.15, while an average of 0.1 becomes 0.
                    if (Math.abs(error - scale) < device.getStats(index).amplitude * (double) 0.1F) {
                        level = scale;
                    } else {
                        if (Math.abs(error) < device.getStats(index).amplitude * (double) 0.1F) {
                            error = 0.0F;
                        }
                        level = error;
                    }
                }
                scale = level;
                cursorPoint.y = level;
            }

            // With no crossing, the index is centered when settings are connected, and the ratio
            // is 0.
            if (crossingIndex < 1) {
                if (settings.isConnected()) {
                    crossingIndex = size/2;
                }
                ratio = 0.0;
            } else {
                double pt1 = device.getSamples(index)[crossingIndex - 1];
                double pt2 = device.getSamples(index)[crossingIndex];
                // Interpolates linearly between the two samples around the crossing. With samples
                // 0.2 and 0.6 and a level of 0.5, ratio is 0.1 / 0.4 = 0.25. Equal samples give 0,
                // which avoids dividing by zero.
                ratio = (pt2 != pt1)?((pt2 - scale) / (pt2 - pt1)):0.0;
            }
        }
    }

    public final void setState(int s) {
        if (!settings.isConnected()) {
            mode = s;
            if (s != 2) triggered = false;
            MainActivity.dispatchCommand(204);
        }
        settings.setTriggerMode(s);
    }

    public final void advanceState() {

        // Cycles 0 to 1, 1 to 2 when the flag setting is on (to 0 otherwise), and 2 back to 0. Any
        // other mode is left unchanged.
        switch (mode) {
            case 0:
                setState(1);
                break;
            case 2:
                setState(0);
                break;
            case 1:
                if (HostCalls.getFlagSetting(false)) {
                    setState(2);
                } else {
                    setState(0);
                }
                break;
            default:
        }
    }

    public static boolean isState(int s) {
        // Returns false when no controller has been constructed yet.
        if (instance == null || instance.mode != s) return false;
        return true;
    }
}
