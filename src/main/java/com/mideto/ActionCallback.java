/*
 * Listener interface notified on start, on each ByteBuffer2 result, and on stop.
 */
package com.mideto;

public interface ActionCallback {
    void onStart();
    void onResult(ByteBuffer2 buffer);
    void onStop();
}
