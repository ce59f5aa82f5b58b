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
        double origScale = detector.getScaleFactor();
        float focusX = detector.getFocusX();
        // TouchImageView.K is read into i, and i is never used.
        float focusY = detector.getFocusY();
        int i = TouchImageView.K;
        view.l(origScale, focusX, focusY, true);
        return true;
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector detector) {
        view.l = TouchState.ZOOM;
        return true;
    }

    /**
     * After the pinch ends, a zoom above p is animated back down to p and a zoom below n up to n,
     * both centred on the view. A zoom within range is left unchanged.
     */
    @Override
    public final void onScaleEnd(ScaleGestureDetector detector) {
        super.onScaleEnd(detector);
        TouchState eVar = TouchState.NONE;
        TouchImageView touchImageView = view;
        touchImageView.l = eVar;
        float currentZoom = touchImageView.d;
        float minZoom = touchImageView.n;
        boolean mScaleSet = false;
        float targetZoom;
        if (!(currentZoom > touchImageView.p)) {
            if (currentZoom < minZoom) {
                targetZoom = minZoom;
                mScaleSet = true;
            } else {
                targetZoom = currentZoom;
                mScaleSet = false;
            }
        } else {
            targetZoom = touchImageView.p;
            mScaleSet = true;
        }
        if (mScaleSet) {
            // The anchor point is z/2, A/2.
            touchImageView.postOnAnimation(new TouchZoomAnimator(touchImageView, targetZoom, touchImageView.z / 2, touchImageView.A / 2, true));
        }
    }
}
