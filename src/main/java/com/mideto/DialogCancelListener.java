/*
 * Cancel listener whose kind selects the target type. Kind 0 treats the target as a barcode
 * CaptureManager and finishes its activity; any other kind treats it as a DecoderInfoDialog and
 * dismisses it. The cast throws if target and kind do not match.
 */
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
                // CaptureManager keeps its activity private; it is reached reflectively.
                try {
                    // If the field cannot be found or read, the stack trace is printed and the
                    // activity stays open.
                    java.lang.reflect.Field field = CaptureManager.class.getDeclaredField("activity");
                    field.setAccessible(true);
                    ((android.app.Activity) field.get(myObject)).finish();
                } catch (ReflectiveOperationException e) {
                    e.printStackTrace();
                }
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
