/*
 * Raw Comparator: non-RecordingInfo arguments throw ClassCastException, and a null title throws
 * NullPointerException. Lowercasing uses the default locale.
 */
package com.mideto;

import java.util.Comparator;

// Orders recordings by title, ascending, ignoring case
public class LcNameComparator implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        return ((RecordingInfo) first).title.toLowerCase().compareTo(((RecordingInfo) second).title.toLowerCase());
    }
}
