package com.mideto;

import android.content.DialogInterface;

import com.journeyapps.barcodescanner.CaptureManager;

public final class ScanFinishListener implements DialogInterface.OnClickListener {
    public final CaptureManager capture;

    public ScanFinishListener(CaptureManager manager) {
        this.capture = manager;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any button of the dialog closes the scanning activity.
        this.capture.activity.finish();
    }
}
