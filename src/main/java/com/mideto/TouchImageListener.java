/*
 * A touch listener that drags a TouchImageView's image and feeds each event to the view's
 * detectors, the scale detector only when zoom is enabled. While the view's state is NONE, DRAG or
 * FLING, a down stops any running fling and begins a drag, an up or pointer-up ends it, and a move
 * shifts the view's matrix by the finger delta. The matrix is then applied and the event is passed
 * to the view's own touchListener. With no drawable the state resets to NONE and the event is
 * refused.
 */
package com.mideto;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import com.mideto.hscope.ui.touchview.TouchImageView;

/**
 * Pans the image of a TouchImageView and forwards touches to its detectors.
 */
public final class TouchImageListener implements View.OnTouchListener {
    public final TouchImageView view;
    /**
     * The last finger position in view coordinates, set on down and after each drag move so that
     * moves give incremental deltas.
     */
    public final PointF lastPoint;

    public TouchImageListener(TouchImageView view){
        this.view = view;
        this.lastPoint = new PointF();
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        TouchImageView imageView = this.view;
        Matrix transform = imageView.matrix;
        if (imageView.getDrawable() == null) {
            imageView.state = TouchState.NONE;
            return false;
        } else {
            if (imageView.zoomEnabled) {
                imageView.scaleDetector.onTouchEvent(event);
            }
            imageView.gestureDetector.onTouchEvent(event);
            PointF curr = new PointF(event.getX(), event.getY());
            if (imageView.state == TouchState.NONE || imageView.state == TouchState.DRAG || imageView.state == TouchState.FLING) {
                switch (event.getAction()) {
                    // MotionEvent action codes: 0 is ACTION_DOWN, 1 is UP, 2 is MOVE and 6 is
                    // POINTER_UP.
                    case 0:
                        this.lastPoint.set(curr);
                        if (imageView.fling != null) {
                            FlingAnimation flingAnimationRef = imageView.fling;
                            // The fling is stopped by resetting the view's state and
                            // force-finishing its OverScroller, so a new drag takes over at once.
                            flingAnimationRef.view.state = TouchState.NONE;
                            ((OverScroller) flingAnimationRef.scrollerHolder.target).forceFinished(true);
                        }
                        imageView.state = TouchState.DRAG;
                        break;
                    case 1:
                    case 6:
                        imageView.state = TouchState.NONE;
                        break;
                    case 2:
                        if (imageView.state == TouchState.DRAG) {
                            float deltaX = curr.x - this.lastPoint.x;
                            float deltaY = curr.y - this.lastPoint.y;
                            // An axis stays fixed when the image fits the view; for example, an
                            // image 300 wide in a view 400 wide gives fixTransX 0, so only
                            // vertical drag applies.
                            float fixTransX = imageView.getImageWidth() <= imageView.viewWidth ? 0.0F : deltaX;
                            float fixTransY = imageView.getImageHeight() <= imageView.viewHeight ? 0.0F : deltaY;
                            transform.postTranslate(fixTransX, fixTransY);
                            imageView.fixTranslation();
                            this.lastPoint.set(curr.x, curr.y);
                        }
                }
            }

            imageView.setImageMatrix(transform);
            if (imageView.touchListener != null) {
                 imageView.touchListener.onTouch(view, event);
            }

            return true;
        }
    }
}
