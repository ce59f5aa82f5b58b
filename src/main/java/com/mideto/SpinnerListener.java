/*
 * Routes item selections from the spinners of DigitalSettingsDialog2 by kind: channel choice,
 * decoder attachment, and the UART baud, data-bit and parity settings of the selected channel.
 * Each UART kind assumes the selected channel's module is a UartDecoder, and the data-bit and
 * parity kinds store the current baud, data bits and parity as one int array under UARTPref.
 */
package com.mideto;

import com.mideto.hscope.ui.materialspinner.MaterialSpinner;

public final class SpinnerListener implements SpinnerSelectionListener {
    public final int kind;
    public final DigitalSettingsDialog2 owner;

    public SpinnerListener(DigitalSettingsDialog2 owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onItemSelected(final MaterialSpinner parent, final int position, final long id, final Object item) {
        switch (kind) {
            case 0: {
                final DigitalSettingsDialog2 self = owner;
                final int iconRes = position;
                self.updateForChannel(iconRes);
                break;
            }
            case 1: {
                final DigitalSettingsDialog2 self = owner;
                final int iconRes = position;
                final ModuleManager holder = self.settings.channelIo;
                final boolean isAdc = true;
                final AdcChannel adc = self.settings.activeChannels[self.selectedChannel];
                // If attaching the decoder fails, the spinner is moved back to the channel's
                // current frame count, or 0 when it has no ADC settings, so it matches the stored
                // state.
                if (holder.attachModule(adc, iconRes, isAdc)) {
                    self.updateForChannel(self.selectedChannel);
                    break;
                }
                self.decoderSpinner.setSelectedIndex(self.settings.activeChannels[self.selectedChannel].adcSettings != null ? self.settings.activeChannels[self.selectedChannel].adcSettings.getFrameCount() : 0);
                self.updateForChannel(self.selectedChannel);
                break;
            }
            case 2: {
                final DigitalSettingsDialog2 self = owner;
                final int iconRes = position;
                (((UartDecoder) self.decoderConfig.getModule(self.selectedChannel))).setBaudIndex(iconRes);
                // Reading baudIndex back after the setter makes the spinner show the index the
                // decoder actually kept.
                self.baudSpinner.setSelectedIndex((((UartDecoder) self.decoderConfig.getModule(self.selectedChannel))).baudIndex);
                break;
            }
            case 3: {
                final DigitalSettingsDialog2 self = owner;
                final int iconRes = position;
                final var uartDecoder = ((UartDecoder) self.decoderConfig.getModule(self.selectedChannel));
                // The position maps to bits by adding 5 and is then clamped to 5..9: position 0
                // gives 5 bits, position 4 gives 9, and position 6 would give 11, which is cut to
                // 9.
                uartDecoder.dataBits = iconRes + 5;
                if (uartDecoder.dataBits < 5) uartDecoder.dataBits = 5;
                else if (uartDecoder.dataBits > 9) uartDecoder.dataBits = 9;
                uartDecoder.updateTiming();
                FeatureFlags2.putObject(new int[]{uartDecoder.baudIndex, uartDecoder.dataBits, uartDecoder.parityMode}, "UARTPref");
                self.updateForChannel(self.selectedChannel);
                break;
            }
            // Every kind other than 0 to 3 lands here and sets the parity mode from the position.
            default: {
                final DigitalSettingsDialog2 self = owner;
                final int iconRes = position;
                final var uartDecoder = ((UartDecoder) self.decoderConfig.getModule(self.selectedChannel));
                if (uartDecoder.frameLength == 9) uartDecoder.parityMode = 0;
                uartDecoder.parityMode = iconRes;
                uartDecoder.updateTiming();
                FeatureFlags2.putObject(new int[]{uartDecoder.baudIndex, uartDecoder.dataBits, uartDecoder.parityMode}, "UARTPref");
                break;
            }
        }
    }
}
