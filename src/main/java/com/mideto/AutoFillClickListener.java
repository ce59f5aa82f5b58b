/*
 * Click handler that asks, through AdviceDialog on the main activity, whether to auto-fill, using
 * the auto_fill and auto_fill_question string resources as title and text. The six references it
 * holds go unchanged into a new SettingsRestorer, which is given to the dialog as its action. The
 * listener itself changes no spinner or text view.
 */
package com.mideto;

import android.view.View;

import com.mideto.hscope.App;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;
import com.mideto.hscope.ui.DualTextView;
import com.mideto.hscope.ui.materialspinner.MaterialSpinner;

public final class AutoFillClickListener implements View.OnClickListener {
    public final MaterialSpinner spinnerA;
    public final WaveformDetailsDialog owner;
    public final MaterialSpinner spinnerB;
    public final DualTextView textA;
    public final MaterialSpinner spinnerC;
    public final DualTextView textB;

    public AutoFillClickListener(MaterialSpinner spinnerA, WaveformDetailsDialog owner, MaterialSpinner spinnerB, DualTextView textA, MaterialSpinner spinnerC, DualTextView textB) {
        this.spinnerA = spinnerA;
        this.owner = owner;
        this.spinnerB = spinnerB;
        this.textA = textA;
        this.spinnerC = spinnerC;
        this.textB = textB;
    }

    @Override
    public final void onClick(View view) {
        AdviceDialog.showAdvice(MainActivity.getInstance(), 1, App.getStringResource(R.string.auto_fill), App.getStringResource(R.string.auto_fill_question), new SettingsRestorer(this.spinnerA, this.owner, this.spinnerB, this.textA, this.spinnerC, this.textB), null);
    }
}
