/*
 * Callback invoked with the RecordingInfo of a sample.
 */
package com.mideto;

public interface SampleListener {
  void onSample(RecordingInfo info);
}
