/*
 * Acts on text entered by the user according to mode. Mode 0 stores the text as the session
 * description and then either exports a running capture as a zip with a JPEG preview or shares the
 * current scope view. Any other mode stores the text as the session name and starts a background
 * task.
 */
package com.mideto;

import com.mideto.hscope.App;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.ModuleMenuListener;
import com.mideto.hscope.R;
import com.mideto.hscope.graph.ScopeGraphView;

public final class RecordActionCallback implements StringCallback2 {
    public final int mode;
    public final ModuleMenuListener owner;

    public RecordActionCallback(ModuleMenuListener instance, int i) {
        this.mode = i;
        this.owner = instance;
    }

    @Override
    public final void onInput(String str) {
        ModuleMenuListener moduleMenuListener = this.owner;
        switch (this.mode) {
            case 0:
                moduleMenuListener.controller.info.setDescription(str);

                // While acquisition is running, a preview image is saved first, and the export
                // goes ahead only when that save succeeds.
                if (ChartAxes.isRunning()) {
                    MainActivity.ZipExporter zipExporter = MainActivity.getExporter();
                    OscilloscopeView oscilloscopeView = moduleMenuListener.handler.overlay;
                    oscilloscopeView.setSize(4000);
                    if (DrawUtils.saveDrawingJpeg(oscilloscopeView, ConnectionState.previewFile())) {
                        oscilloscopeView.setSize(4001);
                        ConnectionState connectionState = zipExporter.exportState;
                        ChartAxes axes = zipExporter.outer.overlayView;
                        // Holding the lock on connectionState makes the check of state and its
                        // change to 1 one step. While state is nonzero, a second call returns
                        // without starting another export.
                        synchronized (connectionState) {
                            if (!FileUtils.checkStoragePermission(false)) {
                                return;
                            }
                            // With no valid samples the lock is released and the no_data_recorded
                            // toast is shown instead.
                            if ((axes.validCount > 0 ? 1 : 0) != 0) {
                                if (connectionState.state != 0) {
                                    return;
                                }
                                if (axes.device.isStopping()) {
                                    axes.device.stopAcquisition();
                                }
                                // state becomes 1 before the export starts, and the ResultHandler
                                // receives the same connectionState.
                                connectionState.state = 1;
                                ParsedRecording capture = ParsedRecording.fromWaveformFile(axes);
                                capture.outputFile = FileUtils.createFile("Scope", axes.session.fileInfo.getLabel(), "zip");
                                ConnectionState.previewFile();
                                capture.sourceType = 0;
                                ConnectionState.exportCapture(capture, new ResultHandler(connectionState, 1));
                                return;
                            }
                        }
                        App.showToastResource(R.string.no_data_recorded);
                    }
                    return;
                }
                // When nothing is running, the current session, math layout and graph are shared
                // instead of exported.
                MainActivity.ZipExporter zipExporter2 = MainActivity.getExporter();
                Session session = moduleMenuListener.controller;
                MainScreenBinding binding = moduleMenuListener.views;
                zipExporter2.shareScope(session, binding.layoutMath, binding.scopeGraphView);
                return;
            default:
                moduleMenuListener.controller.info.name = str;
                ScopeGraphView scopeGraphView = moduleMenuListener.views.scopeGraphView;
                Session session2 = moduleMenuListener.controller;
                new BackgroundTask(session2, 0, scopeGraphView).start();
                return;
        }
    }
}
