/*
 * Carries the filter fields plus five label slots used at a cursor. addLabel writes text and
 * position into one slot, and drawLabels draws the first count filled slots, offset by the chart
 * padding.
 */
package com.mideto;

import android.graphics.Canvas;

/** A selected filter (key, value, label, local/active), also used as the value labels collected at a cursor. */
public class LabelSet {
    public boolean local;
    public boolean active;
    public String key;
    public String value;
    public String label;
    public final String[] texts = new String[5];
    public final float[] xs = new float[5];
    public final float[] ys = new float[5];

    // Stores the value label of trace slot at (x, y); drawLabels draws the first count slots.
    public final void addLabel(ScopeView chart, int cursor, int slot, String text, float x, double y, double step, double width) {
        // Slots outside 0..4 are ignored. A slot keeps its text until overwritten, and y is
        // narrowed to float.
        if (slot < 0 || slot >= texts.length) return;
        texts[slot] = text;
        xs[slot] = x;
        ys[slot] = (float) y;
    }

    public final void drawLabels(Canvas canvas, ScopeView chart, int count) {
        for (int i = 0; i < count && i < texts.length; i++) {
            // Each label is drawn one padding to the right of and above its point; null slots are
            // skipped, and count is capped at the five slots.
            if (texts[i] != null) canvas.drawText(texts[i], xs[i] + chart.padding, ys[i] - chart.padding, chart.textPaint);
        }
    }
}
