/*
 * Click handler for an ActionRunner dialog's buttons. Mode 0 passes the trimmed text of the
 * dialog's input to the confirm callback; every other mode passes null to the cancel callback.
 * Both dismiss the dialog afterwards, also when the callback is null.
 */
package com.mideto;

import android.view.View;

public final class DialogButtonListener3 implements View.OnClickListener {
    public final int mode;
    public final ActionRunner dialog;

    public DialogButtonListener3(ActionRunner dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                // return trimmed text on Confirm
                if (dialog.confirmCallback != null) {
                    dialog.confirmCallback.onInput(dialog.input.getText().toString().trim());
                }
                dialog.dismiss();
                break;

            default:
                // return null on Cancel
                if (dialog.cancelCallback != null) {
                    dialog.cancelCallback.onInput(null);
                }
                dialog.dismiss();
                break;
        }
    }
}
