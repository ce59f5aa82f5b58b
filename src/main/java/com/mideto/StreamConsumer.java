/*
 * Callback taking a String, an InputStream and a long value.
 */
package com.mideto;

import java.io.InputStream;

public interface StreamConsumer {
  void onStreamReady(String str, InputStream inputStream, long j);
}
