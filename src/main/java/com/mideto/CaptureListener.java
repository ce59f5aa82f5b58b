package com.mideto;

/**
 * Marker with no methods.
 */
public interface CaptureListener {
}
