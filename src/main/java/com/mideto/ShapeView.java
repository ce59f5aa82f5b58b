/*
 * Draws a rectangular on-screen control that shows text or an icon over an optional fill and
 * stroke, and hit-tests touches against it. setBounds stores the rectangle, centers textX and,
 * through updateTextLayout, sizes the text and computes the baseline textY; it also moves the
 * icon. draw uses these cached positions and dims text, stroke and icon to alpha 100 when
 * disabled. Layout is recomputed only in setBounds, setText and setTextPaint, so changes made
 * directly to fields are not reflected until one of these runs.
 */
package com.mideto;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

import com.mideto.hscope.MainActivity;

public class ShapeView {
    /**
     * Color matrix that maps each of red, green and blue to 255 minus itself and keeps alpha; for
     * example, red 200 becomes red 55.
     */
    public static final float[] INVERT_MATRIX = new float[]{
            -1.0f, 0, 0, 0, 255,
            0, -1.0f, 0, 0, 255,
            0, 0, -1.0f, 0, 255,
            0, 0, 0, 1.0f, 0};
    public boolean visible;
    public boolean enabled;
    public Paint fillPaint = null;
    public Paint strokePaint;
    public float cornerRadius = 0;
    public RectF bounds = new RectF();
    public Paint textPaint;
    public String text;
    public Drawable icon = null;
    /**
     * When true, updateTextLayout resizes textPaint to fit the bounds.
     */
    public boolean autoSize;
    /**
     * Height in pixels of the text's measured bounds, used to center it vertically.
     */
    public float textHeight;
    public float textX, textY;

    public ShapeView(String text) {
        visible = true;
        enabled = true;
        autoSize = false;

        textPaint = MathUtils.makePaint(Color.GRAY, Paint.Style.FILL, 1, 0xff);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(MathUtils.dpToPx(12));

        strokePaint = MathUtils.makePaint(Color.GRAY, Paint.Style.STROKE, 1, 0xff);

        setText(text);
    }

    /**
     * No text paint is created here, so text layout is skipped until setTextPaint is called.
     */
    public ShapeView(int resId) {
        setIconResource(resId);
        visible = true;
        enabled = true;
    }

    public ShapeView(String Text, Paint Text_paint, Paint Stroke_paint) {
        strokePaint = Stroke_paint;

        // setText runs before setTextPaint, so only the second layout pass uses the given paint.
        setText(Text);
        setTextPaint(Text_paint);
        visible = true;
        enabled = true;
    }

    /**
     * The text and stroke paints are shared with btn, not copied, so alpha changes made while
     * drawing one affect the other. Fill, icon, corner radius and autoSize are not taken over.
     */
    public ShapeView(ShapeView btn) {
        text = btn.text;
        strokePaint = btn.strokePaint;

        setTextPaint(btn.textPaint);
        setBounds(btn.bounds);
        visible = true;
        enabled = true;
    }

