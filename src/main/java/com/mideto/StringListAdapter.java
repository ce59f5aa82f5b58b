/*
 * Dropdown adapter over a String array. getCount, getItem2 and getEntries treat a null array as
 * empty. Each row uses the given layout, with its string in the titleText view. setItems swaps the
 * array and notifies observers.
 */
package com.mideto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mideto.hscope.R;

import java.util.ArrayList;

public class StringListAdapter extends DropdownAdapter {
    public final Context context4;
    public final int layoutResId;
    public String[] items;

    public StringListAdapter(Context context, int resourceId, String[] data) {
        super(context);
        layoutResId = resourceId;
        context4 = context;
        items = data;
    }

    @Override
    public final int getCount() {
        if (items == null) return 0;
        return items.length;
    }

    @Override
    public final Object getItem(int position) {
        return items[position];
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        // Recycled views are reused, and only a null view is inflated. Passing parent with false
        // lets its layout params apply without attaching the view.
        if (view == null)
            view = LayoutInflater.from(context4).inflate(layoutResId, parent, false);

        // Check if position is within valid range of items
        if (position < items.length) {
            TextView titleTextView = view.findViewById(R.id.titleText);
            titleTextView.setText(items[position]);
        }

        return view;
    }

    @Override
    public final Object getItem2(int position) {
        if (items == null) return null;
        return items[position];
    }

    @Override
    public final ArrayList<Object> getEntries() {
        ArrayList<Object> entries = new ArrayList<>();
        // The loop is bounded by getCount, so a null array yields an empty list instead of being
        // indexed.
        for (int i = 0; i < getCount(); i++) {
            entries.add(items[i]);
        }
        return entries;
    }

    public final void setItems(String[] newItems) {
        items = newItems;
        // notifyDataSetChanged makes attached views redraw with the new strings.
        notifyDataSetChanged();
    }
}
