/*
 * Dialog button listener that finishes the given activity whichever button is pressed; it does not
 * dismiss the dialog itself.
 */
package com.mideto;

import android.content.DialogInterface;

import android.app.Activity;

public final class ScanFinishListener implements DialogInterface.OnClickListener {
    public final Activity capture;

    public ScanFinishListener(Activity manager) {
        this.capture = manager;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.capture.finish();
    }
}
