/*
 * Asks the InputMethodManager to toggle the soft keyboard each time the view gains focus. Losing
 * focus does nothing, and both branches of the kind switch behave the same.
 */
package com.mideto;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows the soft keyboard when the view gains focus.
 */
public final class SoftInputFocusListener implements View.OnFocusChangeListener {

    public final int kind;
    public final InputMethodManager im;

    public SoftInputFocusListener(InputMethodManager inputMethodManager, int i) {
        this.kind = i;
        this.im = inputMethodManager;
    }

    @Override
    public final void onFocusChange(View view, boolean z) {
        int kind = this.kind;
        InputMethodManager inputMethodManager = this.im;
        switch (kind) {
            case 0: {
                int ignored = WaveformDetailsDialog.DEFAULT_FLAG;
                if (z) {
                    // 2 is InputMethodManager.SHOW_FORCED, and 0 means no hide flags.
                    inputMethodManager.toggleSoftInput(2, 0);
                    return;
                }
                return;
            }
            default: {
                int ignored = WaveformDetailsDialog.DEFAULT_FLAG;
                if (z) {
                    inputMethodManager.toggleSoftInput(2, 0);
                    return;
                }
                return;
            }
        }
    }
}
