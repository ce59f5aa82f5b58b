/*
 * Observer that keeps a copy of per-channel and timing settings, refreshed when numbered events
 * arrive. update routes each event id to a refresh method. Every path fills the same fields
 * through applyState, which reads channel state from ChannelManager and DeviceController and
 * copies each VoltageScale through applyProbe. Event 34 records the shared counter in
 * selectedChannels, and a later event 33 compares against it to choose which applyState branch
 * runs.
 */
package com.mideto;

import java.util.Observable;
import java.util.Observer;

public final class SettingsSnapshot2 implements Observer {


    /**
     * These arrays are not allocated here. They must be assigned before applyState runs, long
     * enough for each index 0 to 3 that isAnalogIndex accepts.
     */
    public boolean[] channelEnabled;
    public int triggerMode;
    public boolean[] channelInverted;
    public VoltageScale[] channelProbes;
    public int selectedChannels;
    public volatile boolean dirty;
    public double measuredFrequency;
    public int lpfIndex;
    public int[] channelPosition;
    public double[] channelOffset;

    public final void refreshLatest() {
        synchronized (this) {

            DeviceController instance = DeviceController.instance;
            applyState(false);

            ScopeHost host = instance.rateSource;
            // Replaces the value applyState stored with one always computed from the rate source,
            // even when the display is stopped.
            measuredFrequency = instance.computeTimeBase(host.getScale(host.displayLength));
            dirty = false;
        }
    }

    public final void refreshSettings() {
        synchronized (this) {
            // For example, a recorded 5 and a counter still at 5 give dirty true and
            // applyState(false), the full branch; a counter of 6 gives dirty false and
            // applyState(true).
            dirty = selectedChannels == SharedBufferHolder.getInstance().getCounter();
            applyState(!dirty);
        }
    }

    /**
     * false runs the first branch, which leaves dirty as it is; true runs the second branch, which
     * clears dirty first. Both branches store the same channel arrays, probes, measuredFrequency,
     * triggerMode and lpfIndex.
     */
    public final void applyState(boolean skipSetup) {
        double rate;

        DeviceController instance = DeviceController.instance;

        if (!skipSetup) {
            for (int i = 0; i < 4; i++) {
                // ch is read for every index 0 to 3 before the isAnalogIndex test, so
                // getAnalogChannel must return a channel for each index; only analog indices are
                // stored.
                ScopeController4 ch = ChannelManager.getAnalogChannel(i);

                boolean on = instance.isChannelActive(i);
                if (ChannelManager.isAnalogIndex(i)) {
                    channelInverted[i] = on;
                }

                on = ChannelManager.isChannelOpen(i);
                if (ChannelManager.isAnalogIndex(i)) {
                    channelEnabled[i] = on;
                }

                int index = ch.revision;
                if (ChannelManager.isAnalogIndex(i)) {
                    channelPosition[i] = index;
                }

                double off = ch.offset;
                if (ChannelManager.isAnalogIndex(i)) {
                    channelOffset[i] = off;
                }

                VoltageScale buf = ch.buffer;
                int caliIndex = buf.rangeIndex;
                double caliOffset = buf.scale;
                int caliMode = buf.position;
                double caliGain = buf.gain;

                applyProbe(i, caliOffset, caliGain, caliIndex, caliMode);
            }

            int window = FrameCache.getInstance().size;

            triggerMode = FrameCache.getMaxCacheSize();

            // While the display runs, the time base is recomputed from the rate source's scale;
            // otherwise the stored config frequency is reused.
            if (instance.displaySettings.running) {
                ScopeHost host = instance.rateSource;
                rate = instance.computeTimeBase(host.getScale(host.displayLength));
            } else {
                rate = instance.config.measuredFrequency;
            }
            measuredFrequency = rate;

            lpfIndex = ScopeHost.getInstance().displayLength;

            long pos = ScopeHost.getInstance().offsetCh0;

            SharedBufferHolder.getInstance().isBitSet(8);

            SharedBufferHolder.getInstance().isBitSet(10);

            SharedBufferHolder.getInstance().shortBuffer.get(4);

            return;
        }

        dirty = false;
        for (int i = 0; i < 4; i++) {
            ScopeController4 ch = ChannelManager.getAnalogChannel(i);

            boolean on = instance.isChannelActive(i);
            if (ChannelManager.isAnalogIndex(i)) {
                channelInverted[i] = on;
            }

            on = ChannelManager.isChannelOpen(i);
            if (ChannelManager.isAnalogIndex(i)) {
                channelEnabled[i] = on;
            }

            int index = ch.revision;
            if (ChannelManager.isAnalogIndex(i)) {
                channelPosition[i] = index;
            }

            double off = ch.offset;
            if (ChannelManager.isAnalogIndex(i)) {
                channelOffset[i] = off;
            }

            VoltageScale buf = ch.buffer;
            int caliIndex = buf.rangeIndex;
            double caliOffset = buf.scale;
            int caliMode = buf.position;
            double caliGain = buf.gain;

            applyProbe(i, caliOffset, caliGain, caliIndex, caliMode);
        }

        if (instance.displaySettings.running) {
            ScopeHost host = instance.rateSource;
            rate = instance.computeTimeBase(host.getScale(host.displayLength));
        } else {
            rate = instance.config.measuredFrequency;
        }
        measuredFrequency = rate;

        int window = FrameCache.getInstance().size;

        triggerMode = FrameCache.getMaxCacheSize();
        lpfIndex = ScopeHost.getInstance().displayLength;

        long pos = ScopeHost.getInstance().offsetCh0;

        instance.hasLowSpeedMode();

        instance.hasLowSpeedModeOnly();
    }

    /**
     * Writes into channelProbes[channel], which must hold a VoltageScale at each analog index.
     * scale and rangeIndex go through setters, and non-analog indices are ignored.
     */
    public final void applyProbe(int channel, double scale, double gain, int rangeIndex, int position) {
        VoltageScale[] probes = channelProbes;
        if (ChannelManager.isAnalogIndex(channel)) {
            probes[channel].setScale(scale);
            probes[channel].gain = gain;
            probes[channel].position = position;
            probes[channel].setRangeIndex(rangeIndex);
        }
    }

    @Override
    public final void update(Observable obs, Object e) {
        // An argument that is not an EventBase makes this cast throw. A null event does nothing,
        // and so does any id other than 33, 34, 66, 31 or 5.
        EventBase event = (EventBase) e;
        if (event != null) {
            SharedBufferHolder cache = SharedBufferHolder.getInstance();
            DeviceController ctrl = DeviceController.instance;
            int id = event.eventId;
            if (id == 33) {
                // Event 33 refreshes only when bit 7 is set; in every other case it does nothing.
                if (cache.isBitSet(7)) {
                    refreshSettings();
                    return;
                }
                if (cache.isBitSet(13)) {
                    return;
                }
                return;
            }
            if (id == 34) {
                synchronized (this) {
                    // Taken under the same lock as refreshSettings and refreshLatest. dirty is
                    // cleared only while the display runs.
                    selectedChannels = cache.getCounter();
                    if (ctrl.displaySettings.running) {
                        dirty = false;
                    }
                }
                return;
            }
            if (id == 66) {
                ScopeController6 backend = ScopeController6.getInstance();
                backend.closeStream();
                return;
            }
            if (id == 31) {
                if (ctrl.displaySettings.running) {
                    applyState(true);
                }
                // ready follows the running flag whether or not applyState ran.
                cache.ready = ctrl.displaySettings.running;
                return;
            }
            if (id == 5) {
                refreshLatest();
            }

        }
    }
}
