/*
 * Orders RecordingInfo objects by sampleCount from largest to smallest by comparing o2 against o1.
 */
package com.mideto;

import java.util.Comparator;

public class ScoreComparator implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        return Double.compare(((RecordingInfo) o2).sampleCount, ((RecordingInfo) o1).sampleCount);
    }
}
