package com.mideto;

import android.view.View;

import com.mideto.hscope.App;
import com.mideto.hscope.R;

/**
 * Kind 0 closes the dialog, kind 1 searches the current source, and any other kind resets it.
 */
public final class DialogClickListener4 implements View.OnClickListener {
    public final int kind;
    public final DigitalSettingsDialog2 dialog;
    public DialogClickListener4(DigitalSettingsDialog2 dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }
    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                dialog.dismiss();
                return;
            case 1:
                int found = ((SearchableSource) dialog.sources.get(dialog.index)).find(dialog.options.query, dialog.options.matchCase);
                // A negative result means there was no match; 0 is a valid position.
                if (found > -1) {
                    ((SearchableSource) dialog.sources.get(dialog.index)).select(found);
                    dialog.showSource(dialog.index);
                } else {
                    App.showToastResource(R.string.not_found);
                }
                return;
            default:
                dialog.sources.get(dialog.index).reset();
        }
    }
}
