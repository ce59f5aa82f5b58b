/*
 * Dialog click listener whose behavior depends on a selector fixed at construction. Selector 0
 * returns without acting on the dialog; any other value cancels it.
 */
package com.mideto;

import android.content.DialogInterface;

import com.mideto.hscope.ui.ChannelColorPicker;
import com.mideto.hscope.ui.EditTextView;

public final class DialogClickListener2 implements DialogInterface.OnClickListener {
    public final /* synthetic */ int $r8$classId;

    public /* synthetic */ DialogClickListener2(int i) {
        this.$r8$classId = i;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.$r8$classId) {
            case 0:
                int pickerValue = ChannelColorPicker.defaultValue;
                return;
            default:
                int editValue = EditTextView.defaultMode;
                // cancel() closes the dialog and fires its OnCancelListener if one is set.
                dialogInterface.cancel();
                return;
        }
    }
}
