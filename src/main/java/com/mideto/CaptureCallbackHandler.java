/*
 * Receives two kinds of completion callback from a capture operation, and each one sets the shared
 * connection state back to zero and refreshes the UI. A loaded waveform is marked as loaded and
 * its configuration is applied through the controller. A finished operation clears the
 * controller's abort flag and, only when the status is zero, dispatches command 1405.
 */
package com.mideto;

import com.mideto.hscope.MainActivity;

public final class CaptureCallbackHandler implements CompletionListener, WaveformCallback {
    public final ConnectionState state;
    public final ScopeController3 listener;

    public CaptureCallbackHandler(ConnectionState state, ScopeController3 listener) {
        this.state = state;
        this.listener = listener;
    }

    @Override
    public void onWaveformLoaded(ParsedRecording recording) {
        ConnectionState state = this.state;
        ScopeController3 listener = this.listener;

        state.state = 0;
        if (recording != null) {
            recording.settings.loaded = true;
            listener.applyConfig(recording);
        }
        MainActivity.refreshUi();
    }

    @Override
    public void onComplete(int status) {
        ConnectionState state = this.state;
        ScopeController3 listener = this.listener;

        state.state = 0;
        if (listener.aborted) {
            listener.aborted = false;
        }
        if (status == 0) {
            MainActivity.dispatchCommand(1405);
        }
        MainActivity.refreshUi();
    }
}
