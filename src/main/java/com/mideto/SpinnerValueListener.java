/*
 * Handles a spinner pick in the digital decoder settings dialog. kind, fixed at construction,
 * chooses which setting the picked position i changes: 0 UART parity, 1 CAN protocol mode, 2 CAN
 * hex output, 3 LIN raw hex, 4 shown channel, 5 decoder protocol, 6 UART baud, and any other value
 * UART data bits. The decoder cases fetch the module for the dialog's current channel and cast it,
 * so that channel must hold the matching decoder type. UART, CAN and LIN changes are saved to
 * PrefsStore as int arrays.
 */
package com.mideto;

import com.mideto.hscope.ui.materialspinner.MaterialSpinner;

public final class SpinnerValueListener implements SpinnerSelectionListener {
    public final DigitalSettingsDialog owner;
    public final int kind;

    public SpinnerValueListener(DigitalSettingsDialog owner, int position) {
        this.kind = position;
        this.owner = owner;
    }

    @Override
    public final void onItemSelected(MaterialSpinner spinner, int i, long l, Object obj) {
        switch (this.kind) {
            case 0: {
                int[] prefs = new int[3];
                DigitalSettingsDialog dialog = this.owner;
                UartDecoder uartDecoder = (UartDecoder) dialog.renderer
                    .getModule(dialog.channel);
                if (uartDecoder.frameLength == 9) {
                    uartDecoder.parityMode = 0;
                }
                // Parity is set before updateTiming so the recomputed timing uses it. UARTPref
                // always holds baudIndex, dataBits and parityMode, in that order.
                uartDecoder.parityMode = i;
                uartDecoder.updateTiming();
                prefs[0] = uartDecoder.baudIndex;
                prefs[1] = uartDecoder.dataBits;
                prefs[2] = uartDecoder.parityMode;
                PrefsStore.putObject(prefs, "UARTPref");
                break;
            }
            case 1: {
                int[] prefs = new int[2];
                DigitalSettingsDialog dialog = this.owner;
                CanDecoder canDecoder = (CanDecoder) dialog.renderer
                    .getModule(dialog.channel);
                canDecoder.protocolMode = i;
                // Cases 1 and 2 both write the full CANPref pair, protocol mode then hex flag as 1
                // or 0, so changing one keeps the other.
                prefs[0] = canDecoder.protocolMode;
                prefs[1] = canDecoder.hexOutput ? 1 : 0;
                PrefsStore.putObject(prefs, "CANPref");
                break;
            }
            case 2: {
                DigitalSettingsDialog dialog = this.owner;
                CanDecoder canDecoder = (CanDecoder) dialog.renderer
                    .getModule(dialog.channel);
                // Only position 1 turns hex output on; any other position turns it off.
                canDecoder.hexOutput = i == 1;
                PrefsStore.putObject(new int[] { canDecoder.protocolMode, canDecoder.hexOutput ? 1 : 0 }, "CANPref");
                break;
            }
            case 3: {
                DigitalSettingsDialog dialog = this.owner;
                LinDecoder linDecoder = (LinDecoder) dialog.renderer
                    .getModule(dialog.channel);
                linDecoder.showRawHex = i == 1;
                PrefsStore.putObject(new int[] { linDecoder.showRawHex ? 1 : 0 }, "LINPref");
                break;
            }
            case 4: {
                DigitalSettingsDialog dialog = this.owner;
                dialog.showChannel(i);
                break;
            }
            case 5: {
                DigitalSettingsDialog dialog = this.owner;
                // Position i is the protocol number, and replay true feeds the stored region to
                // the new decoder. If the attach is refused, the spinner is set back from the
                // current decoder's getFrameCount(), or to 0 when the slot is empty. The channel
                // view is refreshed either way.
                if (!dialog.decoder.channelIo
                    .attachModule(dialog.decoder.activeChannels[dialog.channel], i, true)) {
                    MaterialSpinner materialSpinner = dialog.decoderSpinner;
                    DigitalChannels digitalChannels = dialog.decoder;
                    AdcChannel adcChannel = digitalChannels.activeChannels[dialog.channel];
                    materialSpinner.setSelectedIndex(adcChannel.adcSettings != null ? adcChannel.adcSettings.getFrameCount() : 0);
                }
                dialog.showChannel(dialog.channel);
                break;
            }
            case 6: {
                DigitalSettingsDialog dialog = this.owner;
                ((UartDecoder) dialog.renderer.getModule(dialog.channel))
                    .setBaudIndex(i);
                // The spinner is reset from the baud index the decoder holds after setBaudIndex,
                // so it shows the stored value.
                dialog.baudSpinner.setSelectedIndex(((UartDecoder) dialog.renderer
                    .getModule(dialog.channel)).baudIndex);
                break;
            }
            default: {
                DigitalSettingsDialog dialog = this.owner;
                UartDecoder uartDecoder = (UartDecoder) dialog.renderer
                    .getModule(dialog.channel);
                // Data bits are the position plus 5, clamped to 5–9: position 0 gives 5, position
                // 4 gives 9, and position 6 would give 11, which is cut to 9.
                uartDecoder.dataBits = i + 5; // 5...9
                if (uartDecoder.dataBits < 5) {
                    uartDecoder.dataBits = 5;
                }
                if (uartDecoder.dataBits > 9) {
                    uartDecoder.dataBits = 9;
                }
                uartDecoder.updateTiming();
                int[] prefs = new int[3];
                prefs[0] = uartDecoder.baudIndex;
                prefs[1] = uartDecoder.dataBits;
                prefs[2] = uartDecoder.parityMode;
                PrefsStore.putObject(prefs, "UARTPref");
                dialog.showChannel(dialog.channel);
                break;
            }
        }
    }
}
