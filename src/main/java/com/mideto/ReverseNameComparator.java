/*
 * Casts both arguments to RecordingInfo, so any other element type throws ClassCastException.
 */
package com.mideto;

import java.util.Comparator;

// Orders recordings by title, descending
public class ReverseNameComparator implements Comparator {
    @Override
    final public int compare(Object first, Object second) {
        RecordingInfo left = (RecordingInfo) first;
        RecordingInfo right = (RecordingInfo) second;
        String rightTitle = right.title;
        // Comparing right to left inverts String order, and a null title throws.
        return rightTitle.compareTo(left.title);
    }
}
