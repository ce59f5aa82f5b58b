/*
 * Turns a horizontal pinch into a resized, moved selection rectangle on the scroller graph and
 * sends its time range to the chart. The values captured in onScaleBegin are the base for each
 * onScale step, and dragging stays true until the gesture ends.
 */
package com.mideto;

import android.graphics.PointF;
import android.view.ScaleGestureDetector;

import com.mideto.hscope.graph.ScrollerGraphView;

public final class GraphScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    public final ScrollerGraphView view;
    public float spanStart; // X-fingers span
    public float focusStart; // X-focus of the gesture
    public float centerStart; // X-center of the selection rect
    public float widthStart;

    public GraphScaleListener(ScrollerGraphView aView) {
        super();
        this.view = aView;
        new PointF();
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        // Width scales by the span ratio, e.g. a span going from 200 to 300 turns a 100 px width
        // into 150; the center follows the shift of the focus.
        float scale = detector.getCurrentSpanX() / spanStart * widthStart;
        float newWidth = scale;
        float center = centerStart - (focusStart - detector.getFocusX());
        this.view.selectionRect.left = (int) (center - newWidth / 2f);
        this.view.selectionRect.right = (int) (center + newWidth / 2f);
        // The rectangle edges are converted from pixels to times to become the chart's X bounds.
        this.view.chart.touchController.setXBounds(this.view.pixelToTime(this.view.selectionRect.left), this.view.pixelToTime(this.view.selectionRect.right));
        return true;
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector detector) {
        this.view.dragging = true;
        this.spanStart = detector.getCurrentSpanX();
        this.focusStart = detector.getFocusX();
        this.centerStart = this.view.selectionRect.centerX();
        this.widthStart = this.view.selectionRect.width();
        return super.onScaleBegin(detector);
    }

    @Override
    public final void onScaleEnd(ScaleGestureDetector detector) {
        this.view.dragging = false;
        super.onScaleEnd(detector);
    }
}
