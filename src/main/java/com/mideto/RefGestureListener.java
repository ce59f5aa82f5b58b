/*
 * Gesture listener for the reference panel: a confirmed single tap is hit-tested against the four
 * channel buttons of the view, and the matching loaded reference channel has its coupling toggled,
 * after which the data sink's views and this view are redrawn.
 */
package com.mideto;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.mideto.hscope.MainActivity;
import com.mideto.hscope.ui.ChannelRefView;

/** Taps on the REF panel: a tap on a loaded channel's button shows or hides that reference trace. */
public final class RefGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final ChannelRefView view;

    public RefGestureListener(ChannelRefView view) {
        this.view = view;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true claims the gesture, so the detector goes on to deliver the confirmed
        // single tap.
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // Before the view has built its channel buttons no tap is handled.
        if (view.channelViews == null) return false;
        ScopeChannels refs = MainActivity.getInstance().dataSink;
        // Only slots 0..3 are tested; the first enabled channel whose button contains the tap wins
        // and consumes it, and a tap outside every button returns false.
        for (int i = 0; i < 4; i++) {
            ChannelState2 ch = refs.channels[i];
            if (ch.enabled && view.channelViews[i].contains(e.getX(), e.getY())) {
                // Coupling 2 is "off": the trace stays loaded but is not drawn.
                ch.coupling = ch.coupling == 2 ? 0 : 2;
                refs.refreshViews();
                view.invalidate();
                return true;
            }
        }
        return false;
    }
}
