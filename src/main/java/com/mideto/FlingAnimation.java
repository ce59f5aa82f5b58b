/*
 * Animates a fling on a TouchImageView by letting an OverScroller generate positions and applying
 * them to the view's matrix. The constructor puts the view in the FLING state, reads the current
 * translation, works out scroll bounds, and starts the scroller. Each run() advances the scroller,
 * moves the matrix by the change since the last frame, clamps and applies it, then reposts itself
 * on the animation timeline. This repeats until the scroller reports it has finished. The view's
 * matrix, matrixValues and state fields are shared with the view and written here.
 */
package com.mideto;

import android.content.Context;
import android.graphics.Matrix;
import android.widget.OverScroller;

import com.mideto.hscope.ui.touchview.TouchImageView;

public final class FlingAnimation implements Runnable
{
    public final ApiCallback2 scrollerHolder;
    public final TouchImageView view;
    public int lastX;
    public int lastY;

    public FlingAnimation(TouchImageView v, int velocityX, int velocityY)
    {
        view = v;
        v.state = TouchState.FLING;
        Context context = v.getContext();
        ApiCallback2 callback = new ApiCallback2(12);

        OverScroller scroller = new OverScroller(context);
        callback.target = scroller;
        scrollerHolder = callback;
        v.matrix.getValues(v.matrixValues);

        // Entries 2 and 5 of an Android Matrix value array are the X and Y translations, so the
        // fling starts from the image's current offset.
        int startX = (int) v.matrixValues[2];
        int startY = (int) v.matrixValues[5];
        int minX, maxX, minY, maxY;

        // A wider image may scroll from flush right to flush left: with viewWidth 1000 and image
        // width 1500, X ranges from -500 to 0. Otherwise min and max equal the start, so no
        // horizontal fling happens.
        if (v.getImageWidth() > v.viewWidth) {
            minX = v.viewWidth - (int) v.getImageWidth();
            maxX = 0;

        } else {
            minX = maxX = startX;
        }

        if (v.getImageHeight() > v.viewHeight) {
            minY = v.viewHeight - (int) v.getImageHeight();
            maxY = 0;

        } else {
            minY = maxY = startY;
        }

        scroller.fling(startX, startY, velocityX, velocityY, minX,
                maxX, minY, maxY);
        // These hold the last applied scroller position, so run() can turn absolute positions into
        // per-frame deltas.
        lastX = startX;
        lastY = startY;
    }

    @Override
    public final void run()
    {
        TouchImageView imageView = this.view;
        Matrix matrix = imageView.matrix;
        int n = TouchImageView.flags;
        ApiCallback2 callback = this.scrollerHolder;
        OverScroller s1 = (OverScroller) callback.target;
        OverScroller s2 = (OverScroller) callback.target;

        if (!s1.isFinished()) {
            s2.computeScrollOffset();
            if (s2.computeScrollOffset()) {
                int newX = s2.getCurrX();
                int newY = s2.getCurrY();
                // postTranslate adds to the translation the matrix already has, so only the
                // movement since the previous frame is applied.
                int dX = newX - this.lastX;
                int dY = newY - this.lastY;
                this.lastX = newX;
                this.lastY = newY;

                matrix.postTranslate(dX, dY);
                imageView.clampTranslation();
                imageView.setImageMatrix(matrix);
                // Reposting only while the scroller is still moving is what ends the animation.
                imageView.postOnAnimation(this);
            }
        }
    }
}
