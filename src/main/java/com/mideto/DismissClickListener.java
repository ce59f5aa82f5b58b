/*
 * Both switch branches run the same steps, so buttonAction does not change the outcome: a non-null
 * Task2 is executed first, and the AdviceDialog is dismissed afterwards, even when no callback was
 * supplied.
 */
package com.mideto;

import android.view.View;

/**
 * Listener for dialog buttons: notifies the callback and dismisses the dialog.
 */
public final class DismissClickListener implements View.OnClickListener {
    public final int buttonAction;

    public final Task2 callback;

    public final AdviceDialog dialog;

    public DismissClickListener(Task2 callback, AdviceDialog dialog, int buttonAction) {
        this.buttonAction = buttonAction;
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (buttonAction) {
            case 0: {
                int style = AdviceDialog.OK_NONE;
                // The callback runs before dismiss is called, while the dialog is still showing.
                if (callback != null) {
                    callback.execute();
                }
                dialog.dismiss();
                break;
            }
            default: {
                int style = AdviceDialog.OK_NONE;
                if (callback != null) {
                    callback.execute();
                }
                dialog.dismiss();
                break;
            }
        }

    }
}
