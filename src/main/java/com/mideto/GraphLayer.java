/*
 * Base class for graph layers: every draw and lifecycle hook does nothing, both touch handlers
 * return false, getThreshold returns Double.MAX_VALUE and formatLabel returns null, so a subclass
 * overrides only the hooks it uses.
 */
package com.mideto;

import android.graphics.Canvas;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.mideto.hscope.graph.ScopeGraphView;

public class GraphLayer {
    /**
     * Starts true and is read back through isEnabled.
     */
    public boolean enabled = true;

    public void onAttach(ScopeView view) {
        // hook — nothing by default
    }

    public void drawForeground(ScopeView view, Canvas canvas) {
        // hook — nothing by default
    }

    public void drawOverlay(ScopeView view, Canvas canvas) {
        // hook — nothing by default
    }

    /**
     * Returning false reports the touch as not handled by this layer.
     */
    public boolean onTouchDown(ScopeGraphView view, float x, float y) {
        return false;
    }

    public void drawBackground(ScopeView view, Canvas canvas) {
        // hook — nothing by default
    }

    public boolean onTouchEvent(ScopeView view, MotionEvent event, SparseArray<android.graphics.PointF> channels) {
        return false;
    }

    public double getThreshold(int channel) {
        // The same value for every channel, whatever index is passed.
        return Double.MAX_VALUE;
    }

    public String formatLabel(ChannelStream channel) {
        return null;
    }

    public void onScaleChanged(int oldValue, int newValue) {
        // hook — nothing by default
    }

    public void draw(com.mideto.hscope.graph.BaseGraphView view, Canvas canvas, boolean foreground) {
        // hook — nothing by default
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}
