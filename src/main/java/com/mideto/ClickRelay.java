/*
 * Forwards a view click to its owner's onItemClick, adding the fixed index given at construction.
 */
package com.mideto;

import android.view.View;

public final class ClickRelay implements View.OnClickListener {
    public final OnViewClickListener owner;
    public final int index;

    public ClickRelay(OnViewClickListener owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final void onClick(View v) {
        owner.onItemClick(v, index);
    }
}
