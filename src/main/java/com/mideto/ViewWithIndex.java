package com.mideto;

import android.view.View;

//--------------------------------------------------------------------------------------------------
// This class encapsulates a View object with its position index.

public final class ViewWithIndex {
    /**
     * The position, kept together with the view.
     */
    public final int index;
    public final View view;

    public ViewWithIndex(View view, int pos) {
        this.index = pos;
        this.view = view;
    }
}
