/*
 * Handles a click in a purchase dialog: when AccessChecker.isAllowed(true) passes, it hands the
 * stored file path to a validator on the main activity, chosen by mode, and dismisses the dialog.
 */
package com.mideto;

import android.app.Dialog;
import android.view.View;

import com.mideto.hscope.MainActivity;

public final class DialogClickListener3 implements View.OnClickListener {

	public final String filePath;
	public final PurchaseUpdateDialog dialog;
	public final int mode;

	public DialogClickListener3(String path, PurchaseUpdateDialog dialog, int mode) {
		this.mode = mode;
		filePath = path;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		// Mode 0 uses featureGate and every other mode uses the second validator field; a refused
		// access check returns early and leaves the dialog open.
		switch (mode) {
			case 0: {
				String path = filePath;
				Dialog dialogInstance = dialog;
				int defaultCode = PurchaseUpdateDialog.DEFAULT_CODE;
				if (!AccessChecker.isAllowed(true)) {
					return;
				}
				MainActivity.getInstance().featureGate.validate(MainActivity.getInstance(), path);
				dialogInstance.dismiss();
				return;
			}
			default: {
				String path = filePath;
				Dialog dialogInstance = dialog;
				int defaultCode = PurchaseUpdateDialog.DEFAULT_CODE;
				if (!AccessChecker.isAllowed(true)) {
					return;
				}
				MainActivity.getInstance().huaweiBilling.validate(MainActivity.getInstance(), path);
				dialogInstance.dismiss();
			}
		}
	}

}
