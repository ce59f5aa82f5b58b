/*
 * Shows the host activity's scroll-to-top button once the first visible list item is past position
 * 3 and hides it otherwise. The check runs each time the RecyclerView's scroll state changes.
 */
package com.mideto.hscope;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class ScrollVisibilityListener extends RecyclerView.OnScrollListener{
    public final MainActivity.ZipExporter owner;

    public ScrollVisibilityListener(MainActivity.ZipExporter zipExporter) {
        owner = zipExporter;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int i) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // The layout manager must be a LinearLayoutManager, or this cast throws.
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
        View childAt = linearLayoutManager.findViewByPosition(linearLayoutManager.findFirstVisibleItemPosition());
        // When no child is found the position falls back to -1, which hides the button.
        int position = childAt == null ? -1 : linearLayoutManager.getPosition(childAt);
        MainActivity mainActivity = owner.host;
        if (position > 3) {
            mainActivity.binding.scrollTopButton.setVisibility(View.VISIBLE);
        } else {
            mainActivity.binding.scrollTopButton.setVisibility(View.GONE);
        }
    }
}
