/*
 * Per-view drawing state for a VoltLCDView: an enabled flag that starts false, a reusable Rect and
 * PointF, and one dark red, centered text paint in bender.ttf at size 10 with a 3-pixel stroke.
 */
package com.mideto;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import com.mideto.hscope.graph.VoltLCDView;

public final class GraphPaintState {
    public final VoltLCDView view;
    public boolean enabled;
    public final Rect bounds;
    public final Paint linePaint;
    public final PointF point;

    public GraphPaintState(VoltLCDView view) {
        this.view = view;
        this.enabled = false;
        this.bounds = new Rect();
        this.linePaint = MathUtils.makeViewTextPaint(view, Color.rgb(191, 48, 48), "bender.ttf", 10.0f, 255);
        this.linePaint.setStrokeWidth(3.0f);
        this.linePaint.setTextAlign(Paint.Align.CENTER);
        this.point = new PointF(0.0f, 0.0f);
    }
}
