/*
 * Finishes a capture export: both the waveform and the completion callback set the shared export
 * state back to 0 so another request can start.
 */
package com.mideto;

/** End of a capture export: frees the export state for the next request. */
public final class ResultHandler implements WaveformCallback, CompletionListener {
    public final ConnectionState exportState;
    public final int kind;

    public ResultHandler(ConnectionState exportState, int kind) {
        this.exportState = exportState;
        this.kind = kind;
    }

    @Override
    public final void onWaveformLoaded(ParsedRecording capture) {
        // Resetting state to 0 releases the export for the next request.
        exportState.state = 0;
    }

    @Override
    public final void onComplete(int status) {
        exportState.state = 0;
        // As CaptureCallbackHandler: a successful export refreshes the file list (event 1405).
        if (status == 0) com.mideto.hscope.MainActivity.dispatchCommand(1405);
        com.mideto.hscope.MainActivity.refreshUi();
    }
}
