/*
 * Static helpers that pass their arguments unchanged to the platform WindowInsetsAnimation and
 * WindowInsetsAnimation.Bounds constructors; noOp has an empty body.
 */
package com.mideto;

import android.graphics.Insets;
import android.view.WindowInsetsAnimation;
import android.view.animation.Interpolator;

public abstract class WindowInsetsCompat {
    public static WindowInsetsAnimation.Bounds createBounds(Insets lowerBounds, Insets upperBounds) {
        return new WindowInsetsAnimation.Bounds(lowerBounds, upperBounds);
    }

    public static WindowInsetsAnimation createAnimation(int typeMask, Interpolator interpolator, long durationMillis) {
        // durationMillis is the animation's expected duration in milliseconds.
        return new WindowInsetsAnimation(typeMask, interpolator, durationMillis);
    }

    public static void noOp() {
    }
}
