/*
 * Click handler for a ReportSettingsDialog. With kind 0 it passes the trimmed input text to the
 * dialog's callback and then dismisses. With any other kind it only dismisses.
 */
package com.mideto;

import android.view.View;

public final class TextInputClickListener implements View.OnClickListener {
    public final ReportSettingsDialog dialog;
    public final int kind;

    public TextInputClickListener(ReportSettingsDialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        switch (this.kind) {
            case 0: {
                ReportSettingsDialog d = dialog;
                StringCallback2 cb = d.callback;
                // A null callback skips delivery, but the dialog is still dismissed; surrounding
                // whitespace is stripped before the text is handed on.
                if (cb != null) {
                    String text = d.inputField.getText().toString().trim();
                    cb.onInput(text);
                }
                d.dismiss();
                break;
            }
            default: {
                ReportSettingsDialog d = dialog;
                d.dismiss();
                break;
            }
        }
    }
}
