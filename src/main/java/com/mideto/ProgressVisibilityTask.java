/*
 * Sets a ContentLoadingProgressBar's visibility when run: kind 0 hides it and any other kind shows
 * it.
 */
package com.mideto;

import android.view.View;

import androidx.core.widget.ContentLoadingProgressBar;

/**
 * Hides (kind 0) or shows the progress bar.
 */
public final class ProgressVisibilityTask implements Runnable {

    public final int kind;
    public final ContentLoadingProgressBar bar;

    public ProgressVisibilityTask(ContentLoadingProgressBar contentLoadingProgressBar, int i) {
        this.kind = i;
        this.bar = contentLoadingProgressBar;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        View view = this.bar;
        switch (kind) {
            case 0: {
                // 8 is View.GONE, so the hidden bar takes no layout space.
                view.setVisibility(8);
                return;
            }
            default: {
                System.currentTimeMillis();
                // 0 is View.VISIBLE.
                view.setVisibility(0);
                return;
            }
        }
    }
}
