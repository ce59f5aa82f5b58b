/*
 * Adapts AdapterView item clicks to the owner's two-argument callback. The index passed is the one
 * fixed at construction; the clicked position and id are ignored.
 */
package com.mideto;

import android.view.View;
import android.widget.AdapterView;

/** List row click relay: passes the clicked row view and its bound id to the owner. */
public final class ListItemClickCallback implements AdapterView.OnItemClickListener {
    public final OnListItemClickListener owner;
    public final int index;

    public ListItemClickCallback(OnListItemClickListener owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        owner.onItemClick(view, index);
    }
}
