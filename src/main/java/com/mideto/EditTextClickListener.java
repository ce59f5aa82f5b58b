/*
 * Confirms a text-entry dialog by showing the trimmed text on the owning EditTextView. If that
 * view has a SpinnerListener2, the text is parsed as a number and stored in the linked
 * DspSettingsDialog. Listener kind 2 updates freqInput and parameter 3, and every other kind
 * updates freqWInput and parameter 4.
 */
package com.mideto;

import android.content.DialogInterface;
import android.widget.EditText;

import com.mideto.hscope.ui.EditTextView;

public final class EditTextClickListener implements DialogInterface.OnClickListener {
    public final EditTextView editTextView;

    public final EditText input;

    public EditTextClickListener(EditTextView view, EditText edit) {
        this.editTextView = view;
        this.input = edit;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int id) {
        int i = EditTextView.defaultMode;
        EditText editText = this.input;
        String text = editText.getText().toString().trim();
        EditTextView editTextView = this.editTextView;
        editTextView.rightText = text;
        editTextView.invalidate();

        // Empty input keeps this default, so an empty field stores 1.
        long freq = 1;

        SpinnerListener2 listener = editTextView.changeListener;
        if (listener != null) {
            String value = editText.getText().toString().trim();
            int kind = listener.kind;
            DspSettingsDialog screen = listener.dialog;
            switch (kind) {
                default:
                {
                    if (value != null) {
                        int counter = DspSettingsDialog.DEFAULT_MODE;
                        if (!value.isEmpty()) {
                            // The text is parsed as a double and then truncated, so "12.9" stores
                            // 12. Non-numeric text makes parseDouble throw NumberFormatException,
                            // which nothing here catches, after the view already shows that text.
                            freq = (long) Double.parseDouble(value);
                        }
                    }
                    EditTextView edit = screen.freqWInput;
                    edit.rightText = Helpers.concatLong("", freq);
                    edit.invalidate();

                    screen.settings.setParameter(freq, 4);
                    break;
                }
                case 2:
                {
                    if (value != null) {
                        int counter = DspSettingsDialog.DEFAULT_MODE;
                        if (!value.isEmpty()) {
                            freq = (long) Double.parseDouble(value);
                        }
                    }
                    EditTextView edit = screen.freqInput;
                    edit.rightText = Helpers.concatLong("", freq);
                    edit.invalidate();

                    screen.settings.setParameter(freq, 3);
                    break;
                }
            }

        }
    }
}
