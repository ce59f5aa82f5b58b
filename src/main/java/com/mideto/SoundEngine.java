/*
 * Shared state and default behaviour for device engines. init wires the listener, loads saved
 * settings and sizes the channel states and sample buffers. Range, gain, band and trigger setters
 * clamp or ignore bad indices; the trigger setters also mirror their values into TriggerController
 * and notify the listener with 204. Numbered parameters live in values and are read and written
 * through getBandValue and setParam. Subclasses override the hooks (setSize, canStart, onStop,
 * prepare, writeBytes, writeShorts, getProvider, getSource) and may reroute setRange or
 * selectRange.
 */
package com.mideto;

import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.mideto.hscope.App;

/**
 * Base of every device driver: the hub (listener), per-channel state, sample buffers, the timebase
 * table (getRanges) and voltage bands, a numbered parameter table and the task queue.
 */
public abstract class SoundEngine {
    public volatile ScopeController5 listener;
    public volatile TaskScheduler taskQueue = new TaskScheduler();
    public volatile ChannelState[] channels = new ChannelState[0];
    public volatile SettingsStore settings;
    public volatile ThresholdTrigger analyzer = new ThresholdTrigger();
    public volatile DelayedTask mainTask, pollTask, extraTask;
    public volatile float[][] floatBuffers;
    public volatile short[][] shortBuffers;
    /**
     * Monitor that subclasses hold while posting to the task queue, as StandardEngine.setRange
     * does.
     */
    public final Object lock = new Object();
    public volatile ChannelRange[] bands = {new ChannelRange(1.0, 0)};
    public volatile ChannelRange[] timebases = {new ChannelRange(1000.0, 0)};
    public volatile double rangeMin, rangeMax;
    public volatile OptionGroup[] controls = new OptionGroup[4]; // drivers fill slots 0..3 (model, input, AC, generator)
    /**
     * 64 numbered parameters, with index 8 set to the channel count by init. The array reference
     * is final, but its elements are not volatile.
     */
    public final double[] values = new double[64];
    public volatile int rangeIndex, state, mode, sampleIndex, outIndex, inIndex, activeCount, blockOffset;
    public volatile int blockSize = 1, frameLength = 1024, maxLevel, maxThreshold, averageCount, currentChannel, zeroOffset, bandLimit;
    public volatile int modelCode, deviceType, viewIndex, filter, scaleIndex, bufferSizeCode;
    public volatile boolean notifyEnabled, autoMode, gainEnabled, enabled, highResMode, ready, hardwareTrigger, pendingUpdate, externalDevice;
    public volatile String deviceId = "", firmware = "";
    public volatile double level, peakA, peakB, peakC, sample, triggerLevel;
    public volatile byte[] header;

    /** Builds settings, channel states and sample buffers; call after the band table is set. */
    public void init(ScopeController5 listener, int channelCount, int bits, byte[] header, int headerLength) {
        this.listener = listener;
        this.header = header;
        // Runs before loadSettings, so values[8] and bandLimit already hold the channel count when
        // the SettingsStore is built with this engine.
        values[8] = bandLimit = channelCount;
        // The settings key is deviceId followed by modelCode, so a driver must set both before
        // calling init.
        settings = loadSettings();
        channels = new ChannelState[channelCount];
        for (int i = 0; i < channelCount; i++) channels[i] = new ChannelState(i, this, bits);
        // Rows and columns have floors. frameLength 1024 with 2 channels gives 4 x 2048 buffers;
        // frameLength 4096 with 8 channels gives 8 x 4096.
        int length = Math.max(frameLength, 2048);
        floatBuffers = new float[Math.max(channelCount, 4)][length];
        shortBuffers = new short[Math.max(channelCount, 4)][length];
        // Clamps only from above, so a negative rangeIndex is left as is.
        if (rangeIndex >= timebases.length) rangeIndex = timebases.length - 1;
    }

    public static String hexToString(String hex) {
        // Stand-in: the hidden device-name literals are not decoded here.
        return hex;
    }

    public static String fromHex(String hex) {
        return hexToString(hex);
    }

