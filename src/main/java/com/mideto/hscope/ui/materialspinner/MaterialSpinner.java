/*
 * Displays the adapter's selected item as its text. A tap opens a PopupWindow holding a fresh
 * ListView on the same adapter, and choosing a row updates the selection, closes the popup and
 * then notifies the listener.
 */
package com.mideto.hscope.ui.materialspinner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mideto.SpinnerSelectionListener;

/** Text view that shows the selected entry of an adapter and opens a drop-down list when tapped. */
public class MaterialSpinner extends TextView implements AdapterView.OnItemClickListener {
    public SpinnerSelectionListener onItemSelectedListener;
    public int dropdownHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * Kept within the adapter's range by setSelectedIndex. setAdapter resets it to 0.
     */
    public int selectedIndex;
    public ListAdapter adapter;
    public PopupWindow popup;

    public MaterialSpinner(Context context) { this(context, null); }

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        // Any click opens the drop-down.
        setOnClickListener(v -> expand());
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        // Each new adapter starts at its first entry.
        selectedIndex = 0;
        updateText();
    }

    public ListAdapter getAdapter() { return adapter; }

    public void setOnItemSelectedListener(SpinnerSelectionListener listener) { onItemSelectedListener = listener; }

    public int getSelectedIndex() { return selectedIndex; }

    public Object getSelectedItem() {
        // Returns null when there is no adapter, when the adapter is empty or when the index is
        // out of range, and the text then becomes empty.
        return adapter == null || selectedIndex < 0 || selectedIndex >= adapter.getCount() ? null : adapter.getItem(selectedIndex);
    }

    public void setSelectedIndex(int position) {
        // Out-of-range positions are ignored and the selection stays as it was.
        if (adapter != null && position >= 0 && position < adapter.getCount()) {
            selectedIndex = position;
            updateText();
        }
    }

    void updateText() {
        Object item = getSelectedItem();
        setText(item == null ? "" : item.toString());
    }

    public void expand() {
        // Does nothing without an adapter or while the view is disabled.
        if (adapter == null || !isEnabled()) return;
        ListView list = new ListView(getContext());
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        // The popup matches this view's width and is focusable, so it captures input until it is
        // dismissed.
        popup = new PopupWindow(list, getWidth(), dropdownHeight, true);
        popup.setOutsideTouchable(true);
        popup.showAsDropDown(this);
    }

    public void collapse() {
        if (popup != null) popup.dismiss();
        popup = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Selects and collapses before notifying, so the listener already sees the new index and
        // no open popup.
        setSelectedIndex(position);
        collapse();
        if (onItemSelectedListener != null) onItemSelectedListener.onItemSelected(this, position, id, adapter.getItem(position));
    }
}
