/*
 * Orders RecordingInfo objects by ascending sampleCount using Double.compare; any other argument
 * type fails with ClassCastException.
 */
package com.mideto;

import java.util.Comparator;

public class ByValueComparator implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        RecordingInfo r1 = (RecordingInfo) o1;
        RecordingInfo r2 = (RecordingInfo) o2;
        return Double.compare(r1.sampleCount, r2.sampleCount);
    }
}