    /** Steps the channel's range up when it clips and down when the signal uses under a third of it. */
    public static boolean autoAdjustBand(SoundEngine engine, ChannelState channel, int unused) {
        // No step is taken when an argument is null, auto mode is off or the channel has no range
        // table. The result says whether a step was requested.
        if (engine == null || channel == null || !engine.autoMode || channel.ranges == null) return false;
        int index = channel.value;
        // Clipping moves one range up unless the channel is already on the last entry; for
        // example, index 2 of 4 goes to 3.
        if (channel.clipping && index < channel.ranges.length - 1) {
            // Goes through the overridable setChannelGain, so a driver's override carries out the
            // change.
            engine.setChannelGain(channel.channelIndex, index + 1);
            return true;
        } else if (index > 0 && !channel.clipping
                && Math.max(Math.abs(channel.peakHigh), Math.abs(channel.peakLow)) < channel.ranges[index - 1].frequency / 3.0) {
            engine.setChannelGain(channel.channelIndex, index - 1);
            return true;
        }
        return false;
    }

    public void selectRange(ChannelRange[] table, double min, double max) {
        timebases = table;
        rangeMin = min;
        rangeMax = max;
        // Keeps rangeIndex inside the new table. An empty table leaves it at -1, which
        // getCurrentRange then reports as null.
        if (rangeIndex >= table.length) rangeIndex = table.length - 1;
    }

    public final void setRanges(ChannelRange[] table, double min, double max) {
        // Final entry point that still runs a subclass's selectRange override.
        selectRange(table, min, max);
    }

    public ChannelRange[] getRanges() {
        return timebases;
    }

    public final ChannelRange getCurrentRange() {
        // Reads the table through getRanges, so an override that supplies another table is
        // honoured. Returns null for a null table or an index outside it.
        ChannelRange[] table = getRanges();
        return table == null || rangeIndex < 0 || rangeIndex >= table.length ? null : table[rangeIndex];
    }

    public final ChannelState getChannel(int index) {
        // A negative or too-large index gives null instead of throwing, so callers must check the
        // result.
        return channels != null && index >= 0 && index < channels.length ? channels[index] : null;
    }

    public final ChannelState getInput(int index) {
        return getChannel(index);
    }

    public final ChannelState getCurrentChannel() {
        return getChannel(currentChannel);
    }

    public double getBandValue(int id) {
        // Ids outside 0..63 read as 0.0.
        return id >= 0 && id < values.length ? values[id] : 0.0;
    }

    public final double getSetting(int id) {
        return getBandValue(id);
    }

    public void setParam(double value, int id) {
        // Writes to ids outside 0..63 are silently ignored.
        if (id >= 0 && id < values.length) values[id] = value;
    }

    public final void setParameter(double value, int id) {
        setParam(value, id);
    }

    public void setBufferSizeCode(int code) {
        bufferSizeCode = code;
    }

    public void setRange(int index) {
        ChannelRange[] table = getRanges();
        if (table == null || table.length == 0) return;
        // The index is clamped into the table: 9 on a 5-entry table gives 4, and -3 gives 0. A
        // null or empty table leaves rangeIndex untouched.
        rangeIndex = Math.max(0, Math.min(index, table.length - 1));
    }

    public void setChannelGain(int channel, int index) {
        ChannelState ch = getChannel(channel);
        // Only an index within the channel's own range table is applied; any other index is
        // dropped without notice.
        if (ch != null && ch.ranges != null && index >= 0 && index < ch.ranges.length) ch.setValue(index);
    }

    public void setBand(int channel, int band) {
        applyBand(channel, band, false);
    }

    /** Applies the band (coupling) to the channel state only, without the driver's queued setBand; the hub hears 203. */
    public void applyBand(int channel, int band, boolean force) {
        ChannelState ch = getChannel(channel);
        // The listener hears 203 only when the channel exists, and only after its mode is set.
        if (ch != null) ch.setMode(band);
        if (ch != null && listener != null) listener.setSize(203);
    }

