/*
 * Single-method callback that receives the clicked View and an int.
 */
package com.mideto;

import android.view.View;

public interface OnViewClickListener {
    void onItemClick(View view, int i);
}
