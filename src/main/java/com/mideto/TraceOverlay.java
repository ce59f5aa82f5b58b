/*
 * Draws the samples of one TraceSource as a single stroked polyline over a ScopeView, spreading
 * them evenly across the width and mapping each value to the height. It draws only in the
 * foreground pass, and only while both this layer and the source are enabled. It builds the path
 * while holding the source's lock, the same lock TraceSource.load takes, so the samples and count
 * it reads belong to one load.
 */
package com.mideto;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

/** Graph layer that draws a TraceSource across the view: samples spread over the width, values (-1..1) over the height. */
public final class TraceOverlay extends GraphLayer {
    public final TraceSource source;
    public final Paint paint = DrawUtils.makePaint(Color.rgb(212, 146, 53), Paint.Style.STROKE, DrawUtils.dpToPx(1f), 255);
    public final Path path = new Path();

    public TraceOverlay(TraceSource source) {
        this.source = source;
    }

    @Override
    public void drawForeground(ScopeView view, Canvas canvas) {
        TraceSource s = source;
        // At least two samples are needed because x divides by count - 1. For example, with count
        // 5 and width 400 the points fall at x = 0, 100, 200, 300 and 400.
        if (!enabled || s == null || !s.enabled || s.count < 2) return;
        float w = view.getWidth(), h = view.getHeight();
        // Reuses the one Path object on every frame instead of allocating a new one.
        path.rewind();
        synchronized (s) {
            for (int i = 0; i < s.count; i++) {
                float x = w * i / (s.count - 1);
                // A sample of 1 maps to the top edge (y 0), 0 maps to the middle and -1 maps to
                // the bottom edge (y h).
                float y = h / 2f - s.samples[i] * h / 2f;
                if (i == 0) path.moveTo(x, y); else path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, paint);
    }
}
