/*
 * Holds state for drawing the roll-mode line on a GridScaleView: a reusable Rect, the line
 * drawable loaded once through the main activity, an index, an offset and a dirty flag that starts
 * false.
 */
package com.mideto;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

import com.mideto.hscope.R;

public final class RollModeOverlay {
    public final Rect bounds;
    public final GridScaleView owner;
    public final Drawable rollLineDrawable;
    public int index;
    public double offset;
    /**
     * volatile, so a change made on one thread is seen by a thread that reads it next.
     */
    public volatile boolean dirty;

    public RollModeOverlay(GridScaleView owner) {
        this.owner = owner;
        this.dirty = false;
        this.bounds = new Rect();
        this.rollLineDrawable = AppCompatResources.getDrawable(
                com.mideto.hscope.MainActivity.getInstance(), R.drawable.roll_mode_line3);
    }
}
