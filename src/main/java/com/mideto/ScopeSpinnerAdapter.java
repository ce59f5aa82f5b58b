/*
 * Dropdown adapter over an array of ScaleOption entries, each with a label, a number and a
 * selected flag. The constructors build the array from ChannelRange labels and frequencies,
 * ChannelConfig4 labels and offsets, plain strings with their indexes, ScaleOption.buildOptions
 * with a selected position, or a list. setData replaces the array and notifies the view. getView
 * reuses or inflates a row and colours the selected entry's label with rateRollMode and every
 * other label light gray.
 */
package com.mideto;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mideto.hscope.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ScopeSpinnerAdapter extends DropdownAdapter
{
    /**
     * getCount treats a null array as 0 items, but getItem and getView index it directly.
     */
    public ScaleOption[] items;
    public final Context context2;

    @Override
    public final String toString() {
        Context currentContext = this.context2;
        String itemsText = Arrays.toString(this.items);
        return "scopeSpinnerAdapter{context=" + currentContext + ", arr=" + itemsText + "}";
    }

    /**
     * Returns null for a null array or a position past the end; a negative position still throws.
     */
    @Override
    public final Object getItem2(int position) {
        return items != null && position < items.length ? items[position] : null;
    }

    /**
     * The list is new but holds the same ScaleOption objects, with getCount items.
     */
    @Override
    public final ArrayList getEntries() {
        ArrayList copy = new ArrayList();
        for (int i = 0; i < this.getCount(); i++) {
            copy.add(items[i]);
        }
        return copy;
    }

    /**
     * Copies each range's label and frequency into a new option, in array order.
     */
    public ScopeSpinnerAdapter(Context context, int strings, ChannelRange[] arr) {
        super(context);
        this.context2 = context;

        items = new ScaleOption[arr.length];
        for (int i = 0; i < arr.length; ++i) {
            items[i] = new ScaleOption(arr[i].label, arr[i].frequency);
        }


    }

    public ScopeSpinnerAdapter(Context context, int strings, ChannelConfig4[] arr) {
        super(context);
        this.context2 = context;

        items = new ScaleOption[arr.length];
        for (int i = 0; i < arr.length; ++i) {
            items[i] = new ScaleOption(arr[i].label, arr[i].offset);
        }
    }

    /**
     * Each string's option takes its index as the number, so {"a","b"} gives ("a",0) and ("b",1).
     */
    public ScopeSpinnerAdapter(Context context, int strings, String[] arr) {
        super(context);
        this.context2 = context;

        items = new ScaleOption[arr.length];
        for (int i = 0; i < arr.length; ++i) {
            items[i] = new ScaleOption(arr[i], i);
        }
    }


    /**
     * Builds the items through ScaleOption.buildOptions, which receives the selected position.
     */
    public ScopeSpinnerAdapter(Context context, int strings, ChannelRange[] arr, int selectedPosition, boolean ignored) {
        super(context);
        this.context2 = context;
        this.items = ScaleOption.buildOptions(arr, selectedPosition);
    }

    public ScopeSpinnerAdapter(Context context, int strings, ChannelRange[] arr, int selectedPosition) {
        super(context);
        this.context2 = context;
        this.items = ScaleOption.buildOptions(arr, selectedPosition);
    }

    /**
     * Replaces the whole array and calls notifyDataSetChanged so an attached spinner redraws.
     */
    public final void setData(ChannelRange[] arr, int selectedPosition) {
        this.items = ScaleOption.buildOptions(arr, selectedPosition);
        notifyDataSetChanged();
    }

    /**
     * An empty list becomes one option with an empty label and 0, so a dropdown built this way
     * always has at least one row.
     */
    public ScopeSpinnerAdapter(Context context, List<ScaleOption> strings) {
        super(context);
        this.context2 = context;

        if (strings.size() == 0) {
            items = new ScaleOption[1];
            items[0] = new ScaleOption("", 0);
        } else {
            items = new ScaleOption[strings.size()];
            for (int i = 0; i < strings.size(); ++i) {
                items[i] = strings.get(i);
            }
        }
    }


    @Override
    public final int getCount() {
        if(items == null)
            return 0;
        return items.length;
    }

    @Override
    public final Object getItem(int position) {
        // Unlike getItem2 this has no bounds check, so an out-of-range position throws.
        return items[position];
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the id, so ids follow array order and change when setData
        // reorders the items.
        return (long)position;
    }

    @Override
    public final View getView(int position, View _convertView, ViewGroup parent) {
        View convertView = _convertView;
        // Reuses the recycled row when one is given; otherwise inflates spinner_dropdown_item2
        // without attaching it to parent.
        if (convertView == null) {
            convertView = LayoutInflater.
                    from(this.context2).
                    inflate(R.layout.spinner_dropdown_item2, parent, false);
        }

        // For a position past the end, the row keeps whatever text and colour it already had.
        if(position < items.length) {
            TextView txv = convertView.findViewById(R.id.titleText);
            txv.setText(items[position].label);
            if (items[position].selected) {
                txv.setTextColor(context2.getResources().
                        getColor(R.color.rateRollMode));
            } else {
                txv.setTextColor(Color.LTGRAY);
            }
        }

        return convertView;
    }
}
