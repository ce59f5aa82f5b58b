package com.mideto;

import com.mideto.hscope.ui.materialspinner.MaterialSpinner;

/**
 * Forwards a spinner selection to the owner together with the fixed index given at construction,
 * dropping the id and the item.
 */
public final class SpinnerItemListener implements SpinnerSelectionListener {
    public final OnSpinnerItemSelectedListener owner;
    public final int index;

    public SpinnerItemListener(OnSpinnerItemSelectedListener caller, int i) {
        owner = caller;
        index = i;
    }

    @Override
    public final void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
        owner.onItemSelected(index, view, position);
    }
}
