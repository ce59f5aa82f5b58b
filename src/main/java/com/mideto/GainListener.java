package com.mideto;

/** Receives the value of a popup slider (0..1). */
public interface GainListener {
    /**
     * Single-method callback, so a lambda can serve as the listener.
     */
    void onGainChanged(float value);
}
