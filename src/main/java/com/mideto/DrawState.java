/*
 * Mutable drawing state for one on-screen control. It holds a paint, five rectangles, a reusable
 * path, press and selection values, and four flash countdowns. flash() stamps the current time and
 * sets one countdown to 100.
 */
package com.mideto;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class DrawState {
    public Paint paint;
    public final RectF boundsOuter;
    public final RectF boundsInner;
    public final RectF clipRect;
    public final RectF labelRect;
    public final RectF touchRect;

    public long startTime;
    public final int[] flashTimers;
    public long lastFlashTime;

    public boolean pressed = false;
    public int selectedIndex;

    public final Path path = new Path();

    public DrawState(Paint paint) {
        this.paint = paint;
        boundsOuter = new RectF();
        flashTimers = new int[4];
        boundsInner = new RectF();
        clipRect = new RectF();
        labelRect = new RectF();
        touchRect = new RectF();
    }

    /**
     * With no paint given, the paint is chosen from Config's whiteBackground setting, so this
     * constructor needs Config.getInstance() to be usable.
     */
    public DrawState() {
        boundsOuter = new RectF();
        flashTimers = new int[4];
        boundsInner = new RectF();
        clipRect = new RectF();
        labelRect = new RectF();
        touchRect = new RectF();
        initPaint();
    }

    /**
     * Uses a gray fill on a white background and a white fill otherwise, both passed with width 1
     * and alpha 255. Calling it again after the setting changes replaces the paint.
     */
    public final void initPaint() {
        if(Config.getInstance().whiteBackground) {
            paint = MathUtils.makePaint(Color.GRAY, Paint.Style.FILL, 1, 255);
        } else {
            paint = MathUtils.makePaint(Color.WHITE, Paint.Style.FILL, 1, 255);
        }
    }


    /**
     * index must be 0 to 3, the size of flashTimers; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public final void flash(int index) {
        lastFlashTime = System.currentTimeMillis();
        flashTimers[index] = 100;
    }
}
