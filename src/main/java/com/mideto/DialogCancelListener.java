package com.mideto;

import android.content.DialogInterface;

import com.journeyapps.barcodescanner.CaptureManager;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final Object target;

    public final int kind;

    public DialogCancelListener(Object activity, int i) {
        kind = i;

        target = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        switch (kind)
        {
            case 0:
            {
                CaptureManager myObject = (CaptureManager) target;
                myObject.a.finish();
                break;
            }
            default:
            {
                DecoderInfoDialog myObject = (DecoderInfoDialog) target;
                myObject.dismiss();
                break;
            }
        }
    }
}
