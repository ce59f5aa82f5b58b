/*
 * Links a ScaleGestureDetector's pinch callbacks to a TouchImageView. Begin sets the ZOOM state,
 * and each step passes the detector's factor and focus point to scaleImage. End resets the state
 * to NONE before any clamping animation.
 */
package com.mideto;

import android.view.ScaleGestureDetector;

import com.mideto.hscope.ui.touchview.TouchImageView;

public final class ZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public final TouchImageView view;

    public ZoomListener(TouchImageView view) {
        this.view = view;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        // getScaleFactor is the ratio since the previous handled scale event, not since the
        // gesture began.
        double origScale = detector.getScaleFactor();
        float focusX = detector.getFocusX();
        float focusY = detector.getFocusY();
        int i = TouchImageView.flags;
        view.scaleImage(origScale, focusX, focusY, true);
        // Returning true marks the event as handled, so the next factor is measured from this
        // point.
        return true;
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector detector) {
        view.state = TouchState.ZOOM;
        return true;
    }

    /**
     * After the pinch ends, a zoom above maxZoom is animated back down to it and a zoom below minZoom up to it,
     * both centred on the view. A zoom within range is left unchanged.
     */
    @Override
    public final void onScaleEnd(ScaleGestureDetector detector) {
        super.onScaleEnd(detector);
        TouchState eVar = TouchState.NONE;
        TouchImageView touchImageView = view;
        touchImageView.state = eVar;
        float currentZoom = touchImageView.currentZoom;
        float minZoom = touchImageView.minZoom;
        boolean mScaleSet = false;
        float targetZoom;
        // The limits themselves count as in range. With limits 1 and 3, a zoom of 3.4 animates to
        // 3, 0.8 animates to 1, and 3.0 stays as it is.
        if (!(currentZoom > touchImageView.maxZoom)) {
            if (currentZoom < minZoom) {
                targetZoom = minZoom;
                mScaleSet = true;
            } else {
                targetZoom = currentZoom;
                mScaleSet = false;
            }
        } else {
            targetZoom = touchImageView.maxZoom;
            mScaleSet = true;
        }
        if (mScaleSet) {
            touchImageView.postOnAnimation(new TouchZoomAnimator(touchImageView, targetZoom, touchImageView.viewWidth / 2, touchImageView.viewHeight / 2, true));
        }
    }
}
