/*
 * An IntRange whose text form comes from the held PageProvider: toString fetches the entry for min
 * and renders it with max.
 */
package com.mideto;

public class BoundedLabel extends IntRange {
    public final PageProvider formatter;

    public BoundedLabel(PageProvider label) {
        super();
        formatter = label;
    }

    public BoundedLabel(int min, int max, PageProvider label) {
        super(min, max);
        formatter = label;
    }

    @Override
    public final String toString() {
        return formatter.get(min).toString(max);
    }
}
