/*
 * Colour picker whose selection is an HsvColor dot from a SampleHolder renderer, combined with
 * separate brightness and alpha values. onDraw fills a TraceBounds from the view size and slider
 * values, lets the renderer draw into a cached square bitmap, and rings the selected dot. Touches
 * and setColor choose a dot. applySelection turns it into selectedColor and notifies
 * colorListener, then each changeListener. The sliders are attached from outside and kept current
 * through updateSliders.
 */
package com.mideto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mideto.hscope.ui.ChannelColorPicker;

import java.util.ArrayList;

/** Colour wheel: a renderer draws HSV dots, a tap picks the nearest dot; brightness and alpha come from the sliders. */
public class ColorWheelView extends View {
    public SampleHolder wheel;
    public int strokeWidth = 8;
    public final ArrayList<ChannelColorPicker.OnColorChangedListener> changeListeners = new ArrayList<>();
    public ChannelColorPicker.OnColorChangedListener colorListener;
    public Integer[] slotValues;
    public int selectedIndex;
    public boolean enabled = true;
    public ColorValueSlider sliderA;
    public AlphaSlider sliderB;
    public float brightness = 1f, alphaValue = 1f;
    public int selectedColor = Color.WHITE;
    public HsvColor colorModel;
    public Bitmap wheelBitmap;
    public Canvas wheelCanvas;
    public final TraceBounds options = new TraceBounds();
    public final Paint selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorWheelView(Context context) {
        super(context);
    }

    public ColorWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setColor(int color, boolean updateViews) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Alpha and brightness come from the colour itself, while the dot needs only hue and
        // saturation. E.g. 0x80FF0000 gives alpha ≈ 0.502 and brightness 1.
        alphaValue = Color.alpha(color) / 255f;
        brightness = hsv[2];
        selectedColor = color;
        // Without a renderer this is a free dot at the view centre, not one on the wheel.
        colorModel = nearest(hsv);
        if (updateViews) updateSliders();
        invalidate();
    }

    /** The wheel dot closest in hue and saturation, or a free one when the wheel is not drawn yet. */
    HsvColor nearest(float[] hsv) {
        HsvColor best = null;
        double bestDist = Double.MAX_VALUE;
        // Hue and saturation act as polar coordinates, so distance is measured in the plane. Hues
        // of 359° and 1° at equal saturation come out close, not 358° apart.
        double a = Math.toRadians(hsv[0]);
        for (Object o : wheel == null ? new ArrayList<>() : wheel.items) {
            HsvColor c = (HsvColor) o;
            double b = Math.toRadians(c.hsv[0]);
            double dx = hsv[1] * Math.cos(a) - c.hsv[1] * Math.cos(b), dy = hsv[1] * Math.sin(a) - c.hsv[1] * Math.sin(b);
            double d = dx * dx + dy * dy;
            if (d < bestDist) {
                bestDist = d;
                best = c;
            }
        }
        return best != null ? best : new HsvColor(getWidth() / 2f, getHeight() / 2f, hsv);
    }

    public void notifyColorChange(int oldColor, int newColor) {
        // Unchanged colours reach no changeListener. colorListener is called before this check, so
        // it still hears them.
        if (oldColor == newColor) return;
        for (ChannelColorPicker.OnColorChangedListener l : changeListeners) l.onColorChanged(newColor);
    }

    public void updateSliders() {
        if (sliderA != null) sliderA.setHue(selectedColor);
        if (sliderB != null) sliderB.setColor(selectedColor);
    }

    public void updatePreview() {
        updateSliders();
    }

    /** Recomputes the selected colour from the current dot, brightness and alpha, and tells the listeners. */
    public void applySelection() {
        // With no dot chosen yet, there is nothing to combine, so the call does nothing.
        if (colorModel == null) return;
        int old = selectedColor;
        // withValue supplies the dot's hue and saturation with brightness as V. Alpha 0.5 gives
        // Math.round(127.5) = 128.
        selectedColor = Color.HSVToColor(Math.round(alphaValue * 255f), colorModel.withValue(brightness));
        if (colorListener != null) colorListener.onColorChanged(selectedColor);
        notifyColorChange(old, selectedColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = Math.min(getWidth(), getHeight());
        if (wheel == null || size <= 0) return;
        // The bitmap is reused between draws and rebuilt only when the square size changes. It is
        // erased each time because the renderer draws over it.
        if (wheelBitmap == null || wheelBitmap.getWidth() != size) {
            wheelBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            wheelCanvas = new Canvas(wheelBitmap);
        }
        wheelBitmap.eraseColor(Color.TRANSPARENT);
        // density is at least 2, so the division by density - 1 below never divides by zero.
        int density = Math.max(2, strokeWidth);
        float half = size / 2f;
        float stroke = 2f * 1.025f;
        // E.g. size 400 and density 8 give half 200, stroke 2.05, maxRadius 200 - 2.05 - 25 =
        // 172.95, and dot radius top = 172.95 / 7 / 2 ≈ 12.35.
        float maxRadius = half - stroke - half / density;
        // These TraceBounds fields carry the drawing parameters, which reach the renderer through
        // wheel.model before update.
        options.canvas = wheelCanvas;
        options.channel = density;
        options.left = maxRadius;
        options.top = maxRadius / (density - 1) / 2;
        options.right = stroke;
        options.bottom = alphaValue;
        options.zoom = brightness;
        wheel.model = options;
        wheel.update();
        canvas.drawBitmap(wheelBitmap, 0, 0, null);
        if (colorModel != null) {
            selectPaint.setStyle(Paint.Style.STROKE);
            selectPaint.setStrokeWidth(stroke * 2);
            selectPaint.setColor(brightness > 0.5f ? Color.BLACK : Color.WHITE);
            // The ring uses options.top, the same dot radius given to the renderer. It is black on
            // bright colours and white on dark ones.
            canvas.drawCircle(colorModel.low, colorModel.high, options.top, selectPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled || wheel == null) return false;
        int action = event.getAction();
        // Down, move and up all pick, so a drag follows the finger; the dot nearest on screen
        // wins.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            HsvColor best = null;
            float bestDist = Float.MAX_VALUE;
            for (Object o : wheel.items) {
                HsvColor c = (HsvColor) o;
                float dx = c.low - event.getX(), dy = c.high - event.getY(), d = dx * dx + dy * dy;
                if (d < bestDist) {
                    bestDist = d;
                    best = c;
                }
            }
            if (best != null) {
                colorModel = best;
                applySelection();
                // Runs after applySelection so the sliders get the new selectedColor.
                updateSliders();
            }
            // Returning true even when no dot was found keeps the rest of the gesture with this
            // view.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
