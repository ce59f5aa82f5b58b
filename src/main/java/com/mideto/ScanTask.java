/*
 * Runnable that dispatches on kind. Kind 0 processes samples on the engine. Kind 1 sends control
 * 64, 227 with value 1 to the engine's listener, and any other kind sends the same control with 0.
 */
package com.mideto;

public final class ScanTask implements Runnable {
    public final int kind;
    public final ScopeEngine2 owner;

    public ScanTask(ScopeEngine2 s, int k) {
        kind = k;
        owner = s;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                owner.processSamples();
                break;
            case 1: {
                ScopeController5 handle = owner.listener;
                ChannelRange[] ranges = ChannelTable.highFreqScales;
                handle.sendControl(64, 227, 1, 0);
                break;
            }
            default: {
                ScopeController5 handle = owner.listener;
                ChannelRange[] ranges = ChannelTable.highFreqScales;
                handle.sendControl(64, 227, 0, 0);
                break;
            }
        }
    }
}
