/*
 * Graph overlay that shows a THD+N percentage taken from the BufferSwapper's sampleRate field,
 * with an X close button in the bottom-right corner. drawOverlay recomputes the text size and
 * position only when the view width changes. On every frame it colours the reading from hue 90
 * down toward 0 as the value grows and draws it filled, then outlined in black; a value of -1
 * shows a waiting message instead. Tapping the X corner stops the model and removes the overlay.
 */
package com.mideto;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.mideto.hscope.App;
import com.mideto.hscope.R;

public class ThdnLabel extends GraphLayer
{
    /**
     * Its sampleRate holds the ratio shown here, e.g. 0.01 is shown as 1.00%, or -1 while no
     * signal is present.
     */
    public final BufferSwapper model;
    public final Paint paint;
    /**
     * Width the layout was last computed for; the initial 0 forces layout on the first draw.
     */
    public int lastWidth;
    public String text;
    public int textX;
    public int textY;

    public ThdnLabel(BufferSwapper model) {
        this.model = model;

        lastWidth = 0;
        paint = MathUtils.makeTextPaint(Color.GRAY, 120, "orbitron.ttf");
        paint.setTextAlign(Paint.Align.CENTER);
        if (App.appContext.getResources().getBoolean(R.bool.isTablet)) {
            paint.setStrokeWidth(MathUtils.dpToPx(2f));
        } else {
            paint.setStrokeWidth(MathUtils.dpToPx(1f));
        }
    }

    @Override
    public final double getThreshold(int action) {
        if (action == 100) {
            return 6;
        }
        return Double.MAX_VALUE;
    }

    @Override
    public final boolean onTouchEvent(ScopeView chartState, MotionEvent event, SparseArray activeTouches) {
        // The hit area is a square about 1.2 text heights wide at the bottom-right padding corner,
        // where the X is drawn. The event is never consumed, so other layers still receive it.
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_POINTER_DOWN ) {
            if (event.getX() > chartState.rightPad - paint.getTextSize() * 1.2f &&
                    event.getY() > chartState.bottomPad - paint.getTextSize() * 1.2f) {
                model.running = false;
                chartState.removeOverlay(this);
            }
        }
        return false;
    }

    @Override
    public final void drawBackground(ScopeView state, Canvas canvas) {
    }

    @Override
    public final void drawForeground(ScopeView state, Canvas canvas) {
    }

    @Override
    public final void drawOverlay(ScopeView state, Canvas canvas) {
        if (lastWidth != state.widthScale) {
            lastWidth = (int) state.widthScale;

            // create bounding box for text to scale inside
            RectF r = new RectF(0, 0, 0, 0);
            r.right  = lastWidth * 0.7f;
            r.bottom = state.heightScale * 0.2f;
            MathUtils.fitTextInRect(paint, r, "THD+N 0.00%");

            // how wide are we?
            Rect bounds = new Rect();
            // The 12-character sample is measured to center the reading; because the text is drawn
            // left-aligned from textX, its left edge stays put as the digits change.
            paint.getTextBounds("THD+N  0.00%", 0, 12, bounds);
            textX = (int) (state.leftPad + (lastWidth - bounds.width()) / 2);
            textY = (int) (state.bottomPad - paint.getTextSize() * 0.2f);
        }
        // Hue falls linearly from 90 by 2.25 per percent and is clamped at 0 from 40% upward, e.g.
        // 20% gives 45.
        int color = (int) (90 - (model.sampleRate * 100.0 * 90.0) / 40.0);
        if (color < 0) {
            color = 0;
        }
        // The waiting message is centered on the view's centerX, unlike the reading.
        if (model.sampleRate == -1) {
            text = "Waiting  Signal";
            paint.setColor(Color.HSVToColor(new float[]{200, 90, 50}));
            paint.setTextAlign(Paint.Align.CENTER);
            // filled text with a black outline
            paint.setStyle(Paint.Style.FILL);
            canvas.drawText(text, (int) state.centerX, textY, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.BLACK);
            canvas.drawText(text, (int) state.centerX, textY, paint);
        } else {
            // One decimal from 10% upward and two below, e.g. 12.34% shows as 12.3 and 1.234% as
            // 1.23.
            if (model.sampleRate * 100.0 >= 10.0) {
                text = "THD+N  " + String.format ("%.1f", model.sampleRate * 100.0) + "%";
            } else {
                text = "THD+N  " + String.format("%.2f", model.sampleRate * 100.0) + "%";
            }
            paint.setColor(Color.HSVToColor(new float[]{color, 90, 50}));
            paint.setTextAlign(Paint.Align.LEFT);
            // filled text with a black outline
            paint.setStyle(Paint.Style.FILL);
            canvas.drawText(text, textX, textY, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.BLACK);
            canvas.drawText(text, textX, textY, paint);
        }

        // The X is drawn last so it sits on top of the reading, in translucent grey.
        paint.setColor(Color.argb(120, 120, 120, 120));
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText("X", state.rightPad - paint.getTextSize() * 0.2f,
                state.bottomPad - paint.getTextSize() * 0.2f, paint);
    }
}
