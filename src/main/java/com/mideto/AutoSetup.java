/*
 * Puts the scope into a default state for decoding a serial bus, then arranges the analog traces
 * on screen. The constructor creates one ChannelBinding for each of the four analog channels.
 * initialize restarts acquisition and gives every analog channel the same register, range,
 * timebase, scale and gain values, opening any that are closed. It then resets the decoder and
 * scans digital channels 9 and 10. The first open one decides how its packet is configured, and
 * either sets a horizontal scale index directly or supplies a rate from which one is derived.
 * updateLayout runs last, after the channels have been opened.
 */
package com.mideto;

import java.nio.ByteBuffer;

public class AutoSetup extends DeviceSetup {
    /**
     * Holds one binding per analog channel, indexed by channel number 0 to 3; setMode indexes it
     * directly.
     */
    public final ChannelBinding[] channelSetups;

    public AutoSetup(AutoHost host) {
        super(host);
        ChannelBinding[] bindings = new ChannelBinding[4];

        for (int channel = 0; channel < 4; ++channel) {
            bindings[channel] = new ChannelBinding(host, ChannelManager.getAnalogChannel(channel));
        }

        this.channelSetups = bindings;
    }


    @Override
    public final void initialize() {
        // Acquisition is stopped and restarted before any channel register is written, and command
        // 59 is sent only after the restart.
        ScopeController6 controller = ScopeController6.getInstance();
        controller.stopAcquisition();
        controller.startAcquisition();
        controller.commands.sendCommand(59);

        for (int channel = 0; channel < 4; ++channel) {
            ScopeController4 deviceBase = ChannelManager.getAnalogChannel(channel);
            ChannelAction commander = deviceBase.commander;
            commander.writeRegister(0, 2);
            commander.sendChannelCommand(61, false);
            deviceBase.setRange(1000000.0);
            deviceBase.setMode();
            // resetMode runs only when setMode has left mode3 at zero.
            if (deviceBase.mode3 == 0) {
                deviceBase.resetMode();
            }

            deviceBase.setTimeBase(6);
            deviceBase.buffer.scale = 10.0;
            deviceBase.commander.sendChannelCommand(7, false);
            deviceBase.buffer.gain = 1.0;

            delegate.getClass();

            // Channels that are already open are left alone, so calling initialize again does not
            // reopen them.
            if (!ChannelManager.isChannelOpen(channel)) {
                ChannelManager.openChannel(channel);
            }
        }

        // The registry's parser is cast to ChannelRegisters, so it must be that type here or a
        // ClassCastException is thrown.
        ChannelRegisters decoder = (ChannelRegisters) DecoderRegistry.getInstance().parser;
        decoder.reset();
        decoder.sampleRate = 200L;
        DeviceController2 registers = decoder.registers;
        registers.writeRegister(256, 0);
        registers.sendCommand(65);
        DisplaySettings2.getInstance().setMode(0);
        FrameCache.getInstance().setMode(0);
        ScopeHost.getInstance().setOffset(0, 0L);
        ScopeHost host = ScopeHost.getInstance();
        // The scan below sets busIndex and rate. rate stays 0 when no bus is open or when the
        // packet kind sets the scale itself.
        int busIndex = 9;
        int rate = 0;

        // The first open serial bus decides the setup
        while (busIndex <= 0xa) {
            DeviceSession session = ChannelManager.getDigitalChannel(busIndex);
            if (session != null && session.open) {

                // The decoder range is one below the bus index: 8 for bus 9 and 9 for bus 10.
                decoder.setRange(busIndex - 1);

                AbstractPacket packet = session.devices[0];
                // Only the first device of the session is used, and each case casts it to the
                // class for that count. Kinds 0, 1, 2 and 5 report a rate that feeds the scale
                // computation below. Kinds 3, 4 and 6 set a fixed scale index instead and leave
                // rate at 0.
                switch (packet.count) {
                    case 0: {
                        SerialConfig serial = (SerialConfig) packet;
                        serial.mode = 1;
                        serial.writeHeader();
                        rate = serial.baudRate;
                        break;
                    }
                    case 1: {
                        BaudRateChannel baudChannel = (BaudRateChannel) packet;
                        baudChannel.writeHeader();
                        rate = baudChannel.baudRate;
                        break;
                    }
                    case 2: {
                        SensorConfig sensor = (SensorConfig) packet;
                        sensor.writeHeader();
                        rate = sensor.maxValue;
                        break;
                    }
                    case 3: {
                        AbstractPacket filter = (ChannelFilter) packet;
                        filter.writeHeader();
                        filter.writeHeader();
                        filter.writeHeader();
                        BaseChannel analog = ChannelManager.getAnalogChannel(0);
                        if (analog != null) {
                            NativeBuffer nativeBuffer = analog.session;
                            if (nativeBuffer != null) {
                                long mask = 65536L;
                                ByteBuffer buffer = nativeBuffer.buffer;
                                // Sets bit 16 (mask 65536) of the long at byte offset 4 in analog
                                // channel 0's native buffer and keeps every other bit. The write
                                // is skipped if channel 0 or its buffer is absent.
                                buffer.putLong(4, mask | buffer.getLong(4) & ~mask);
                            }
                        }
                        host.setScaleIndex(25);
                        break;
                    }
                    case 4: {
                        AbstractPacket buffered = (BufferedChannel2) packet;
                        BaseChannel analog = ChannelManager.getAnalogChannel(0);
                        if (analog != null) {
                            NativeBuffer nativeBuffer = analog.session;
                            if (nativeBuffer != null) {
                                long mask = 65536L;
                                ByteBuffer buffer = nativeBuffer.buffer;
                                // Makes the same bit-16 update as kind 3, but before this packet's
                                // header is written.
                                buffer.putLong(4, mask | buffer.getLong(4) & ~mask);
                            }
                        }
                        buffered.writeHeader();
                        host.setScaleIndex(21);
                        break;
                    }
                    case 5: {
                        LimitedCounter counter = (LimitedCounter) packet;
                        counter.writeHeader();
                        rate = counter.maxSamples;
                        break;
                    }
                    case 6: {
                        ProbeSetting probe = (ProbeSetting) packet;
                        probe.mode = 1;
                        probe.writeHeader();
                        host.setScaleIndex(24);
                        break;
                    }
                    default:
                        break;
                }
                // Only the first open bus is configured; this break ends the scan.
                break;
            }
            ++busIndex;
        }

        if (rate > 0) {
            int scaleIndex = 13;
            if (rate > 0) {
                double[] scales = {1000.0, 500.0, 200.0, 100.0, 50.0, 20.0, 10.0, 5.0, 2.0, 1.0, 0.5, 0.2, 0.1,
                        0.05, 0.02, 0.01, 0.005, 0.002, 0.001, 0.0005, 0.0002, 0.0001, 5e-05, 2e-05, 1e-05,
                        5e-06, 2e-06, 1e-06, 5e-07, 2e-07, 1e-07, 5e-08, 2e-08, 1e-08, 5e-09, 2e-09, 1e-09};
                // The loop picks the scale step that brackets 9.6 / rate, finding the first i with
                // scales[i] > target >= scales[i + 1]. Since next is at most 36, the result is i +
                // 1. For rate 115200 the target is about 8.33e-5, which lies between scales[21] =
                // 1e-4 and scales[22] = 5e-5, giving index 22. If no pair brackets the target, the
                // default 13 is kept.
                double target = 9.6 / rate;

                for (int i = 0; i < 36; i++) {
                    if (scales[i] > target) {
                        int next = i + 1;
                        if (target >= scales[next]) {
                            scaleIndex = (next > 37 ? 18 : i) + 1;
                            break;
                        }
                    }
                }
            }

            host.setScaleIndex(scaleIndex);
        }

        // Layout is computed after the loop above has opened the channels, so they are included in
        // the count.
        this.updateLayout();
    }

