/*
 * Sets decor-view flags that hide the status and navigation bars in sticky immersive mode, where a
 * swipe shows them only briefly. The layout flags lay the content out as if the bars were absent,
 * so it does not jump when they appear. A null activity or a cleared enabled flag leaves the
 * window unchanged.
 */
package com.mideto;

import android.app.Activity;
import android.view.View;

/** Hides the system bars (sticky immersive) when the "setImmersiveMode" preference is on. */
public final class ImmersiveMode {
    public static volatile boolean enabled = true;

    public static void applyImmersive(Activity activity) {
        if (!enabled || activity == null) return;
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
