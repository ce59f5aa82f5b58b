/*
 * Orders RecordingInfo objects by lastModified, oldest first. Long.compare avoids the overflow
 * that subtracting the values could cause.
 */
package com.mideto;

import java.util.Comparator;

public class SampleTimeComparator implements Comparator {
   @Override
   public final int compare(Object first, Object second) {
      RecordingInfo firstInfo = (RecordingInfo) first;
      RecordingInfo secondInfo = (RecordingInfo) second;
      return Long.compare(firstInfo.lastModified, secondInfo.lastModified);
   }
}
