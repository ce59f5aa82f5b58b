/*
 * Animator listener that sets the owner activity's coupling spinner to GONE when an animation
 * ends, so the spinner also stops taking layout space.
 */
package com.mideto;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.mideto.hscope.MainActivity;

public final class HideOnAnimationEndListener extends AnimatorListenerAdapter {
    public final MainActivity owner;

    public HideOnAnimationEndListener(MainActivity owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // Hide the spinner when animation completes
        owner.binding.spinnerCoupling.setVisibility(View.GONE);
    }
}
