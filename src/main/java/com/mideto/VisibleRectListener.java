/*
 * Pushes a view's on-screen visible rectangle into a coroutine channel every time its view tree
 * scrolls.
 */
package com.mideto;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import kotlinx.coroutines.channels.ProducerScope;

public final class VisibleRectListener implements ViewTreeObserver.OnScrollChangedListener {
    public final ProducerScope channel;
    public final View view;

    public VisibleRectListener(ProducerScope channel, View view) {
        this.channel = channel;
        this.view = view;
    }

    @Override
    public final void onScrollChanged() {
        // A fresh Rect for each callback keeps values already sent from being changed by later
        // scrolls.
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        // offer does not block the UI thread; if the channel cannot take the value at once, this
        // rectangle is dropped.
        channel.offer(rect);
    }
}
