package com.mideto;

public class BoundedLabel extends IntRange {
    public final ItemSource formatter;

    public BoundedLabel(ItemSource label) {
        super();
        formatter = label;
    }

    public BoundedLabel(int min, int max, ItemSource label) {
        super(min, max);
        formatter = label;
    }

    @Override
    public final String toString() {
        // Picks the formatter's item at min and renders it with max.
        return formatter.get(min).toString(max);
    }
}
