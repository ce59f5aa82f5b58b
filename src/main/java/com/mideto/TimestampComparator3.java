/*
 * Orders RecordingInfo objects by ascending recordingTime; Long.compare cannot overflow, and any
 * other object type throws ClassCastException.
 */
package com.mideto;

import java.util.Comparator;

public class TimestampComparator3 implements Comparator {
    @Override
    public final int compare(Object obj1, Object obj2) {

        RecordingInfo mi1 = (RecordingInfo) obj1;
        RecordingInfo mi2 = (RecordingInfo) obj2;

        return Long.compare(mi1.recordingTime, mi2.recordingTime);
    }
}
