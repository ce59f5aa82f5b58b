/*
 * Callback fired with the id, spinner and position of a selection.
 */
package com.mideto;

import com.mideto.hscope.ui.materialspinner.MaterialSpinner;

public interface OnSpinnerItemSelectedListener {
    void onItemSelected(int id, MaterialSpinner spinner, int position);
}
