package com.mideto;

/** Receives a captured or picked image file. */
public interface CaptureListener {
    void onFinished(java.io.File file);
}
