/*
 * One listener class serves three buttons of DigitalSettingsDialog2, told apart by the kind fixed
 * at construction. Baud detection uses the dialog's current data buffer and applies the result to
 * the selected channel's decoder.
 */
package com.mideto;

import android.view.View;

import com.mideto.hscope.App;
import com.mideto.hscope.R;

/**
 * Kind 0 closes the dialog, kind 1 detects the UART baud rate of the selected channel, and any other
 * kind exports the decoder data.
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
                // The cast needs the selected module to be a UartDecoder; any other type throws
                // ClassCastException.
                UartDecoder decoder = (UartDecoder) dialog.decoderConfig.getModule(dialog.selectedChannel);
                int found = decoder.detectBaudRate(dialog.settings.dataBuffer, dialog.settings.dataLength);
                // A negative result means no baud rate was found; 0 is a valid position.
                if (found > -1) {
                    decoder.setBaudIndex(found);
                    // Refreshes the dialog so it shows the new baud index.
                    dialog.updateForChannel(dialog.selectedChannel);
                } else {
                    App.showToastResource(R.string.not_found);
                }
                return;
            default:
                // Calls start on whichever module is selected, whatever its type.
                dialog.decoderConfig.getModule(dialog.selectedChannel).start();
        }
    }
}
