/*
 * The constructor takes a store and a context but keeps neither.
 */
package com.mideto;

import android.content.Context;

public class ViewFactory {
    public ViewFactory(Store store, Context context) {}
}
