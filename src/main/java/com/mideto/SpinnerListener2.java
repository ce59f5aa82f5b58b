/*
 * Handles selections from two spinners of a DSP settings dialog: kind 0 passes the position with 0
 * to setOption and fades the frequency field, any other kind passes the position plus one with 2.
 */
package com.mideto;

import com.mideto.hscope.R;
import com.mideto.hscope.ui.materialspinner.MaterialSpinner;

public final class SpinnerListener2 implements SpinnerSelectionListener {
    public final int kind;
    public final DspSettingsDialog dialog;

    public SpinnerListener2(DspSettingsDialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public void onItemSelected(MaterialSpinner spinner, int position, long id, Object item) {
        int kind = this.kind;
        DspSettingsDialog dialog = this.dialog;
        switch (kind) {
            case 0:
                dialog.settings.setOption(position, 0);
                // The frequency field only applies to the options above index 2
                if (position > 2) {
                    dialog.findViewById(R.id.freqLayoutW).setAlpha(1.0F);
                } else {
                    dialog.findViewById(R.id.freqLayoutW).setAlpha(0.5F);
                }
                return;
            default:
                // Shifted by one, so the first item (position 0) sends 1.
                dialog.settings.setOption(position + 1, 2);
        }
    }
}
