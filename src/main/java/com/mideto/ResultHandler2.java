/*
 * Handles two steps of opening a recording. onSample closes any open panels, refreshes the filter
 * bank, stops the scope engine and starts the load. A cloud load reports to a fresh ResultHandler2
 * through onWaveformLoaded, and a file load reports to ResultCallback. onWaveformLoaded applies
 * the parsed recording to the session.
 */
package com.mideto;

import com.mideto.hscope.MainActivity;
import com.mideto.hscope.ResultCallback;

/**
 * Handles a selected recording and a loaded waveform for the export panel.
 */
public final class ResultHandler2 implements SampleListener, WaveformCallback {

    public final MainActivity.ZipExporter exporter;
    public final Session session;

    public ResultHandler2(MainActivity.ZipExporter exporter, Session session) {
        this.exporter = exporter;
        this.session = session;
    }

    @Override
    public void onSample(RecordingInfo recordingInfo) {

        // Both side panels are closed and acquisition is stopped before the load starts.
        if (exporter.activity.panelController.isFirstPanelOpen()) {
            exporter.activity.panelController.closeFirstPanel();
        }
        if (exporter.activity.panelController.isSecondPanelOpen()) {
            exporter.activity.panelController.closeSecondPanel();
        }
    
        FilterBank.getInstance().refresh();
    
        ScopeEngine.getInstance().setRunning(false);         
        
        // Cloud recordings come back through a new handler, local files through ResultCallback
        if (recordingInfo.fromCloud) {
            exporter.exportState.loadFromCloud(recordingInfo.cloudData, session, new ResultHandler2(exporter, session));
        } else {
            exporter.exportState.loadFromFile(recordingInfo.file, session, new ResultCallback(exporter, session));
            // A local load closes the panel at once; a cloud load closes it in onWaveformLoaded,
            // and only if data arrived.
            MainActivity.ZipExporter.dismissPanel();
        }
    }

    @Override
    public void onWaveformLoaded(ParsedRecording data) {
        // Null data leaves the session and the panel as they were.
        if (data != null) {

            if (exporter.shareVisible) {
                exporter.fileName = data.settings.getSignalName();
                session.applyConfig(data);
            } else {
                exporter.fileName = "";
                ScopeChannels channels = exporter.activity.dataSink;
                channels.enabled = false;
                channels.resetChannels();
                channels.refreshViews();
                session.applyConfig(data);
            }
            MainActivity.ZipExporter.dismissPanel();
        }
    }
}
