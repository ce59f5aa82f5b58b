/*
 * Sends one channel setting to the scope device on a worker thread, and mode picks which one. Mode
 * 0 sends the channel's band weight with control 224 for state 0 or 225 for state 1, then applies
 * the gain locally. Any other mode packs both channels' disabled flags into one value for control
 * 229, then applies the band locally. While the listener reports isStopping, a successful send
 * sets acquiring, and mode 1 also wraps its send between control 227 with 0 and 227 with 1. A
 * failed send is reported as event 202 or 203.
 */
package com.mideto;

public final class ChannelRunnable implements Runnable {
    public final int mode;
    public final ScopeDevice2 handler;
    public final int channel;
    public final int state;

    public ChannelRunnable(ScopeDevice2 handler, int channel, int state, int mode) {
        this.mode = mode;
        this.handler = handler;
        this.channel = channel;
        this.state = state;
    }

    @Override
    public final void run() {
        boolean ok;
        switch (this.mode) {
            case 0: {
                int code = this.handler.bands[this.channel].weight;
                ok = false;
                // A state other than 0 or 1 sends nothing, leaves ok false and ends up reporting
                // 202.
                if (this.state == 0) {
                    ScopeController5 device = this.handler.listener;
                    ChannelRange[] scales = ChannelTable.highFreqScales;
                    ok = device.sendControl(64, 224, code, 0);
                }
                if (this.state == 1) {
                    ScopeController5 device = this.handler.listener;
                    ChannelRange[] scales = ChannelTable.highFreqScales;
                    ok = device.sendControl(64, 225, code, 0);
                }
                if (ok) {
                    ScopeDevice2.applyChannelGain(this.handler, this.state, this.channel);
                    if (this.handler.listener.isStopping()) {
                        this.handler.acquiring = true;
                    }
                } else {
                    this.handler.listener.setSize(202);
                }
                return;
            }
            default: {
                // One flag per channel, set when the channel is disabled: channel 0 in bit 0, channel 1 in bit 4
                int[] flags = new int[2];
                if (this.handler.channels[0].isActive()) {
                    flags[0] = 0;
                } else {
                    flags[0] = 1;
                }
                if (this.handler.channels[1].isActive()) {
                    flags[1] = 0;
                } else {
                    flags[1] = 1;
                }
                // The channel being changed takes its flag from the requested state instead, where
                // state 1 means enabled.
                flags[this.channel] = (this.state == 1 ? 0 : 1);
                // Example: channel 1 inactive, and channel 0 switched off, gives flags {1, 1} and
                // value 1 + 16 = 17. Switching channel 0 on instead gives 16.
                int value = flags[0] | flags[1] * 16;
                if (this.handler.listener.isStopping()) {
                    ScopeController5 device = this.handler.listener;
                    ChannelRange[] scales = ChannelTable.highFreqScales;
                    device.sendControl(64, 227, 0, 0);
                }
                ScopeController5 device = this.handler.listener;
                ChannelRange[] scales = ChannelTable.highFreqScales;
                ok = device.sendControl(64, 229, value, 0);
                if (ok) {
                    this.handler.applyBand(this.channel, this.state, true);
                    if (this.handler.listener.isStopping()) {
                        this.handler.acquiring = true;
                    }
                } else if (this.handler.notifyEnabled) {
                    this.handler.listener.setSize(203);
                }
                if (this.handler.listener.isStopping()) {
                    this.handler.listener.sendControl(64, 227, 1, 0);
                }
            }
        }
    }
}
