/*
 * Custom vertical slider whose position is a fraction held between the config's startAlpha and
 * endAlpha. It draws a filled background, an outline and a thumb line at that fraction. Drags
 * report the new position to the config's GainListener, if one is set.
 */
package com.mideto;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public final class VerticalSlider extends View {

    public final Paint paint = MathUtils.makePaint(-7829368, Paint.Style.FILL_AND_STROKE, 10.0f, 255);
    public final SliderConfig config;
    /**
     * Set to 12 dp only in onSizeChanged; the outline and thin thumb stripe are padding/5 wide.
     */
    public float padding;
    public float position = 0.5f;
    public float thumbY;

    public VerticalSlider(SliderConfig config, Context context) {
        super(context);
        this.config = config;
        setClickable(true);
    }

    public final boolean setPosition(float value) {
        // An unchanged value returns false, so there is no redraw and no listener call.
        if (value == this.position) {
            return false;
        }

        float endAlpha = this.config.endAlpha;

        // Clamps to the config limits; for example, with endAlpha 0.9 a value of 1.2 becomes 0.9.
        if (value > endAlpha) {
            this.position = endAlpha;
        } else {
            float startAlpha = this.config.startAlpha;

            if (value < startAlpha) {
                this.position = startAlpha;
            } else {
                this.position = value;
            }
        }

        this.invalidate();

        return true;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        this.paint.setColor(this.config.yOffset);
        canvas.drawRect(
                0,
                0,
                getWidth(),
                getHeight(),
                paint);
        this.paint.setColor(this.config.yPosition);
        this.paint.setStrokeWidth(padding / 5.0f);
        this.paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(
                0,
                0,
                getWidth(),
                getHeight(),
                paint);
        this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.paint.setStrokeWidth(24.0f);
        float top = this.padding;
        float height = getHeight() - (padding * 2.0f);
        this.thumbY = Helpers.scaleFloat(1.0f, position, height, top);
        // The thumb is drawn twice, first as a 24-pixel bar in the yPosition colour, then as a
        // thin yOffset-coloured stripe on top of it.
        canvas.drawLine(this.padding, this.thumbY, getWidth() - this.padding, this.thumbY, this.paint);
        this.paint.setColor(this.config.yOffset);
        this.paint.setStrokeWidth(padding / 5.0f);
        canvas.drawLine(this.padding, this.thumbY, getWidth() - this.padding, this.thumbY, this.paint);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.padding = MathUtils.dpToPx(12.0f);
        this.requestLayout();
        this.invalidate();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        float y = event.getY(event.getActionIndex());
        int action = event.getActionMasked();
        // Only ACTION_MOVE (2) changes the position: y 25 on a 100-pixel view gives 0.75, so the
        // top is 1 and the bottom 0. Returning true keeps the gesture coming.
        if (action == 2) {
            if (this.setPosition(1.0f - (y / (float) this.getHeight()))) {
                GainListener listener = this.config.listener;
                if (listener != null) {
                    listener.onGainChanged(this.position);
                }
            }
        }

        return true;
    }
}