    public final void updateTextLayout() {
        // There is nothing to lay out without text or a paint, and empty text also returns.
        if (text == null || textPaint == null || text.isEmpty())
            return;

        // Auto-size first fits the width to 80% of the bounds, then caps the height at 60%.
        // Example: for bounds of 100 by 20, the text is fitted to 80 wide, and if it then measures
        // over 12 high it is shrunk to 12.
        if (autoSize)
            MathUtils.setTextSizeToWidth(textPaint, bounds.width() * 0.8f, text);

        Rect r = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), r);
        textHeight = r.height();

        if (autoSize && textHeight > bounds.height() * 0.6f) {
            MathUtils.setTextSizeToHeight(textPaint, bounds.height() * 0.6f, text);
            textPaint.getTextBounds(text, 0, text.length(), r);
            textHeight = r.height();
        }

        // Placing the baseline half the text height below the center keeps the measured glyph box
        // vertically centered.
        textY = bounds.centerY() + (textHeight / 2);
    }

    public void draw(Canvas canvas) {
        if (!visible)
            return;

        // Text and icon are drawn independently, so a view with both draws its box twice.
        if (text != null) {
            if (enabled) {
                if (textPaint != null)
                    textPaint.setAlpha(0xff);
                if (strokePaint != null)
                    strokePaint.setAlpha(0xff);
            } else {
                if (textPaint != null)
                    textPaint.setAlpha(100);
                if (strokePaint != null)
                    strokePaint.setAlpha(100);
            }

            if (fillPaint != null) {
                fillPaint.setStyle(Paint.Style.FILL);
                drawBox(canvas, fillPaint, bounds);
            }

            if (strokePaint != null) {
                strokePaint.setStyle(Paint.Style.STROKE);
                drawBox(canvas, strokePaint, bounds);
            }

            textPaint.setStyle(Paint.Style.FILL);
            canvas.drawText(text, textX, textY, textPaint);
            // Alphas are put back to 255 after drawing so the dimming does not stay in the paint
            // objects.
            textPaint.setAlpha(0xff);

            if (strokePaint != null)
                strokePaint.setAlpha(0xff);
        }

        if (icon != null) {
            if (fillPaint != null) {
                fillPaint.setStyle(Paint.Style.FILL);
                drawBox(canvas, fillPaint, bounds);
            }

            if (strokePaint != null) {
                strokePaint.setStyle(Paint.Style.STROKE);
                drawBox(canvas, strokePaint, bounds);
            }

            if (enabled)
                icon.setAlpha(0xff);
            else
                icon.setAlpha(100);

            icon.draw(canvas);
        }
    }

    public final void drawBox(Canvas canvas, Paint paint, RectF bounds) {
        // A zero radius draws square corners; any other value rounds all four corners by that
        // radius.
        if (cornerRadius == 0)
            canvas.drawRect(bounds, paint);
        else
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
    }

    public boolean contains(float mX, float mY) {
        // Hidden or disabled views never report a hit.
        if (visible && enabled)
            return bounds.contains(mX, mY);
        else
            return false;
    }

    public boolean contains(int mX, int mY) {
        if (visible && enabled)
            return bounds.contains(mX, mY);
        else
            return false;
    }

    public final void setFillColor(int color) {
        // Transparent removes the paint so draw skips the fill; other colors keep their own alpha.
        if (color == Color.TRANSPARENT)
            fillPaint = null;
        else
            fillPaint = MathUtils.makePaint(color, Paint.Style.FILL, 1, Color.alpha(color));
    }

    public final void setStrokeColor(int color) {
        if (color == Color.TRANSPARENT)
            strokePaint = null;
        else
            strokePaint = MathUtils.makePaint(color, Paint.Style.STROKE, 1, Color.alpha(color));
    }

    public final void setIconResource(int drawableId) {
        // Switches to icon mode: the text is cleared and the stroke removed, so draw shows only
        // the icon over any fill.
        text = null;
        Context context = MainActivity.getInstance();
        setIcon(AppCompatResources.getDrawable(context, drawableId));
        strokePaint = null;
    }

    public final void setIcon(Drawable drawable) {
        if (bounds == null)
            bounds = new RectF();

        icon = drawable;
        // Icon bounds are the current bounds truncated to whole pixels; setBounds updates them
        // later.
        icon.setBounds((int) bounds.left, (int) bounds.top,
                (int) bounds.right, (int) bounds.bottom);
    }

    public void setGrayscale(boolean enable) {
        // Nothing happens without an icon. true applies INVERT_MATRIX and false clears any filter.
        if (icon == null)
            return;

        if (enable) {
            icon.setColorFilter(new ColorMatrixColorFilter(INVERT_MATRIX));
        } else {
            icon.setColorFilter(null);
        }
    }

    public final void setPaints(Paint text, Paint fill, Paint stroke) {
        setTextPaint(text);
        fillPaint = fill;
        strokePaint = stroke;
    }

    public void setBounds(float left, float top, float right, float bottom) {
        bounds.set(left, top, right, bottom);
        // textX is the horizontal center, matching the center alignment the first constructor
        // gives textPaint.
        textX = bounds.left + (bounds.width() / 2);
        updateTextLayout();
        if (icon != null)
            icon.setBounds((int) left, (int) top, (int) right, (int) bottom);
    }

    public final void setBounds(int left, int top, int right, int bottom) {
        setBounds((float) left, (float) top, (float) right, (float) bottom);
    }

    public final void setBounds(RectF other) {
        setBounds(other.left, other.top, other.right, other.bottom);
    }

    public final void setText(String value) {
        text = value;
        updateTextLayout();
    }

    public final void setTextPaint(Paint paint) {
        textPaint = paint;
        updateTextLayout();
    }
}
