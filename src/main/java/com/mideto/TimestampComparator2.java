/*
 * Sorts recordings newest first by swapping the arguments in Long.compare, which gives descending
 * recordingTime.
 */
package com.mideto;

import java.util.Comparator;

public class TimestampComparator2 implements Comparator {

    @Override
    public final int compare(Object r1, Object r2) {
        return Long.compare(((RecordingInfo) r2).recordingTime, ((RecordingInfo) r1).recordingTime);
    }
}
