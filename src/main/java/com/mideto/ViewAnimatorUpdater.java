package com.mideto;

import android.animation.ValueAnimator;
import android.view.View;

import androidx.core.view.ViewPropertyAnimatorUpdateListener;

public final class ViewAnimatorUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final ViewPropertyAnimatorUpdateListener updateListener;

    public ViewAnimatorUpdater(ViewPropertyAnimatorUpdateListener updateListener, View view) {
        this.updateListener = updateListener;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        updateListener.a();
    }
}
