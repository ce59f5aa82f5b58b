/*
 * Handles the choice of a recording to open: it stops any active recording, hides the side panel,
 * resets the controller, filter bank and engine, then loads the recording from the cloud or from a
 * local file. A cloud load gets a fresh instance of this class as its callback, whose
 * onWaveformLoaded applies the result to the controller. A local load is guarded by the shared
 * export state, which moves from 0 to 2 when a file load starts.
 */
package com.mideto;

import com.mideto.hscope.MainActivity;

import java.io.File;

public final class ScopeCompletionCallback implements SampleListener, WaveformCallback {
    public final MainActivity.ZipExporter parent;
    public final ScopeController3 session;

    public ScopeCompletionCallback(MainActivity.ZipExporter exporter, ScopeController3 controller) {
        this.parent = exporter;
        this.session = controller;
    }

    @Override
    public void onSample(RecordingInfo info) {
        MainActivity.ZipExporter exporter = this.parent;
        ScopeController3 controller = this.session;
        if (controller.prepared) controller.stopRecording();
        if (exporter.activity.binding.sidePanel.isShown())
            exporter.activity.binding.sidePanel.setVisibility(android.view.View.GONE);
        controller.resetState();
        FilterBank.getInstance().refresh();
        ScopeEngine.getInstance().setRunning(false);
        if (info.fromCloud) {
            ConnectionState exportState = exporter.exportState;
            exportState.loadFromCloud(info.cloudData, controller, new ScopeCompletionCallback(exporter, controller));
        } else {
            File recordingFile = info.file;
            // Locking exportState makes the test for state 0 and the switch to 2 one step, so two
            // callers locking the same object can't both start a load.
            synchronized (exporter.exportState) {
                if (FileUtils.checkStoragePermission(false)) {
                    // The load starts only with storage permission, an existing regular file and
                    // state 0; otherwise nothing is loaded.
                    if (recordingFile != null && recordingFile.exists()) {
                        if (recordingFile.isFile()) {
                            if (exporter.exportState.state == 0) {
                                exporter.exportState.state = 2;
                                if (controller.prepared) {
                                    controller.stopRecording();
                                }
                                ConnectionState.loadFile(
                                        recordingFile,
                                        new CaptureCallbackHandler(exporter.exportState, controller));
                            }
                        }
                    }
                }
            }
            // The panel is dismissed on the local path even when the load was skipped.
            MainActivity.ZipExporter.dismissPanel();
        }
    }

    @Override
    public void onWaveformLoaded(ParsedRecording capture) {
        MainActivity.ZipExporter exporter = this.parent;
        ScopeController3 controller = this.session;
        // The panel closes only for a loaded capture, but fileName is cleared and applyConfig runs
        // with a null capture too.
        if (capture != null) MainActivity.ZipExporter.dismissPanel();
        exporter.fileName = "";
        controller.applyConfig(capture);
    }
}
