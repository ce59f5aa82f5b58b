/*
 * Integer min and max, defaulting to 0 and 100. Two ranges are equal when both bounds match,
 * whatever their subclass.
 */
package com.mideto;

public abstract class IntRange {
    public int min;
    public int max;

    public IntRange() {
        this(0, 100);
    }

    public IntRange(int min2, int max2) {
        min = min2;
        max = max2;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof IntRange)) {
            return false;
        }
        IntRange range = (IntRange) obj;
        return min == range.min && max == range.max;
    }
}
