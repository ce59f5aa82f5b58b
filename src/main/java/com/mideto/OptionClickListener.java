/*
 * Click handler for a DspSettingsDialog. Option 0 only dismisses the dialog. Any other option
 * treats the view as a ToggleButton and, if FeatureFlags allows it, writes 1.0 or 0.0 into
 * settings parameter 10 to match the toggle's state.
 */
package com.mideto;

import android.view.View;
import android.widget.ToggleButton;

public final class OptionClickListener implements View.OnClickListener {
    public final DspSettingsDialog owner;
    public final int option;

    public OptionClickListener(DspSettingsDialog dialog, int option) {
        this.option = option;
        this.owner = dialog;
    }

    @Override
    public final void onClick(View view) {
        int i;
        DspSettingsDialog dialog;
        boolean isChecked = false;
        switch (option) {
            case 0:
                i = DspSettingsDialog.DEFAULT_MODE;
                this.owner.dismiss();
                return;
            default:
                i = DspSettingsDialog.DEFAULT_MODE;
                // When the feature check fails, the toggle is forced back off and no parameter is
                // written, so the toggle does not stay on for a setting that was never applied.
                if (!FeatureFlags.checkFeature(1658927003L, true)) {
                    ((ToggleButton) view).setChecked(false);
                    return;
                }
                dialog = this.owner;
                if (((ToggleButton) view).isChecked()) {
                    isChecked = true;
                }
                dialog.settings.setParameter(isChecked ? 1.0d : 0.0d, 10);
                return;
        }
    }
}
