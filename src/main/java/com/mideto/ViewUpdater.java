/*
 * Runs a deferred BoardController change. Kind 0 applies a scale, and any kind other than 0 or 1
 * applies a filter, each followed by applyGainSettings. Kind 1 switches the sampling range: it
 * sends the range to the device first and updates the buffer settings only when the device accepts
 * it.
 */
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
                BoardController.baseSetScale(spectrumController, index);
                spectrumController.applyGainSettings();
                return;
            case 1:
                int val = owner.getRanges()[index].weight;
                int val2 = owner.getRanges()[index].step;

                if (!owner.channels[0].enabled) {
                    // Bit 0x10 marks channel 0 as disabled, so weight 5 is sent as 21.
                    val |= 0x10;
                }
                if (owner.listener.sendControl(128, 148, val, 0)) {
                    // A frequency of 500000 or less uses the 2048 buffer. Above that, the buffer
                    // is 131072 and monoFlag is set.
                    if (owner.getRanges()[index].frequency <= 500000.0d) {
                        owner.bufferSize = 2048;
                        owner.monoFlag = false;
                        if (PrefsStore.getBoolean2("setHighRes", false) && owner.highResMode) {
                            // High resolution needs both the preference and highResMode. Step 4
                            // gives 16384/8 = 2048.
                            owner.setParam(16384 / (val2 * 2), 2);
                        }
                    } else {
                        owner.bufferSize = 131072;
                        owner.monoFlag = true;
                    }
                    BoardController.baseSetRange(owner, index);
                    owner.blockSize = val2;
                    ChannelRange[] arr = owner.getRanges();
                    owner.setBufferSizeCode(arr[index].step);

                    if (owner.listener.isStopping()) {
                        owner.pendingRefresh = true;
                    }
                } else {
                    // A rejected control request leaves the range unchanged and calls setSize(200)
                    // on the listener.
                    owner.listener.setSize(200);
                }
                return;
            default:
                BoardController spectrumController3 = owner;
                BoardController.baseSetFilter(spectrumController3, index);
                spectrumController3.applyGainSettings();
                return;
        }
    }
}
