package com.mideto;

public final class ViewUpdater implements Runnable {
    public final int index;
    public final int kind;
    public final BoardController owner;

    public ViewUpdater(BoardController spectrumController, int i, int i2) {
        this.kind = i2;
        this.owner = spectrumController;
        this.index = i;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                BoardController spectrumController = owner;
                BoardController.selectGainA(spectrumController, index);
                spectrumController.applyGainSettings();
                return;
            case 1:
                // Kind 0 and other kinds pick gain A or B; kind 1 changes the sample rate.
                int val = owner.getRateSettings()[index].code;
                int val2 = owner.getRateSettings()[index].divider;

                if (!owner.channels[0].enabled) {
                    // Bit 0x10 is set in the rate code when channel 0 is disabled.
                    val |= 0x10;
                }
                if (owner.session.controlRequest(128, 148, val, 0)) {
                    // Rates up to 500 kHz use a 2048-sample buffer; faster ones use 131072 in mono
                    // mode.
                    if (owner.getRateSettings()[index].rate <= 500000.0d) {
                        owner.bufferSize = 2048;
                        owner.monoFlag = false;
                        if (PrefsStore.getBoolean2("setHighRes", false) && owner.highResSupported) {
                            // High-res length is 16384 / (2 × divider); e.g. divider 4 gives 2048.
                            owner.configureHighRes(16384 / (val2 * 2), 2);
                        }
                    } else {
                        owner.bufferSize = 131072;
                        owner.monoFlag = true;
                    }
                    BoardController.setSampleRateIndex(owner, index);
                    owner.sampleDivider = val2;
                    RawChannelSettings[] arr = owner.getRateSettings();
                    owner.applyDivider(arr[index].divider);

                    if (owner.session.isRunning()) {
                        // A running session is flagged to refresh with the new rate.
                        owner.pendingRefresh = true;
                    }
                } else {
                    // A failed control request reports error 200 and leaves the settings
                    // unchanged.
                    owner.session.reportError(200);
                }
                return;
            default:
                BoardController spectrumController3 = owner;
                BoardController.selectGainB(spectrumController3, index);
                spectrumController3.applyGainSettings();
                return;
        }
    }
}
