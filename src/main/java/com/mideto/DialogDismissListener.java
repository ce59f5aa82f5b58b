/*
 * Closes the held dialog in response to integer event codes passed through setSize. Each dismiss
 * is guarded by isShowing, so an event that arrives after the dialog has closed does nothing.
 */
package com.mideto;

import android.app.Dialog;

/**
 * Dismisses the dialog on event 304 or 305 (kinds 0 and 1) or on 305 only (other kinds).
 */
public final class DialogDismissListener implements ValueListener {

    public final int kind;
    public final ImmersiveDialog dialog;

    /**
     * The kind picks which codes close the dialog: kinds 0 and 1 react to 304 and 305, and any
     * other value reacts only to 305.
     */
    public DialogDismissListener(ImmersiveDialog dialog, int i) {
        this.kind = i;
        this.dialog = dialog;
    }

    @Override
    public final void setSize(int i) {
        int kind = this.kind;
        Dialog target = this.dialog;
        switch (kind) {
            case 0: {
                int ignored = ImmersiveDialog.defaultMode;
                // After a dismiss on 304, the 305 check below finds the dialog no longer showing.
                if (i == 304 && target.isShowing()) {
                    target.dismiss();
                }
                if (i == 305 && target.isShowing()) {
                    target.dismiss();
                    return;
                }
                return;
            }
            case 1: {
                int ignored = ImmersiveDialog.defaultMode;
                if (i == 304 && target.isShowing()) {
                    target.dismiss();
                }
                if (i == 305 && target.isShowing()) {
                    target.dismiss();
                    return;
                }
                return;
            }
            default: {
                int ignored = ImmersiveDialog.defaultMode;
                if (i == 305 && target.isShowing()) {
                    target.dismiss();
                    return;
                }
                return;
            }
        }
    }
}
