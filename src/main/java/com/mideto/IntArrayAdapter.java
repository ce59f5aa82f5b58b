/*
 * Dropdown adapter that shows an int array as text rows inflated from the given layout. It uses
 * the position as the item id and returns entries and items as boxed integers.
 */
package com.mideto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mideto.hscope.R;

import java.util.ArrayList;

public class IntArrayAdapter extends DropdownAdapter {

    public final Context context;
    public final int[] values;
    public final int layoutId;

    public IntArrayAdapter(Context context, int layoutId, int[] values) {
        super(context);
        this.layoutId = layoutId;
        this.context = context;
        this.values = values;
    }

    @Override
    public final int getCount() {
        // A null array reports zero rows, so the list shows nothing.
        return values == null ? 0 : values.length;
    }

    @Override
    public final Object getItem(int index) {
        // Unlike getItem2, this throws on a null array instead of returning null.
        return values[index];
    }

    @Override
    public final ArrayList getEntries() {
        ArrayList entries = new ArrayList();
        for (int i = 0; i < getCount(); i++) {
            entries.add(getItem(i));
        }
        return entries;
    }

    @Override
    public final Object getItem2(int index) {
        return values == null ? null : values[index];
    }

    @Override
    public final long getItemId(int index) {
        return index;
    }

    @Override
    public final View getView(int index, View view, ViewGroup parent) {
        if (view == null) {
            // Inflates only when no view is recycled; otherwise the existing row is reused.
            view = LayoutInflater.from(this.context) .inflate(layoutId, parent, false);
        }

        // An out-of-range index keeps whatever text the recycled view already had.
        if (index < values.length) {
            TextView textView = view.findViewById(R.id.titleText);
            textView.setText("" + values[index]);
        }
        return view;
    }
}
