/*
 * Pushes a view's global visible rectangle into a coroutine ProducerScope whenever its layout
 * bounds change.
 */
package com.mideto;

import android.graphics.Rect;
import android.view.View;

import kotlinx.coroutines.channels.ProducerScope;

public final class ViewBoundsListener implements View.OnLayoutChangeListener {

    public final ProducerScope channel;

    public ViewBoundsListener(ProducerScope channel) {
        this.channel = channel;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Layout passes with unchanged bounds send nothing. offer does not suspend, so a rectangle
        // the channel cannot take at once is not queued.
        if (left != oldLeft || right != oldRight || top != oldTop || bottom != oldBottom) {
            Rect visibleRect = new Rect();
            v.getGlobalVisibleRect(visibleRect);
            this.channel.offer(visibleRect);
        }
    }
}
