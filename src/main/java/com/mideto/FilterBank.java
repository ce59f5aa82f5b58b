/*
 * Keeps one shared bank of ten filter slots, each a FilterConfig plus enabled and inverted flags.
 * setParam and refresh change the slot chosen by selectedIndex or clear all flags. Both then
 * notify each ChannelAlphaSetter listener and dispatch command 15 to MainActivity. applyFilter
 * runs one sample through a slot, inverting first and then filtering when enabled. describe builds
 * a readable label for slots 0 to 3, and setSampleRate resets every filter and pushes a new rate
 * to all configs.
 */
package com.mideto;

import com.mideto.hscope.App;
import com.mideto.hscope.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class FilterBank {

    /**
     * Indexed by slot; selectedIndex decides which slot setParam changes.
     */
    public final FilterConfig[] filters;
    public final boolean[] inverted;
    public int selectedIndex;
    public final boolean[] enabled;
    public final ArrayList listeners;
    public volatile double sampleRate;

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built bank.
     */
    public static volatile FilterBank instance;

    public final boolean isEnabled(int index) {
        return enabled[index];
    }

    /**
     * Returns null when no bank exists yet and the app is shutting down; otherwise the bank is
     * created once under the class lock.
     */
    public static FilterBank getInstance() {
        if (instance == null && !App.isShutdown()) {
            synchronized (FilterBank.class) {
                if (instance == null) instance = new FilterBank();
            }
        }
        return instance;
    }

    public FilterBank() {
        selectedIndex = 0;
        sampleRate = 0;
        listeners = new ArrayList();
        enabled = new boolean[10];
        inverted = new boolean[10];
        Arrays.fill(enabled, false);
        filters = new FilterConfig[10];
        for (int i = 0; i < 10; i++) {
            filters[i] = new FilterConfig();
        }
    }

    /**
     * Clears every enable and invert flag but leaves the filter configs unchanged, then notifies
     * as setParam does.
     */
    public final void refresh() {
        Arrays.fill(inverted, false);
        Arrays.fill(enabled, false);
        for (Iterator iterator = listeners.iterator(); iterator.hasNext(); ) {
            ChannelAlphaSetter channel1 = (ChannelAlphaSetter) iterator.next();
            channel1.updateAlpha(this);
        }
        MainActivity.dispatchCommand(15);
    }

    public final void setOption(int value, int type) {
        setParam(value, type);
    }

    public final void setParameter(double value, int type) {
        setParam(value, type);
    }

    public final String getFilterName(int index) {
        return describe(index);
    }

    /**
     * Type 10 sets inversion, where only 1 inverts. Any other type goes to the FilterConfig. Type
     * 0 also enables the slot for any nonzero value and resets the filter on enable, clearing its
     * previous state.
     */
    public final void setParam(double value, int type) {
        if (type == 10) {
            inverted[selectedIndex] = (value == 1.0f);
        } else {
            filters[selectedIndex].setParameter(value, type);
            if (type == 0) {
                enabled[selectedIndex] = (value != 0.0f);
                if (enabled[selectedIndex]) {
                    CascadedBiquadFilter filter = filters[selectedIndex].filter;
                    if (filter != null) {
                        filter.reset();
                    }
                }
            }
        }
        for (Iterator iterator = listeners.iterator(); iterator.hasNext(); ) {
            ChannelAlphaSetter channel = (ChannelAlphaSetter) iterator.next();
            channel.updateAlpha(this);
        }
        MainActivity.dispatchCommand(15);
    }

    /**
     * An enabled slot must have a built filter, since filter is used without a null check.
     * Inversion is applied before filtering.
     */
    public final float applyFilter(int index, float value) {
        if (inverted[index]) value = -value;
        if (enabled[index]) return (float) filters[index].filter.process(value);
        return value;
    }

    public final String describe(int index) {
        String result = "";
        // Only slots 0 to 3 have labels; higher indexes and disabled slots yield null.
        if (index > 3) return null;
        if (enabled[index]) {
            StringBuilder stringBuilder = new StringBuilder(32);
            int nameIndex = filters[index].filterKind;
            // Kinds 1 to 4 map to Low-, High-, Band-Pass and Band-Stop; any other kind gets no
            // name prefix.
            stringBuilder.append(nameIndex != 1
                    ? (nameIndex != 2
                    ? (nameIndex != 3
                    ? (nameIndex != 4
                    ? ""
                    : "Band-Stop (")
                    : "Band-Pass (")
                    : "High-Pass (")
                    : "Low-Pass ("
            ).append("F\u2080: ")
                    .append(NumberFormat2.formatWithUnit(filters[index].passFrequency, 2));
            result = stringBuilder.toString();
            nameIndex = filters[index].filterKind;
            stringBuilder = new StringBuilder(result);
            // Only the band kinds add the second frequency. For example, kind 3 gives "Band-Pass
            // (F₀: …, Fw: …, Ord.: n)".
            if (nameIndex == 3 || nameIndex == 4) {
                stringBuilder.append(" Fw: ")
                        .append(NumberFormat2.formatWithUnit(filters[index].stopFrequency, 2));
            }
            stringBuilder
                    .append(", Ord.: ")
                    .append(filters[index].order)
                    .append(")");
            result = stringBuilder.toString();
        } else result = null;
        return result;
    }

    public final boolean isActive(int index) {
        return enabled[index] || inverted[index];
    }

    /**
     * Filters are reset on every call. The rate is pushed as parameter type 5 only when it is
     * nonzero and differs from the stored rate.
     */
    public final void setSampleRate(double sampleRate1) {
        for (int i = 0; i < 10; i++) {
            CascadedBiquadFilter filter = filters[i].filter;
            if (filter != null) filter.reset();
        }
        if (sampleRate1 == 0 || sampleRate == sampleRate1) return;
        sampleRate = sampleRate1;
        for (int i = 0; i < 10; i++) {
            filters[i].setParameter(sampleRate, 5);
        }
    }
}
