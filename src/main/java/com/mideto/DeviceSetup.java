/*
 * Brings the device into a known acquisition state and lays out the open analog channels.
 * initialize restarts acquisition, programs and opens every analog channel, configures the decoder
 * and capture handler, and picks the display and cursor modes. It then calls updateLayout, which
 * spaces enabled channels vertically and moves the current mode's channel to the front of the
 * channel order. Subclasses supply readiness checks and mode switching.
 */
package com.mideto;

import java.util.ArrayList;

public abstract class DeviceSetup {

    public final AutoHost delegate;

    public abstract boolean isReady();

    public abstract void setMode(int mode);

    public void updateLayout() {
        DeviceController d = DeviceController.instance;
        ScopeController4 open_ch;

        // Counts open channels among the first four. If none is open, the division below throws
        // ArithmeticException, so at least one must be open.
        int assigned_ch = 0;
        for (int i = 0; i < 4; i++) {
            if (ChannelManager.getChannel(i).isOpen()) {
                assigned_ch++;
            }
        }
        // Splits 550 units into equal bands and places each enabled channel at a band center
        // measured down from 275. With two channels, height is 550 / 4 = 137, giving offsets 275 -
        // 137 = 138 and 275 - 3 * 137 = -136.
        int height = 550 / (2 * assigned_ch);
        assigned_ch = 0;
        for (int i = 0; i < d.channelCount; i++) {
            open_ch = ChannelManager.getAnalogChannel(i);
            if (open_ch.enabled) {
                open_ch.setVoltIndex(275 - (2 * assigned_ch + 1) * height);
                assigned_ch++;
            }
        }

        DecoderRegistry.currentHandler();
        int lastChannel = Channel.mode; // Get current mode
        // Finds where the first entry of the display order sits in the channel array. If that is
        // already the current mode's channel, nothing changes.
        int firstChannel = java.util.Arrays.asList((ScopeConnection2[]) ChannelManager.getInstance().channels).indexOf(((ArrayList) ChannelManager.getInstance().channelOrder).get(0));
        if (firstChannel == lastChannel) {
            return;
        }
        ChannelManager manager = ChannelManager.getInstance();
        ScopeConnection2[] channels = (ScopeConnection2[]) manager.channels;
        // Only a valid, open channel is moved to the front and started.
        if (ChannelManager.isValidIndex(lastChannel) && channels[lastChannel].isOpen()) {
            manager.moveToFront(lastChannel);
            channels[lastChannel].start();
        }
    }

    public void initialize() {
        DeviceController d = DeviceController.instance;
        ScopeController4 open_ch;
        ScopeController6 core = ScopeController6.getInstance();
        // Stopping before starting makes acquisition restart even when it was already running.
        core.stopAcquisition();
        core.startAcquisition();
        core.commands.sendCommand(59);
        // Channel initialization
        for (int i = 0; i < d.channelCount; i++) {
            open_ch = ChannelManager.getAnalogChannel(i);
            open_ch.commander.writeRegister(0, 2);
            open_ch.commander.sendChannelCommand(61, false);
            open_ch.setRange(1E06);
            open_ch.setMode();
            // A channel whose mode3 is still 0 after setMode also gets resetMode.
            if (open_ch.mode3 == 0) {
                open_ch.resetMode();
            }

            // Opening comes after the registers and range are set, so every analog channel ends
            // initialization open.
            if (!ChannelManager.isChannelOpen(i)) ChannelManager.openChannel(i);
        }

        // Get the channel registers decoder
        ChannelRegisters cd = (ChannelRegisters) DecoderRegistry.getInstance().parser;
        cd.setRange(0);
        cd.reset();
        cd.sampleRate = 200;
        cd.registers.writeRegister(0x100, 0);
        cd.registers.sendCommand(0x41);

        // Get the current capture handler
        FpgaChannelBlock ch = (FpgaChannelBlock) DecoderRegistry.currentHandler();
        ch.glHelper.writeRegister(0x3000, 0);
        ch.glHelper.sendCommand(0x1B);
        ch.glHelper.writeRegister(0xb000, 0);
        ch.glHelper.sendCommand(0x1B);
        Channel.findRange(0, Channel.mode).setMode(0);
        int init_index = Channel.mode;
        if (!ChannelManager.isChannelOpen(init_index)) ChannelManager.openChannel(init_index);

        DisplaySettings2 data = DisplaySettings2.getInstance();
        // Display mode 2 with value 4 is used only when channel 4 is open and the math channel is
        // in mode 2; otherwise display mode is 0.
        if (ChannelManager.isChannelOpen(4) && ChannelManager.getMathChannel().mode == 2) {
            data.setMode(2);
            data.values[2] = 4;
            data.handler.refresh();
        } else {
            data.setMode(0);
        }

        FrameCache.getInstance().setMode(0);

        ScopeHost cursor = ScopeHost.getInstance();
        ScopeController6.getInstance();
        cursor.setCursorType(0, 0L);

        // updateLayout runs last because it counts the channels opened above.
        updateLayout();
    }

    public DeviceSetup(AutoHost d) { delegate = d; }
}
