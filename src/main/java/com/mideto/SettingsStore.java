/*
 * Keeps one device's settings as volatile arrays, four channel slots wide, with one row entry per
 * band for the value tables. The keyed constructor fills defaults from a SoundEngine; validate
 * checks an instance built by Gson against the engine. Both setters and save write all persisted
 * fields to default SharedPreferences as one pipe-separated string under key.
 */
package com.mideto;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.mideto.hscope.MainActivity;

import java.util.Arrays;

public class SettingsStore {
    public volatile String key;
    public volatile String label;
    public volatile boolean[] channelEnabled;
    public volatile int defaultIndex;
    public volatile int[] maxIndices;
    public volatile int[] minIndices;
    public volatile int[] modes;
    public volatile boolean[] flags;
    public volatile boolean[] invertedFlags;
    public volatile double[][] primaryValues;
    public volatile double[][] scaleValues;
    public volatile double[][] secondaryOffsets;
    public volatile double[][] tertiaryOffsets;

    public final void validate(SoundEngine m) {
        // Error codes: "1" for any missing array, "2" to "4" when a channel array is shorter than
        // getBandValue(8), and "5" when row 0 of primaryValues has fewer entries than the engine
        // has bands; modes and the other rows are not checked.
        if (channelEnabled == null || maxIndices == null || minIndices == null
                || flags == null || invertedFlags == null || primaryValues == null
                || scaleValues == null || secondaryOffsets == null
                || tertiaryOffsets == null) {
            throw new JsonParseException("1");
        }
        if (channelEnabled.length < m.getBandValue(8)) {
            throw new JsonParseException("2");
        }
        if (maxIndices.length < m.getBandValue(8)) {
            throw new JsonParseException("3");
        }
        if (minIndices.length < m.getBandValue(8)) {
            throw new JsonParseException("4");
        }
        if (primaryValues[0].length < m.bands.length) {
            throw new JsonParseException("5: " + primaryValues[0].length + " < " + m.bands.length);
        }
    }

    public SettingsStore() {}

    /**
     * Four channel slots are always made: slot 0 is enabled with mode 0, the others are disabled
     * with mode 2, each maxIndices entry is the last band, n - 1, and scales start at 1.0.
     */
    public SettingsStore(String key, SoundEngine m) {
        this.key = key;
        this.label = m.deviceId;
        int n = m.bands.length;
        channelEnabled = new boolean[4];
        defaultIndex = m.maxLevel;
        maxIndices = new int[4];
        minIndices = new int[4];
        modes = new int[4];
        flags = new boolean[4];
        invertedFlags = new boolean[4];
        primaryValues = new double[4][n];
        scaleValues = new double[4][n];
        secondaryOffsets = new double[4][n];
        tertiaryOffsets = new double[4][n];
        Arrays.fill(channelEnabled, false);
        for (int i = 0; i < 4; i++) {
            modes[i] = 2;
        }
        Arrays.fill(maxIndices, n - 1);
        Arrays.fill(minIndices, 0);
        Arrays.fill(flags, false);
        Arrays.fill(invertedFlags, false);
        for (int j = 0; j < 4; j++) {
            Arrays.fill(primaryValues[j], 0.0d);
            Arrays.fill(scaleValues[j], 1.0d);
            Arrays.fill(secondaryOffsets[j], 0.0d);
            Arrays.fill(tertiaryOffsets[j], 0.0d);
        }
        channelEnabled[0] = true;
        modes[0] = 0;
    }

    public final void setPrimaryValues(double[][] primary, double[][] secondary, double[][] tertiary) {
        // The passed arrays are stored as given, and save runs once for all three.
        primaryValues = primary;
        secondaryOffsets = secondary;
        tertiaryOffsets = tertiary;
        save();
    }

    public final void setScales(double[][] scales) {
        scaleValues = scales;
        save();
    }

    public final double getScaledValue(int channel) {
        // The bound is primaryValues' length although scaleValues is read, e.g. channel 0 with
        // maxIndices[0] = 5 returns scaleValues[0][5].
        if (channel >= primaryValues.length) {
            return 0.0;
        }
        return scaleValues[channel][maxIndices[channel]];
    }

    public final double[] getScaleRow(int channel) {
        // A channel past the last row falls back to row 0, e.g. two rows and channel 3 give row 0.
        return scaleValues.length < channel + 1 ? scaleValues[0] : scaleValues[channel];
    }

    public final double[] getPrimaryRow(int channel) {
        return primaryValues.length < channel + 1 ? primaryValues[0] : primaryValues[channel];
    }

    public final boolean isZero() {
        // Only the first two entries of row 0 are checked, so row 0 needs at least two entries.
        return primaryValues[0][0] == 0.0d && primaryValues[0][1] == 0.0d;
    }

    public final void save() {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(MainActivity.getInstance());
        SharedPreferences.Editor editor = prefs.edit();

        Gson gson = new Gson();
        // Eleven fields in this order; key and modes are not written, and label goes in as plain
        // text rather than JSON.
        String payload =
                gson.toJson(channelEnabled) + "|" +
                        label + "|" +
                        defaultIndex + "|" +
                        gson.toJson(maxIndices) + "|" +
                        gson.toJson(minIndices) + "|" +
                        gson.toJson(flags) + "|" +
                        gson.toJson(invertedFlags) + "|" +
                        gson.toJson(primaryValues) + "|" +
                        gson.toJson(scaleValues) + "|" +
                        gson.toJson(secondaryOffsets) + "|" +
                        gson.toJson(tertiaryOffsets);

        // commit writes synchronously on the calling thread.
        editor.putString(key, payload).commit();
    }
}
