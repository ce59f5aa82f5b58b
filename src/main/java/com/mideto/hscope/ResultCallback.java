/*
 * Applies a parsed recording to the session after setting the exporter's fileName. The name is the
 * recording's signal name while shareVisible is set, and an empty string otherwise. A null
 * recording is ignored and changes nothing.
 */
package com.mideto.hscope;

import com.mideto.ParsedRecording;
import com.mideto.Session;
import com.mideto.WaveformCallback;

public final class ResultCallback implements WaveformCallback{
    public final Session controller;
    public final MainActivity.ZipExporter owner;

    public ResultCallback(MainActivity.ZipExporter zipExporter, Session scopeController) {
        owner = zipExporter;
        controller = scopeController;
    }

    @Override
    public final void onWaveformLoaded(ParsedRecording capturedData) {
        if (capturedData != null) {
            boolean onDemand = owner.shareVisible;
            MainActivity.ZipExporter zipExporter = owner;
            if (onDemand) {
                zipExporter.fileName = capturedData.settings.getSignalName();
                controller.applyConfig(capturedData);
                return;
            }
            zipExporter.fileName = "";
            controller.applyConfig(capturedData);
        }
    }
}
