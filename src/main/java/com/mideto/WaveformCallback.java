/*
 * Callback invoked with a ParsedRecording once a waveform has been loaded.
 */
package com.mideto;

public interface WaveformCallback {
    void onWaveformLoaded(ParsedRecording capture);
}