    public void setControl(int id, int value) {
        // Ignored for an id outside the array or for an empty slot.
        if (controls != null && id >= 0 && id < controls.length && controls[id] != null) controls[id].selected = value;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setViewIndex(int index) {
        viewIndex = index;
        // Each trigger setter mirrors its value into TriggerController.instance only when one
        // exists. It then tells the listener 204 either way.
        if (TriggerController.instance != null) TriggerController.instance.index = index;
        if (listener != null) listener.setSize(204); // the screen's trigger indicators follow the device
    }

    public void setLevel(double level) {
        this.level = level;
        // The controller keeps the level as a float, so any precision beyond float is lost there.
        if (TriggerController.instance != null) TriggerController.instance.scale = (float) level;
        if (listener != null) listener.setSize(204);
    }

    public void setTriggerLevel(double level) {
        // Unlike setLevel, this stores the value without notifying the listener or the trigger
        // controller.
        triggerLevel = level;
    }

    /** The level the scope graph's trigger marker was dragged to: the driver's trigger level. */
    public void setDragOffset(float offset) {
        setLevel(offset);
    }

    public void setFilter(int filter) {
        this.filter = filter;
        // The analyzer is re-armed only when a TriggerController exists; without one, only the
        // filter value and the 204 notification happen.
        if (TriggerController.instance != null) {
            TriggerController.instance.mode = filter;
            analyzer.arm(this); // out of Auto a frame waits for the trigger crossing
        }
        if (listener != null) listener.setSize(204);
    }

    public void setScale(int index) {
        scaleIndex = index;
        if (TriggerController.instance != null) TriggerController.instance.flags = index;
        if (listener != null) listener.setSize(204);
    }

    /**
     * Hook for subclasses; the base engine ignores the code.
     */
    public void setSize(int code) {
    }

    public boolean canStart() {
        return true;
    }

    public void onStop() {
    }

    public void prepare() {
    }

    /**
     * The device's saved settings (SettingsStore.save's "|"-joined fields, read in that order), or
     * the defaults when none are saved or the saved ones do not fit this device (validate).
     */
    public final SettingsStore loadSettings() {
        // The defaults are built first because their key and modes are reused for a saved payload.
        SettingsStore defaults = new SettingsStore(deviceId + modelCode, this);
        String saved = PreferenceManager.getDefaultSharedPreferences(App.appContext).getString(defaults.key, null);
        // With no saved entry, the defaults are returned without being written back.
        if (saved == null) return defaults;
        try {
            // The pipe is regex-escaped for split. split drops trailing empty fields, so a payload
            // with fewer than 11 fields throws ArrayIndexOutOfBoundsException and ends in the
            // catch.
            String[] p = saved.split("\\|");
            Gson gson = new Gson();
            SettingsStore store = new SettingsStore();
            // key and modes always come from the defaults, never from the payload.
            store.key = defaults.key;
            store.modes = defaults.modes;
            store.channelEnabled = gson.fromJson(p[0], boolean[].class);
            store.label = p[1];
            // A non-numeric field throws NumberFormatException, which is caught below like Gson's
            // parse errors.
            store.defaultIndex = Integer.parseInt(p[2]);
            store.maxIndices = gson.fromJson(p[3], int[].class);
            store.minIndices = gson.fromJson(p[4], int[].class);
            store.flags = gson.fromJson(p[5], boolean[].class);
            store.invertedFlags = gson.fromJson(p[6], boolean[].class);
            store.primaryValues = gson.fromJson(p[7], double[][].class);
            store.scaleValues = gson.fromJson(p[8], double[][].class);
            store.secondaryOffsets = gson.fromJson(p[9], double[][].class);
            store.tertiaryOffsets = gson.fromJson(p[10], double[][].class);
            // Runs last, once every field is filled, so validation sees the whole restored state.
            store.validate(this);
            return store;
        } catch (RuntimeException e) { // a payload of another layout, or one validate refuses
            return defaults;
        }
    }

    public void resetSettings() {
        // Replaces the in-memory settings only; nothing is removed from the preferences here.
        settings = new SettingsStore(deviceId + modelCode, this);
    }

    public void release() {
        notifyEnabled = false;
        // Drops queued tasks. The null check covers a queue reference that has been set to null.
        if (taskQueue != null) taskQueue.clear();
    }

    public String getInfoText() {
        return deviceId;
    }

    public SlotTable getProvider() {
        // The base engine has no logic channels, so callers must handle null.
        return null;
    }

    public DeviceTransport getSource() {
        // The base engine has no transport and returns null.
        return null;
    }

    /**
     * Output hooks; the base engine discards the data.
     */
    public void writeBytes(byte[] data, int type, int length) {
    }

    public void writeShorts(short[] samples, int length) {
    }
}
