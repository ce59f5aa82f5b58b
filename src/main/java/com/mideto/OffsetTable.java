/*
 * Keeps 64 numbered values, all starting at -1.0 to mean unset. Only id 21 is ever written, and
 * reads of any other id, including ids outside 0..63, return -1.0. setValue and getValue simply
 * delegate to applyOffset and getOffset.
 */
package com.mideto;

import java.util.Arrays;

/** Driver-side overrides of numbered band values; a negative entry means unset. Only the override id (21) is taken over from setParam. */
public class OffsetTable {
    public static final int OVERRIDE_ID = 21;
    public final ScopeController5 owner;
    public final double[] values = new double[64];

    public OffsetTable(ScopeController5 owner) {
        this.owner = owner;
        Arrays.fill(values, -1.0);
    }

    /**
     * A false return tells the caller the id was not taken, so it can handle the value itself.
     */
    public final boolean applyOffset(double value, int id) {
        if (id != OVERRIDE_ID) return false;
        values[id] = value;
        return true;
    }

    public final boolean setValue(double value, int id) {
        return applyOffset(value, id);
    }

    public final double getOffset(int id) {
        return id >= 0 && id < values.length ? values[id] : -1.0;
    }

    public final double getValue(int id) {
        return getOffset(id);
    }
}
