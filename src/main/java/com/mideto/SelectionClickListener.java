/*
 * Row click handler that stores the row position as the adapter's selected index, passes it with
 * the current path and the item's type and name to the adapter's listener if one is set, and
 * redraws the list only in selection mode.
 */
package com.mideto;

import android.view.View;

public final class SelectionClickListener implements View.OnClickListener {
    public final FolderAdapter target;
    public final int position;
    public final FolderItem info;

    public SelectionClickListener(FolderAdapter target, int position, FolderItem info) {
        this.target = target;
        this.position = position;
        this.info = info;
    }

    @Override
    public final void onClick(View view) {
        var adapter = this.target;
        int index = adapter.selectedIndex = this.position;
        var listener = adapter.listener;
        if (listener != null) {
            var info = this.info;
            listener.onResult(index, adapter.currentPath, info.type, info.name);
        }
        if(adapter.selectionMode) {
            adapter.notifyDataSetChanged();
        }
    }
}
