package com.mideto;

import android.view.View;

import com.mideto.hscope.MainActivity;
import com.mideto.hscope.graph.ScopeGraphView;
import com.mideto.hscope.ui.ChannelRefView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Four REF channels, each with its own trace and trace buffer of 147556 floats, kept at matching
 * indices across all three arrays.
 */
public class ScopeChannels {

    // Whether the REF channels are shown
    public volatile boolean enabled = false;
    // REF channel signal
    public volatile float[][] traces = new float[4][147556];
    public volatile float[][] traceBuffer = new float[4][147556]; // Buffered traces
    // REF channel data
    public volatile ChannelState2[] channels = new ChannelState2[4];
    // Source of the channel labels
    public volatile Session probes;
    // Views
    public final ArrayList<ViewWithIndex> pending = new ArrayList<>();

    /**
     * Initializes REF state with channels, all disabled by default.
     */
    public ScopeChannels() {
        for (int i = 0; i < 4; i++) {
            // REF channels take ids 4 to 7, after the four ids below them; channel i here carries
            // id i + 4.
            channels[i] = new ChannelState2(i + 4);
        }
    }

    /**
     * Returns whether the specified channel is active.
     *
     * @param ch The channel (0-3).
     * @return True if active, false otherwise.
     */
    public final boolean isChannelActive(int ch) {
        // The global switch is checked first, so every channel reads as inactive while REF display
        // is off, whatever its own state.
        if (!enabled) return false;
        // Out-of-range indices report inactive rather than throw.
        if (ch < 0 || ch > 3) return false;
        return channels[ch].isActive();
    }

    /**
     * Resets all REF channels and their traces.
     */
    public final void resetChannels() {
        for (int i = 0; i < 4; i++) {
            channels[i].label = "REF-" + (i + 1);
            channels[i].enabled = false;
            // Both the live trace and its buffer are zeroed so no stale samples survive a reset.
            Arrays.fill(traces[i], 0f);
            Arrays.fill(traceBuffer[i], 0f);
        }
    }

    /**
     * Refreshes the ref channels view and graph view based on enabled state.
     */
    public final void refreshViews() {
        // Each pending entry is a view tagged by index: 0 means the REF label panel, any other
        // value means the main graph.
        for (ViewWithIndex v : pending) {
            switch (v.index) {
                case 0:    // Channel REF views
                    ChannelRefView refView = (ChannelRefView) v.view;

                    if (enabled && refView.getVisibility() != View.VISIBLE)
                        refView.setVisibility(View.VISIBLE);
                    if (!enabled && refView.getVisibility() != View.GONE)
                        refView.setVisibility(View.GONE);

                    if (refView.getVisibility() == View.VISIBLE) {
                        // Labels and enabled flags are written under the view's own lock so a
                        // concurrent draw never sees a half-updated set of four.
                        synchronized (refView) {
                            for (int i = 0; i < 4; i++) {
                                if (channels[i].enabled) {
                                    // A channel shows its label only when a label source exists
                                    // and has an entry for that slot; otherwise the text is blank.
                                    refView.channelViews[i].setText((probes != null && probes.traces[i] != null) ? probes.traces[i].label : "");
                                    refView.channelViews[i].enabled = true;
                                } else {
                                    refView.channelViews[i].setText("");
                                    refView.channelViews[i].enabled = false;
                                }
                            }
                            refView.setWrappedText(MainActivity.getExporter().fileName);
                            refView.requestLayout();
                            refView.postInvalidate();
                        }
                    }
                    break;

                default:    // Main graph view
                    ScopeGraphView g = (ScopeGraphView) v.view;

                    // REF slots are 0 to 3 here (their channel ids are 4 to 7).
                    g.refChannelA.enabled = isChannelActive(0);
                    g.refChannelB.enabled = isChannelActive(1);
                    g.refChannelC.enabled = isChannelActive(2);
                    g.refChannelD.enabled = isChannelActive(3);

                    g.notifyListeners(4);
                    break;
            }
        }
    }

}
