/*
 * Draws a horizontal brightness bar for one hue with a round handle on it, and writes each new
 * slider value back into an owning color wheel as its brightness. The bar is built from narrow
 * strips across the canvas, each painted at a higher HSV value than the last. The handle is filled
 * with the hue at the current value. setHue stores the hue and resets the slider value to that
 * color's own brightness, so hue and value must be set through it rather than by assigning the
 * field.
 */
package com.mideto;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

public class ColorValueSlider extends SliderView {

    public final Paint hsvPaint = (Paint) CheckerboardShaderFactory.createPaintHolder().target;
    public final Paint ringPaint;
    public final Paint markerPaint = (Paint) CheckerboardShaderFactory.createPaintHolder().target;
    public int hue;
    public ColorWheelView owner;

    public ColorValueSlider(Context ctx) {
        super(ctx);
        ApiCallback2 paintHolder = CheckerboardShaderFactory.createPaintHolder();
        Paint paint = (Paint) paintHolder.target;
        // White (-1) with a CLEAR transfer mode set through the factory holder, so the ring erases
        // the pixels under it instead of painting white over them.
        paint.setColor(-1);
        paintHolder.clearXfermode();
        ringPaint = paint;
    }

    public ColorValueSlider(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        ApiCallback2 paintHolder = CheckerboardShaderFactory.createPaintHolder();
        Paint paint = (Paint) paintHolder.target;
        paint.setColor(-1);
        paintHolder.clearXfermode();
        ringPaint = paint;
    }

    public ColorValueSlider(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        ApiCallback2 paintHolder = CheckerboardShaderFactory.createPaintHolder();
        Paint paint = (Paint) paintHolder.target;
        paint.setColor(-1);
        paintHolder.clearXfermode();
        ringPaint = paint;
    }

    @Override
    public final void drawBar(Canvas canvas) {
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        float[] hsv = new float[3];
        Color.colorToHSV(hue, hsv);

        // Strips are at least 2 px wide and otherwise w/256 wide. For example, w=1024 gives step 4
        // and about 256 strips, while w=300 gives 300/256=1, raised to 2.
        int step = Math.max(2, w / 256);
        int x = 0;
        while (x <= w) {
            // Brightness rises linearly with x, from 0 at the left edge to 1 at x=w-1. For
            // example, with w=101 the strip at x=50 gets value 0.5.
            hsv[2] = (float) x / (float) (w - 1);
            hsvPaint.setColor(Color.HSVToColor(hsv));
            canvas.drawRect((float) x, 0.0F, (float) (x + step), (float) h, hsvPaint);
            x += step;
        }
    }

    @Override
    public final void drawHandle(Canvas canvas, float cx, float cy) {
        int color = this.hue;
        float currentValue = this.value;
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = currentValue;
        markerPaint.setColor(Color.HSVToColor(hsv));
        // The outer ring appears only while the handle is being dragged. The inner marker, at 75%
        // of the radius, is always drawn.
        if (dragging) {
            canvas.drawCircle(cx, cy, handleRadius, ringPaint);
        }
        canvas.drawCircle(cx, cy, handleRadius * 0.75F, markerPaint);
    }

    @Override
    public final void onValueChanged(float v) {
        ColorWheelView ownerView = owner;
        if (ownerView != null) {
            // The old color is captured before brightness changes, so notifyColorChange receives
            // both the old and the new color.
            int oldColor = ownerView.getSelectedColor();
            ownerView.brightness = v;
            // Without a color model, only brightness is stored, and no color is recomputed,
            // reported or redrawn.
            if (ownerView.colorModel != null) {
                // Alpha is held as a 0..1 fraction and scaled to 0..255; for example, alphaValue
                // 0.5 rounds to 128.
                ownerView.selectedColor = Color.HSVToColor(Math.round(ownerView.alphaValue * 255.0F), ownerView.colorModel.withValue(v));
                if (ownerView.colorListener != null) {
                    ownerView.colorListener.onColorChanged(ownerView.selectedColor);
                }
                ownerView.notifyColorChange(oldColor, ownerView.selectedColor);
                ownerView.updateSliders();
                ownerView.invalidate();
            }
        }
    }

    public final void setHue(int h) {
        this.hue = h;
        float[] hsv = new float[3];
        Color.colorToHSV(h, hsv);
        this.value = hsv[2];
        // Before the track bitmap exists, only the fields change; dimensions and redraw wait until
        // it is created.
        if (trackBitmap != null) {
            updateDimensions();
            invalidate();
        }
    }
}
