/*
 * Alpha slider for a ColorWheelView. setColor moves the handle to the colour's alpha. drawBar
 * paints a checkerboard under a gradient that runs from the same RGB at alpha 0 to fully opaque.
 * onValueChanged writes the handle position back as picker.alphaValue and recomputes the picker's
 * selection. The picker link is set from outside; without it, value changes go nowhere.
 */
package com.mideto;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

/** Slider for the alpha of the picked colour, drawn as a transparent-to-opaque bar over a checkerboard. */
public class AlphaSlider extends SliderView {
    public ColorWheelView picker;
    public int color = Color.WHITE;
    public final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint checkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AlphaSlider(Context context) {
        super(context);
    }

    public AlphaSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        this.color = color;
        // Alpha maps onto 0..1, e.g. 0x80 gives 128/255 ≈ 0.502.
        value = Color.alpha(color) / 255f;
        // A redraw happens only once trackBitmap exists; before that, only value is stored.
        if (trackBitmap != null) {
            updateDimensions();
            invalidate();
        }
    }

    @Override
    public void drawBar(Canvas canvas) {
        int w = canvas.getWidth(), h = canvas.getHeight();
        checkerPaint.setShader(CheckerboardShaderFactory.createCheckerboardShader(h / 2));
        canvas.drawRect(0, 0, w, h, checkerPaint);
        // Full alpha is forced first, so the gradient ends run from alpha 0 to alpha 255 whatever
        // the colour's own alpha is.
        int opaque = color | 0xFF000000;
        barPaint.setShader(new LinearGradient(0, 0, w, 0, opaque & 0x00FFFFFF, opaque, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, w, h, barPaint);
    }

    @Override
    public void drawHandle(Canvas canvas, float x, float y) {
        // The handle uses the slider's current alpha, so it matches the bar beneath it.
        handlePaint.setColor(Color.argb(Math.round(value * 255), Color.red(color), Color.green(color), Color.blue(color)));
        canvas.drawCircle(x, y, handleRadius * 0.75f, handlePaint);
    }

    @Override
    public void onValueChanged(float v) {
        if (picker != null) {
            picker.alphaValue = v;
            picker.applySelection();
        }
    }
}
