/*
 * Lock/unlock icon control built on TimeoutControl. Before each draw it sets its icon to one of
 * two drawables, chosen by the locked flag. Hit tests report a touch only while the control is
 * visible. setGrayscale adds or removes an inverting color filter on both icons. Starting the
 * timer always uses a 3000 ms timeout and records that a timer was started.
 */
package com.mideto;

import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;

public class LockToggleControl extends TimeoutControl {
    /**
     * Both drawables are static, shared by every instance, and loaded lazily from the MainActivity
     * instance on the first draw or setGrayscale. A color filter set through one instance
     * therefore shows on all of them.
     */
    public static Drawable lockedDrawable;
    public static Drawable unlockedDrawable;
    public boolean locked = false;
    public boolean timerStarted;

    public LockToggleControl() {
        super((int) R.drawable.btn_lock_24);
    }

    @Override
    public final void draw(Canvas canvas) {
        if (lockedDrawable == null) {
            lockedDrawable = AppCompatResources.getDrawable(MainActivity.getInstance(), R.drawable.btn_lock_24);
        }
        if (unlockedDrawable == null) {
            unlockedDrawable = AppCompatResources.getDrawable(MainActivity.getInstance(), R.drawable.btn_lock_open_24);
        }
        // The icon is re-chosen on every draw, so changing locked takes effect on the next redraw
        // without any other call.
        if (!locked) {
            setIcon(unlockedDrawable);
        } else {
            setIcon(lockedDrawable);
        }
        super.draw(canvas);
    }

    @Override
    public final boolean contains(int x, int y) {
        // An invisible control never reports a hit, so touches pass to whatever lies beneath it.
        if (!this.visible) {
            return false;
        }
        // Integer coordinates are widened to float and tested against the same bounds as the float
        // overload.
        return this.bounds.contains((float) x, (float) y);
    }

    @Override
    public final boolean contains(float x, float y) {
        if (!this.visible) {
            return false;
        }
        return this.bounds.contains(x, y);
    }

    @Override
    public final void setGrayscale(boolean active) {
        if (lockedDrawable == null) {
            lockedDrawable = AppCompatResources.getDrawable(MainActivity.getInstance(), R.drawable.btn_lock_24);
        }
        if (unlockedDrawable == null) {
            unlockedDrawable = AppCompatResources.getDrawable(MainActivity.getInstance(), R.drawable.btn_lock_open_24);
        }
        float[] matrix = ShapeView.INVERT_MATRIX;
        // true applies the ShapeView.INVERT_MATRIX filter to both icons, and false clears both.
        // Passing null removes any existing filter.
        if (active) {
            Drawable drawable = lockedDrawable;
            drawable.setColorFilter(new ColorMatrixColorFilter(matrix));
        } else {
            Drawable drawable2 = lockedDrawable;
            drawable2.setColorFilter(null);
        }
        if (active) {
            Drawable drawable3 = unlockedDrawable;
            drawable3.setColorFilter(new ColorMatrixColorFilter(matrix));
            return;
        }
        Drawable drawable4 = unlockedDrawable;
        drawable4.setColorFilter(null);
    }

    @Override
    public final void startTimer(int timeOutMs) {
        this.timerStarted = true;
        // The timeOutMs argument is ignored, and a 3000 ms timeout is always used. timerStarted is
        // set here and is not reset anywhere in this class.
        super.startTimer(3000);
    }
}
