/*
 * Touch state for one cursor on a MeasureCursorView. isNear tests whether an x position lies
 * within 24 dp either side of center. setActive keeps the view's cursorMode count of active
 * cursors and sets ready to true whenever that count is nonzero.
 */
package com.mideto;

import android.graphics.PointF;

public final class TouchCursor {

    public volatile double lastX;
    public final MarkerLayout pointBuffer;
    public volatile double[] history;
    public final MeasureCursorView view;
    public volatile boolean active;
    public volatile double center;

    public TouchCursor(MeasureCursorView view) {
        this.view = view;
        active = false;
        history = new double[5];
        pointBuffer = new MarkerLayout();
    }

    public final boolean isNear(PointF pos) {
        if (!active || pos == null) {
            return false;
        }
        return pos.x > center - DrawUtils.dpToPx(24.0F) && pos.x < center + DrawUtils.dpToPx(24.0F);
    }

    public final void setActive(boolean on) {
        // Passing the current value again returns early, so one cursor never changes the count
        // twice.
        if (active == on) {
            return;
        }
        if (!active && on) {
            view.cursorMode++;
            active = true;
        } else if (active && !on) {
            view.cursorMode--;
            active = false;
        }
        if (view.cursorMode == 0) {
            view.ready = false;
        } else {
            view.ready = true;
        }
    }
}
