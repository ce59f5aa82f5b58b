/*
 * Animates a TouchImageView's zoom from its current level to endZoom over 500 ms with
 * accelerate-decelerate easing, while moving the image point under the starting touch toward the
 * view centre. The constructor switches the view to ANIMATE_ZOOM and fixes the start values, so
 * timing begins at construction. Each run call applies one frame and reposts itself until the
 * eased ratio reaches 1, then sets the state to NONE.
 */
package com.mideto;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.mideto.hscope.ui.touchview.TouchImageView;

public final class TouchZoomAnimator implements Runnable {
    public final TouchImageView imageView;
    public final AccelerateDecelerateInterpolator interpolator;
    public final PointF endFocus;
    public final float endZoom;
    public final float focusX;
    public final float focusY;
    public final PointF startFocus;
    public final float startZoom;
    public final long startTime;
    public final boolean stretchImage;

    public TouchZoomAnimator(TouchImageView imageView, float endZoom, float sx, float sy, boolean stretchImage) {
        this.imageView = imageView;
        this.interpolator = new AccelerateDecelerateInterpolator();
        imageView.state = TouchState.ANIMATE_ZOOM;
        this.startTime = System.currentTimeMillis();
        this.startZoom = imageView.currentZoom;
        this.endZoom = endZoom;
        this.stretchImage = stretchImage;
        PointF point = imageView.touchToImagePoint(sx, sy, false);
        float docX = point.x;
        float docY = point.y;
        this.focusX = docX;
        this.focusY = docY;
        this.startFocus = imageView.imageToTouchPoint(docX, docY);
        this.endFocus = new PointF(imageView.viewWidth / 2, imageView.viewHeight / 2);
    }

    @Override
    public final void run() {
        TouchImageView imageView = this.imageView;
        Matrix m = imageView.matrix;
        // Without a drawable there is nothing to scale, so the animation ends at once and does not
        // repost.
        if (imageView.getDrawable() == null) {
            imageView.state = TouchState.NONE;
            return;
        }
        // The animation runs for 500 ms
        float t = Math.min(1f, (System.currentTimeMillis() - this.startTime) / 500.0F);
        // Clamping t to 1 makes the eased ratio reach exactly 1 on the final frame, landing on
        // endZoom and ending the repost loop.
        float interpolatedRatio = this.interpolator.getInterpolation(t);
        double zoomTarget = this.startZoom + ((double) interpolatedRatio * (this.endZoom - this.startZoom));
        // Dividing by currentZoom turns the absolute target into a relative factor: start 1, end 3
        // and ratio 0.5 give target 2, and at currentZoom 1.6 the factor is 1.25.
        double deltaScale = zoomTarget / imageView.currentZoom;
        float docFocusX = this.focusX;
        float docFocusY = this.focusY;
        boolean stretch = this.stretchImage;
        imageView.scaleImage(deltaScale, docFocusX, docFocusY, stretch);
        PointF startPoint = this.startFocus;
        float startX = startPoint.x;
        PointF endPoint = this.endFocus;
        float dx = Helpers.scaleFloat(endPoint.x, startX, interpolatedRatio, startX);
        float dy = Helpers.scaleFloat(endPoint.y, startPoint.y, interpolatedRatio, startPoint.y);
        PointF currentFocus = imageView.imageToTouchPoint(docFocusX, docFocusY);
        // Shifts the matrix so the focus point moves from where scaling left it to the
        // interpolated position dx, dy.
        m.postTranslate(dx - currentFocus.x, dy - currentFocus.y);
        imageView.fixTranslation();
        imageView.setImageMatrix(m);
        if (interpolatedRatio < 1f) {
            imageView.postOnAnimation(this);
        } else {
            imageView.state = TouchState.NONE;
        }
    }
}
