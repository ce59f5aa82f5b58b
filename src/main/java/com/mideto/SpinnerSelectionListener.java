/*
 * Declares a callback that receives a MaterialSpinner with a selected item's position, id and
 * value.
 */
package com.mideto;

import com.mideto.hscope.ui.materialspinner.MaterialSpinner;

public interface SpinnerSelectionListener {
    void onItemSelected(MaterialSpinner spinner, int position, long id, Object item);
}
