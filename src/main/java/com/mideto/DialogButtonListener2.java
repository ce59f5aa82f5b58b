/*
 * Purchase-dialog button listener. A selector fixed at construction picks one of three arguments
 * for HostCalls.getPackageSuffixed. The resulting string is passed with the MainActivity instance
 * to the validator, and then the dialog is dismissed.
 */
package com.mideto;

import android.view.View;

import com.mideto.hscope.MainActivity;

public final class DialogButtonListener2 implements View.OnClickListener {
    /**
     * Selector: 0 uses 1529, 1 uses 1530, and any other value falls to the default branch, which
     * uses 1540.
     */
    public final /* synthetic */ int $r8$classId;
    public final PurchaseDialog dialog;

    public final Validator handler;

    public /* synthetic */ DialogButtonListener2(Validator validator, PurchaseDialog purchaseDialog, int i) {
        this.$r8$classId = i;
        this.handler = validator;
        this.dialog = purchaseDialog;
    }

    @Override
    public final void onClick(View view) {
        int i = this.$r8$classId;
        PurchaseDialog dialog2 = this.dialog;
        Validator validator = this.handler;
        switch (i) {
            case 0:
                int i2 = PurchaseDialog.defaultValue;
                validator.validate(MainActivity.getInstance(), HostCalls.getPackageSuffixed(1529));
                // Dismissal happens only after validate returns, so the dialog stays up while
                // validate runs.
                dialog2.dismiss();
                return;
            case 1:
                int i3 = PurchaseDialog.defaultValue;
                validator.validate(MainActivity.getInstance(), HostCalls.getPackageSuffixed(1530));
                dialog2.dismiss();
                return;
            default:
                int i4 = PurchaseDialog.defaultValue;
                validator.validate(MainActivity.getInstance(), HostCalls.getPackageSuffixed(1540));
                dialog2.dismiss();
                return;
        }
    }
}
