/*
 * Runs one of three actions for a ChannelAudioView. Kind 0 shows or hides the first child by the
 * player's running flag and refreshes the "MAX" label; kind 1 asks for an audio file behind a
 * feature check; any other kind, behind the same check, attaches the player's trace overlay to the
 * scope graph, enables the trace and loads the session's channel 0 samples when data is ready.
 */
package com.mideto;

import com.mideto.hscope.MainActivity;
import com.mideto.hscope.ScopeFragment;
import com.mideto.hscope.graph.ScopeGraphView;
import com.mideto.hscope.ui.ChannelAudioView;

public final class Indicator implements Task2 {
    public final int kind;
    public final ChannelAudioView view;
    public Indicator(ChannelAudioView view, int kind) {
        this.kind = kind;
        this.view = view;
    }
    @Override
    public final void execute() {
        switch (kind) {
            case 0:
                // Alpha 1 shows the first child fully and alpha 0 hides it while keeping its
                // layout space.
                if (view.listener.running) {
                    view.getChildAt(0).setAlpha(1);
                } else {
                    view.getChildAt(0).setAlpha(0);
                }
                view.label = "MAX ".concat(view.listener.label);
                return;
            case 1:
                if (FeatureGate2.checkFeature(1627350168L, true)) {
                    MainActivity.getInstance().storageHelper.pickFile(new String[]{"audio/*"}, "", new AudioFileHandler(view.listener));
                }
                return;
            default:
                AudioPlayer2 input = view.listener;
                Session state = MainActivity.getInstance().scopeState;
                if (FeatureGate2.checkFeature(1627350168L, true)) {
                    // The overlay is created once and reused on later runs.
                    if (input.overlay == null) {
                        input.overlay = new TraceOverlay(input.trace);
                    }
                    ScopeFragment screen = ScopeFragment.instance;
                    ScopeGraphView graphView;
                    // Without a scope fragment there is no graph, so the overlay is not added but
                    // the trace is still enabled and loaded.
                    if (screen != null) {
                        graphView = screen.binding.scopeGraphView;
                    } else {
                        graphView = null;
                    }
                    if (graphView != null) {
                        graphView.arrangeTraces(0);
                        graphView.addOverlay(input.overlay);
                    }
                    input.trace.enabled = true;
                    // Samples are loaded only when the source is not stopping and the session
                    // reports data ready.
                    if (!input.source.isStopping() && state.dataReady) {
                        TraceSource source = input.trace;
                        float[] samples = state.getSamples(0);
                        int count = state.sampleCount;
                        source.load(state.sampleRate, count, state.timeOffset, samples);
                    }
                }
        }
    }
}
