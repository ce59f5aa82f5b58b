/*
 * Handles the buttons of a DigitalSettingsDialog, with kind picking the action. Kind 0 detects the
 * UART baud rate from the decoder's captured data, kind 1 dismisses the dialog, and any other
 * value starts the channel's module.
 */
package com.mideto;

import android.view.View;

import com.mideto.hscope.App;
import com.mideto.hscope.R;

public final class DigitalSettingsClickListener implements View.OnClickListener {

    public final DigitalSettingsDialog owner;
    public final int kind;

    public DigitalSettingsClickListener(DigitalSettingsDialog dialog, int kind) {
        this.kind = kind;
        this.owner = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                // Requires the channel's module to be a UartDecoder; otherwise the cast throws
                // ClassCastException.
                int index = ((UartDecoder) owner.renderer.getModule(owner.channel))
                    .detectBaudRate(
                            owner.decoder.dataBuffer,
                            owner.decoder.dataLength
                    );

                // A negative index means no rate matched, so a toast is shown instead.
                if (index > -1) {
                    ((UartDecoder) owner.renderer.getModule(owner.channel)).setBaudIndex(index);
                    owner.showChannel(owner.channel);
                } else {
                    App.showToastResource(R.string.not_found);
                }
                break;
            case 1:
                owner.dismiss();
                break;
            default:
                owner.renderer.getModule(owner.channel).start();
                break;
        }
    }
}
