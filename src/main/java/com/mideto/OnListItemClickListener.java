/*
 * A single callback that receives the clicked view and an integer id.
 */
package com.mideto;

import android.view.View;

/** Owner of ListItemClickCallback relays: a list row click arrives with the relay's id. */
public interface OnListItemClickListener {
    void onItemClick(View view, int id);
}
