/*
 * Lock button drawn over a graph. drawBox picks the closed or open lock icon from locked on every
 * draw, and the button starts with the open icon.
 */
package com.mideto;

import android.graphics.Canvas;

import com.mideto.hscope.R;

/** Lock toggle button over a graph: shows a closed or open lock as locked flips on each tap. */
public class ToggleButton2 extends TimeoutControl {
    public boolean locked;

    public ToggleButton2() {
        super(R.drawable.btn_lock_open_24);
    }

    public final void drawBox(Canvas canvas) {
        setIconResource(locked ? R.drawable.btn_lock_24 : R.drawable.btn_lock_open_24);
        draw(canvas);
    }
}
