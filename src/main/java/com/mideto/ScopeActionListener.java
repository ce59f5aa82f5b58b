/*
 * Receives text entered for a scope recording and, by mode, stores it on the controller's info
 * before acting. Mode 1 sets the name and starts a BackgroundTask on the graph view; every other
 * mode sets the description and shares the recording through the ZipExporter with the main layout
 * and graph view.
 */
package com.mideto;

import com.mideto.hscope.MainActivity;
import com.mideto.hscope.MainScreenListener;
import com.mideto.hscope.graph.AutomotiveGraphView;

public final class ScopeActionListener implements StringCallback2 {
    /**
     * Only 1 is special; 0, 2 and any other value run identical description-and-share steps.
     */
    public final int mode;
    public final MainScreenListener owner;

    public ScopeActionListener(MainScreenListener owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onInput(String value) {
        switch (mode) {
            case 0: {
                // The description is set before shareRecording is called, so the controller handed
                // over already carries the new text.
                owner.controller.info.setDescription(value);
                MainActivity.ZipExporter exporter = MainActivity.getExporter();
                final ScopeController3 controller = owner.controller;
                ReportDataBinding bindings = owner.views;
                exporter.shareRecording(controller, bindings.mainLayout, bindings.mainGraphView);
                break;
            }
            case 1: {
                // Mode 1 writes the field directly, bypassing setDescription, and then starts a
                // background task on the graph view instead of sharing.
                owner.controller.info.name = value;
                final AutomotiveGraphView graphView = owner.views.mainGraphView;
                final ScopeController3 controller = owner.controller;
                // The task gets kind 0, the controller and the graph view, and is started right
                // away.
                final BackgroundTask task = new BackgroundTask(controller, 0, graphView);
                task.start();
                break;
            }
            case 2: {
                owner.controller.info.setDescription(value);
                MainActivity.ZipExporter exporter = MainActivity.getExporter();
                final ScopeController3 controller = owner.controller;
                ReportDataBinding bindings = owner.views;
                exporter.shareRecording(controller, bindings.mainLayout, bindings.mainGraphView);
                break;
            }
            default: {
                owner.controller.info.setDescription(value);
                MainActivity.ZipExporter exporter = MainActivity.getExporter();
                final ScopeController3 controller = owner.controller;
                ReportDataBinding bindings = owner.views;
                exporter.shareRecording(controller, bindings.mainLayout, bindings.mainGraphView);
                break;
            }
        }
    }
}
