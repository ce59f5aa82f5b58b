/*
 * Passes every ValueAnimator frame on to a ViewPropertyAnimatorUpdateListener.
 */
package com.mideto;

import android.animation.ValueAnimator;
import android.view.View;

import androidx.core.view.ViewPropertyAnimatorUpdateListener;

public final class ViewAnimatorUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final ViewPropertyAnimatorUpdateListener updateListener;
    public final View view;

    public ViewAnimatorUpdater(ViewPropertyAnimatorUpdateListener updateListener, View view) {
        this.updateListener = updateListener;
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The animator's values are ignored; the listener gets only the view bound at
        // construction, on each frame.
        updateListener.onAnimationUpdate(view);
    }
}
