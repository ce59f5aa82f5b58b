/*
 * Refills a details form from one pipe-separated preference string. The fields are, in order,
 * maker, model, engine model, year, a text value, a cylinder option and a second text value. Each
 * spinner index is found by matching the stored text.
 */
package com.mideto;

import android.widget.EditText;

import com.mideto.hscope.R;
import com.mideto.hscope.ui.DualTextView;
import com.mideto.hscope.ui.materialspinner.MaterialSpinner;

public final class SettingsRestorer implements Task2 {

    public final MaterialSpinner makeSpinner;
    public final WaveformDetailsDialog dialog;
    public final MaterialSpinner optionSpinner;
    public final DualTextView firstDualText;
    public final MaterialSpinner unitSpinner;
    public final DualTextView secondDualText;

    public SettingsRestorer(MaterialSpinner materialSpinner, WaveformDetailsDialog waveformDetailsDialog, MaterialSpinner materialSpinner2, DualTextView dualTextView, MaterialSpinner materialSpinner3, DualTextView dualTextView2) {
        this.makeSpinner = materialSpinner;
        this.dialog = waveformDetailsDialog;
        this.optionSpinner = materialSpinner2;
        this.firstDualText = dualTextView;
        this.unitSpinner = materialSpinner3;
        this.secondDualText = dualTextView2;
    }

    @Override
    public final void execute() {

        WaveformDetailsDialog dialog = this.dialog;

        int i = WaveformDetailsDialog.DEFAULT_FLAG;

        String string = PrefsStore.getString2("DWDLS", "");

        // No saved string means the form is left as it is.
        if (string.isEmpty()) {
            return;
        }

        // Limit -1 keeps trailing empty fields, so a blank last value still yields seven parts;
        // fewer than seven throws ArrayIndexOutOfBoundsException.
        String[] split = string.split("\\|", -1);

        this.makeSpinner.setSelectedIndex(MakerList.indexOfMaker(split[0]));

        ((EditText) dialog.findViewById(R.id.setModelEdit)).setText(split[1]);

        ((EditText) dialog.findViewById(R.id.setEngineModelEdit)).setText(split[2]);

        final String str = split[3];
        String[] yearOptions = WaveformDetailsDialog.getYearOptions();

        int n = -1;
        // Year text not among the options leaves n at -1, which is passed on as the index.
        for (int i2 = 0; i2 < yearOptions.length; i2++) {
            if (yearOptions[i2].equals("" + str)) {
                n = i2;
                break;
            }
        }

        this.optionSpinner.setSelectedIndex(n);

        this.firstDualText.setRightText(split[4]);

        final String str3 = split[5];
        int i4 = 0;
        // Scans only the first ten cylinder options; no match leaves i4 at 10, and a match at
        // option 3 selects index 3.
        while (i4 < 10 && !str3.equals("" + VehicleInfo.CYLINDER_OPTIONS[i4])) {
            i4++;
        }
        this.unitSpinner.setSelectedIndex(i4);

        this.secondDualText.setRightText(split[6]);

    }
}
