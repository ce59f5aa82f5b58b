/*
 * Runnable that applies a channel setting to a HighResEngine along one of three paths picked by
 * the action code. Action 0 rebuilds a coupling mask for both channels and sends it as command
 * 229. Action 1 sets parameter 0x13, but only for channel 0. Any other code calls dispatchBand.
 * Paths 0 and 1 wrap the change in command 227, with 0 before and 1 after, but only while the
 * listener reports isStopping.
 */
package com.mideto;

public final class MeasureTask2 implements Runnable {

    public final int action;
    public final HighResEngine engine;
    public final int channel;
    public final int value;

    public MeasureTask2(HighResEngine engine, int channel, int value, int action) {
        this.action = action;
        this.engine = engine;
        this.channel = channel;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                SoundEngine engine = this.engine;
                int channelToUpdate = channel;
                int coupling = value;

                // One bit per channel: 0 if the channel is enabled, 1 if not. The updated channel
                // then takes 0 when coupling is 1 and 1 otherwise.
                int[] couplingBits = new int[2];
                couplingBits[0] = engine.channels[0].enabled ? 0 : 1;
                couplingBits[1] = engine.channels[1].enabled ? 0 : 1;
                couplingBits[channelToUpdate] = (coupling == 1 ? 0 : 1);

                // Channel 1's bit lands at bit 4 and channel 0's at bit 0. For example, bits {1,0}
                // give 0x01 and bits {0,1} give 0x10.
                int couplingMask = couplingBits[1] * 16 | couplingBits[0];

                if (engine.listener.isStopping()) {
                    engine.listener.sendCommand(227, 0);
                }

                ScopeController5 listener = engine.listener;

                boolean success
                        = listener.sendCommand(229, couplingMask);

                if (success) {
                    engine.applyBand(channelToUpdate, coupling, true);
                } else {
                    engine.listener.setSize(0xCB);
                }

                if (engine.listener.isStopping()) {
                    engine.listener.sendCommand(227, 1);
                }
                return;
            }
            case 1: {
                HighResEngine instance = engine;
                int channelIndex = channel;
                int couplingMode = value;

                if (channelIndex == 0) {
                    if (instance.listener.isStopping()) {
                        instance.listener.sendCommand(0xE3, 0);
                    }

                    instance.setParam(couplingMode, 0x13);

                    if (instance.listener.isStopping()) {
                        instance.listener.sendCommand(0xE3, 1);
                    }
                }
                return;
            }
            default: {
                HighResEngine.dispatchBand(engine, channel, value);
                return;
            }
        }
    }
}
