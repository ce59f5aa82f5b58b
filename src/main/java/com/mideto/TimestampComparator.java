/*
 * Orders RecordingInfo objects newest first. The arguments are swapped, so a record modified at
 * 200 sorts before one at 100.
 */
package com.mideto;

import java.util.Comparator;

public class TimestampComparator implements Comparator {
    @Override
    public final int compare(Object recordingInfoA, Object recordingInfoB) {
        RecordingInfo prevRecordingInfo = (RecordingInfo) recordingInfoA;
        RecordingInfo nextRecordingInfo = (RecordingInfo) recordingInfoB;
        return Long.compare(nextRecordingInfo.lastModified, prevRecordingInfo.lastModified);
    }
}
