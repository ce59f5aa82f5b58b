/*
 * Holds one mutable TextView reference and has no behavior of its own.
 */
package com.mideto;

import android.widget.TextView;

public final class TextViewHolder {
    public TextView textView;
}
