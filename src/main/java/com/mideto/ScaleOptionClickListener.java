/*
 * Click handler for one choice in a DivSelectorDialog. The option index picks a scale value, which
 * is passed to the RangeChangeHandler before the dialog closes. Options 0 to 4 map to 0.1, 0.2,
 * 0.5, 1 and 2, and any other index, including negatives, maps to 5.
 */
package com.mideto;

import android.app.Dialog;
import android.view.View;

public final class ScaleOptionClickListener implements View.OnClickListener {
    /**
     * Index of the choice this listener stands for. It is fixed at construction, so each choice
     * needs its own instance.
     */
    public final int option;
    public final RangeChangeHandler target;
    public final DivSelectorDialog dialog;

    public ScaleOptionClickListener(RangeChangeHandler view, DivSelectorDialog dialog, int option) {
        this.option = option;
        this.target = view;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Every branch applies its value and then dismisses, so a click always closes the dialog.
        switch (this.option) {
            // Option 0 is the smallest step, and the values grow in a 1-2-5 sequence through the
            // cases.
            case 0: {
                int defaultFlag = DivSelectorDialog.defaultFlag;
                RangeChangeHandler view = this.target;
                // The value is applied while the dialog is still showing; dismissal follows.
                view.applyValue(0.1);
                Dialog dialog = this.dialog;
                dialog.dismiss();
                break;
            }
            case 1: {
                int defaultFlag2 = DivSelectorDialog.defaultFlag;
                RangeChangeHandler view2 = this.target;
                view2.applyValue(0.2);
                Dialog dialog2 = this.dialog;
                dialog2.dismiss();
                break;
            }
            case 2: {
                int defaultFlag3 = DivSelectorDialog.defaultFlag;
                RangeChangeHandler view3 = this.target;
                view3.applyValue(0.5);
                Dialog dialog3 = this.dialog;
                dialog3.dismiss();
                break;
            }
            case 3: {
                int defaultFlag4 = DivSelectorDialog.defaultFlag;
                RangeChangeHandler view4 = this.target;
                view4.applyValue(1.0);
                Dialog dialog4 = this.dialog;
                dialog4.dismiss();
                break;
            }
            case 4: {
                int defaultFlag5 = DivSelectorDialog.defaultFlag;
                RangeChangeHandler view5 = this.target;
                view5.applyValue(2.0);
                Dialog dialog5 = this.dialog;
                dialog5.dismiss();
                break;
            }
            default: {
                int defaultFlag6 = DivSelectorDialog.defaultFlag;
                RangeChangeHandler view6 = this.target;
                view6.applyValue(5.0);
                Dialog dialog6 = this.dialog;
                dialog6.dismiss();
                break;
            }
        }
    }
}
