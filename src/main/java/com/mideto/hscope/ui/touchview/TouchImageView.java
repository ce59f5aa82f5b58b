/*
 * Displays a drawable through a Matrix that holds pan and zoom. Pinches reach scaleImage through
 * ZoomListener, flings start a FlingAnimation posted on the animation loop, and fixTranslation
 * pulls the image back inside the view after every change. The size helpers and point conversions
 * assume that the matrix scale equals currentZoom, which holds because scaleImage applies each
 * zoom change to both.
 */
package com.mideto.hscope.ui.touchview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.mideto.FlingAnimation;
import com.mideto.TouchImageListener;
import com.mideto.TouchState;
import com.mideto.ZoomListener;

/** Image view with pinch zoom, pan and fling. */
public class TouchImageView extends ImageView {
    public static int flags;
    public TouchState state = TouchState.NONE;
    public final Matrix matrix = new Matrix();
    public final float[] matrixValues = new float[9];
    public int viewWidth, viewHeight;
    /**
     * scaleImage clamps currentZoom to minZoom..maxZoom, or to 0.75× the minimum through 1.25× the
     * maximum while stretching.
     */
    public float currentZoom = 1f, minZoom = 1f, maxZoom = 3f;
    public boolean zoomEnabled = true;
    public FlingAnimation fling;
    /**
     * The caller's touch listener is stored here because the view's real listener is always a
     * TouchImageListener.
     */
    public View.OnTouchListener touchListener;
    public final ScaleGestureDetector scaleDetector;
    public final GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ZoomListener(this));
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(android.view.MotionEvent e1, android.view.MotionEvent e2, float vx, float vy) {
                // Resets the view's state through the old fling before a new fling replaces it.
                if (fling != null) fling.view.state = TouchState.NONE;
                fling = new FlingAnimation(TouchImageView.this, (int) vx, (int) vy);
                postOnAnimation(fling);
                return true;
            }
        });
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
        // Calls super directly, since this class's own setOnTouchListener only stores the
        // listener.
        super.setOnTouchListener(new TouchImageListener(this));
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener l) {
        touchListener = l;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // The new size changes the clamping bounds, so translation is corrected and the matrix is
        // applied again.
        fixTranslation();
        setImageMatrix(matrix);
    }

    public float getImageWidth() {
        Drawable d = getDrawable();
        return d == null ? 0 : d.getIntrinsicWidth() * currentZoom;
    }

    public float getImageHeight() {
        Drawable d = getDrawable();
        return d == null ? 0 : d.getIntrinsicHeight() * currentZoom;
    }

    /** Scales by delta about (focusX, focusY); without stretch the zoom stays within min..max. */
    public void scaleImage(double delta, float focusX, float focusY, boolean stretch) {
        float lo = stretch ? minZoom * 0.75f : minZoom, hi = stretch ? maxZoom * 1.25f : maxZoom;
        float from = currentZoom;
        // For example, with min 1, max 3, currentZoom 2 and delta 2, the result clamps to 3 and
        // the matrix scales by 3/2.
        currentZoom = (float) Math.max(lo, Math.min(hi, currentZoom * delta));
        float f = currentZoom / from;
        matrix.postScale(f, f, focusX, focusY);
        fixTranslation();
    }

    /** Keeps the image inside the view, or centred where it is smaller than the view. */
    public void fixTranslation() {
        matrix.getValues(matrixValues);
        float dx = fix(matrixValues[Matrix.MTRANS_X], viewWidth, getImageWidth());
        float dy = fix(matrixValues[Matrix.MTRANS_Y], viewHeight, getImageHeight());
        // Translates only when a correction is needed.
        if (dx != 0 || dy != 0) matrix.postTranslate(dx, dy);
    }

    public void clampTranslation() {
        fixTranslation();
    }

    static float fix(float trans, float view, float content) {
        // Centres the content when it fits: view 1000, content 600 and trans 50 give 150, which
        // moves the left edge to 200.
        if (content <= view) return (view - content) / 2f - trans;
        if (trans > 0) return -trans;
        // Otherwise the edges are kept outside the view. With view 1000 and content 1500, trans
        // 100 gives -100 and trans -600 gives +100.
        if (trans < view - content) return view - content - trans;
        return 0;
    }

    /** View coordinates to image (drawable) coordinates, optionally clipped to the image. */
    public PointF touchToImagePoint(float x, float y, boolean clip) {
        matrix.getValues(matrixValues);
        Drawable d = getDrawable();
        float w = d == null ? 0 : d.getIntrinsicWidth(), h = d == null ? 0 : d.getIntrinsicHeight();
        // Undoes the translation, then the zoom. The 1e-6 floor avoids division by zero when there
        // is no drawable.
        float px = (x - matrixValues[Matrix.MTRANS_X]) * w / Math.max(getImageWidth(), 1e-6f);
        float py = (y - matrixValues[Matrix.MTRANS_Y]) * h / Math.max(getImageHeight(), 1e-6f);
        if (clip) {
            px = Math.min(Math.max(px, 0), w);
            py = Math.min(Math.max(py, 0), h);
        }
        return new PointF(px, py);
    }

    public PointF imageToTouchPoint(float x, float y) {
        matrix.getValues(matrixValues);
        Drawable d = getDrawable();
        // Dimensions are floored at 1 to avoid division by zero.
        float w = d == null ? 1 : Math.max(d.getIntrinsicWidth(), 1), h = d == null ? 1 : Math.max(d.getIntrinsicHeight(), 1);
        return new PointF(matrixValues[Matrix.MTRANS_X] + getImageWidth() * x / w,
                matrixValues[Matrix.MTRANS_Y] + getImageHeight() * y / h);
    }
}
