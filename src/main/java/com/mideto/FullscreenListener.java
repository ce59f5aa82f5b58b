/*
 * Reapplies immersive mode to the held activity whenever the system reports that the fullscreen
 * flag was cleared, so the system bars hide again.
 */
package com.mideto;

import android.view.View;

import com.mideto.hscope.MainActivity;

public final class FullscreenListener implements View.OnSystemUiVisibilityChangeListener {

    public final MainActivity activity;

    public FullscreenListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSystemUiVisibilityChange(int i) {
        if ((i & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            ImmersiveMode.applyImmersive(activity);
        }
    }
}
