/*
 * Abstract slider whose subclasses paint the bar and handle and receive the value, a fraction from
 * 0 to 1. A size change reloads the handle and bar dimensions, rebuilds the track bitmap and an
 * off-screen buffer, and has the subclass paint the bar once. Each draw then composites the track
 * and handle into the buffer and copies it to the screen. Vertical mode comes from attribute index
 * 0 and is handled by rotating the canvas, so the rest of the code works in horizontal
 * coordinates.
 */
package com.mideto;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mideto.hscope.R;

public abstract class SliderView extends View {

    public abstract void drawHandle(Canvas canvas, float x, float y);
    public abstract void drawBar(Canvas canvas);
    public abstract void onValueChanged(float value);

    public int padding;
    public int handleRadius = 20;
    public int barHeight = 5;
    public Bitmap trackBitmap;
    public Canvas trackCanvas;
    public Bitmap buffer;
    public Canvas bufferCanvas;
    public float value = 1.0f;
    public boolean dragging = false;
    public boolean interactive = true;

    public boolean vertical = false;

    /**
     * Width and height are swapped in vertical mode so the track runs along the long side. The
     * track is narrower than the view by padding on each side and at least 1 pixel wide. The
     * buffer is reallocated, and the old one recycled, only when its size differs.
     */
    public void rebuildBuffers() {
        int w = vertical ? getHeight() : getWidth();
        int h = vertical ? getWidth() : getHeight();

        trackBitmap = Bitmap.createBitmap(Math.max(w - padding*2, 1), barHeight, Bitmap.Config.ARGB_8888);
        trackCanvas = new Canvas(trackBitmap);

        if (buffer == null || buffer.getWidth() != w || buffer.getHeight() != h) {
            if (buffer != null) buffer.recycle();
            buffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bufferCanvas = new Canvas(buffer);
        }
    }

    public SliderView(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public SliderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    public final void readAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, AttributeIds.singleAttrs, 0, 0);
        try {
            // Keeps the current value (false) when the attribute is absent; the finally block
            // recycles the TypedArray even if reading fails.
            vertical = array.getBoolean(0, vertical);
        } finally {
            array.recycle();
        }
    }

    public final void updateDimensions() {
        handleRadius = getResources().getDimensionPixelSize(R.dimen.default_slider_handler_radius);
        barHeight = getResources().getDimensionPixelSize(R.dimen.default_slider_bar_height);
        // Setting the padding equal to the handle radius makes the track span the handle's travel,
        // so the touch mapping and the handle position agree.
        padding = handleRadius;
        // Buffers are rebuilt on every call, so size changes resize the track and buffer.
        rebuildBuffers();
        drawBar(trackCanvas);
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = vertical ? getHeight() : getWidth();
        int h = vertical ? getWidth() : getHeight();

        if (vertical) {
            // Rotating by -90° and shifting left by the height maps the horizontal drawing into
            // the view's vertical bounds.
            canvas.rotate(-90);
            canvas.translate(-getHeight(), 0);
        }

        if (trackBitmap == null || bufferCanvas == null) return;

        bufferCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        bufferCanvas.drawBitmap(trackBitmap, padding, (h - trackBitmap.getHeight()) / 2, null);
        // The handle centre moves across w minus two radii: with w 200 and radius 20, a value of
        // 0.5 puts it at 20 + 0.5 × 160 = 100.
        float handleX = handleRadius + value * (w - handleRadius * 2);
        float handleY = h / 2f;
        drawHandle(bufferCanvas, handleX, handleY);

        canvas.drawBitmap(buffer, 0, 0, null);
    }

    @Override
    public final void onMeasure(int wms, int hms) {
        super.onMeasure(wms, hms);

        int w = 0, h = 0;

        // Every mode takes the spec's size as it is, so the slider fills whatever space it is
        // offered.
        switch (MeasureSpec.getMode(wms)) {
            case MeasureSpec.EXACTLY: w = MeasureSpec.getSize(wms); break;
            case MeasureSpec.AT_MOST: w = MeasureSpec.getSize(wms); break;
            case MeasureSpec.UNSPECIFIED: w = MeasureSpec.getSize(wms); break;
        }
        switch (MeasureSpec.getMode(hms)) {
            case MeasureSpec.EXACTLY: h = MeasureSpec.getSize(hms); break;
            case MeasureSpec.AT_MOST: h = MeasureSpec.getSize(hms); break;
            case MeasureSpec.UNSPECIFIED: h = MeasureSpec.getSize(hms); break;
        }
        setMeasuredDimension(w, h);
    }

    @Override
    public final void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        updateDimensions();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent e) {
        if (!interactive) return false;
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (trackBitmap != null) {
                    if (vertical) {
                        // The value is the position along the track divided by the track width;
                        // vertical mode inverts it so the top reads 1. Example: x 60, padding 20
                        // and a track of 160 give 0.25. The result is then clamped to 0..1.
                        value = 1.0f - ((float) e.getY() - padding) / (float) trackBitmap.getWidth();
                    } else {
                        value = ((float) e.getX() - padding) / (float) trackBitmap.getWidth();
                    }

                    value = Math.max(0, Math.min(value, 1.0f));
                    onValueChanged(value);
                    invalidate();
                }
                break;
            // Release reports the last value again without recomputing it.
            case MotionEvent.ACTION_UP:
                onValueChanged(value);
                invalidate();
                break;
        }
        // Returning true claims the gesture, so move and up events keep arriving.
        return true;
    }
}