    @Override
    public final boolean isReady() {
        throw new UnsupportedOperationException("Method not decompiled: com.micsig.tbook.scope.Auto.SerialBusAutoAtion.onAtion(com.micsig.tbook.scope.fpga.FPGA_Status):boolean");
    }

    @Override
    public final void setMode(int index) {
        // Non-analog indices are ignored, which keeps the array access within the four bindings.
        if (ChannelManager.isAnalogIndex(index)) {
            this.channelSetups[index].getClass();
        }
    }

    @Override
    public final void updateLayout() {
        int openCount = 0;

        for (int i = 0; i < 4; ++i) {
            if (ChannelManager.getChannel(i).isOpen()) {
                ++openCount;
            }
        }

        // Spread the active channels evenly over the screen height
        int spacing = 550 / (openCount * 2);
        int slot = 0;

        for (int index = 0; index < 4; ++index) {
            ScopeController4 channel = ChannelManager.getAnalogChannel(index);
            if (channel.enabled) {

                // The 550-pixel height is split into 2 * openCount half-slots, and each enabled
                // channel is centred in its own slot, measured down from 275. With two open
                // channels, spacing is 137 and the offsets are 138 and -136. slot advances only
                // for enabled channels.
                int offset = 275 - (slot * 2 + 1) * spacing;

                channel.setVoltIndex(offset);
                ++slot;
            }
        }
    }
}
