/*
 * Runs one queued band or gain change against a sound engine, with kind choosing which concrete
 * engine type the shared target is cast to and how the change reaches the hardware. Kind 0 writes
 * USB registers through DeviceReader.readRegister. It then judges success from the static
 * DeviceReader.lastCount. Kind 1 packs the band weights of both channels into a single control
 * transfer, and any other kind sends the band weight as a one-byte command. On success each branch
 * updates the engine's own state. On failure kinds 0 and the default report code 202 through
 * listener.setSize, while kind 1 calls relayScrollB.
 */
package com.mideto;

public final class CommandSendTask implements Runnable {
    public final int kind;
    public final SoundEngine target;
    public final int index;
    public final int mode;

    public CommandSendTask(SoundEngine target, int index, int mode, int kind) {
        this.kind = kind;
        this.target = target;
        this.index = index;
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                int channel = this.index;
                // Clamps an index at or past the end of channels[0].ranges to the last entry. An
                // index exactly equal to the length is clamped too, so bands[channel] stays within
                // range.
                if (channel >= ((ScopeController2) this.target).channels[0].ranges.length) {
                    channel = ((ScopeController2) this.target).channels[0].ranges.length - 1;
                }

                UsbScopeDevice transport = ((ScopeController2) this.target).listener.transport;

                int mode = this.mode;
                int currentBand = ((ScopeController2) this.target).bands[channel].weight;

                // Mode 0 selects the first prefix, and every other mode selects the second one.
                String prefix = (mode == 0) ? "0201" : "0202";
                // Band weights above 2 get one first write and weights of 2 or less get the other.
                // Both store their result in lastCount.
                if (currentBand > 2) {
                    DeviceReader.lastCount = DeviceReader.readRegister(transport, prefix + "06020000000901");
                } else {
                    DeviceReader.lastCount = DeviceReader.readRegister(transport, prefix + "06020000002e05");
                }

                // Only weights 1 to 6 send a second write, with 2 and 3 sharing one. For any other
                // weight, such as 0 or 7, lastCount keeps the result of the first write.
                switch (currentBand) {
                    case 1:
                        DeviceReader.lastCount = DeviceReader.readRegister(transport, prefix + "04020000002400");
                        break;
                    case 2:
                    case 3:
                        DeviceReader.lastCount = DeviceReader.readRegister(transport, prefix + "04020000005900");
                        break;
                    case 4:
                        DeviceReader.lastCount = DeviceReader.readRegister(transport, prefix + "0402000000e600");
                        break;
                    case 5:
                        DeviceReader.lastCount = DeviceReader.readRegister(transport, prefix + "0402000000fe01");
                        break;
                    case 6:
                        DeviceReader.lastCount = DeviceReader.readRegister(transport, prefix + "04020000005c06");
                        break;
                }

                // Success depends only on the count from the last write made, because each write
                // overwrites lastCount.
                if (DeviceReader.lastCount > 0) {
                    ScopeController2.setChannelGain((ScopeController2) this.target, this.mode, channel);
                } else {
                    ((ScopeController2) this.target).listener.setSize(202);
                }
                return;
            }

            case 1: {
                // The old value is captured before setValue replaces it, so the failure path can
                // pass it to relayScrollB.
                int previousBand = ((ScopeEngine2) this.target).channels[this.index].value;
                ((ScopeEngine2) this.target).channels[this.index].setValue(this.mode);

                // The weights are read after setValue, so the channel at this.index already
                // reflects the new mode.
                int channel0Band = ((ScopeEngine2) this.target).bands[((ScopeEngine2) this.target).channels[0].value].weight;
                int channel1Band = ((ScopeEngine2) this.target).bands[((ScopeEngine2) this.target).channels[1].value].weight;

                ScopeController5 handle = ((ScopeEngine2) this.target).listener;
                ChannelRange[] ranges = ChannelTable.highFreqScales;

                // Swaps the two low bits of channel1Band and drops the higher bits. Weight 1 (01)
                // gives 2 (10), weight 2 gives 1, and weight 3 gives 3.
                int bandMask = ((channel1Band >> 1) & 1)
                        | ((channel1Band & 1) << 1);
                // For example, channel0Band 3 and channel1Band 1 give 3<<2 | 2<<4 = 12 | 32 = 44.
                int controlValue = channel0Band << 2 | bandMask << 4;

                // The boolean result of the control transfer decides between relayScrollA with the
                // new mode and relayScrollB with the previous band.
                if (handle.sendControl(64, 224, controlValue, 0)) {

                    ScopeEngine2.relayScrollA((ScopeEngine2) this.target, this.index, this.mode);

                    // A restart is flagged only after a successful send, and only while the
                    // listener reports it is stopping.
                    if (((ScopeEngine2) this.target).listener.isStopping()) {
                        ((ScopeEngine2) this.target).needsRestart = true;
                    }
                } else {
                    ScopeEngine2.relayScrollB((ScopeEngine2) this.target, this.index, previousBand);
                }
                return;
            }

            default: {
                int band = ((ScopeSampler) this.target).bands[this.index].weight;

                // The band weight itself, narrowed to a char, is the command argument. Gain is
                // applied only if the send succeeds.
                if (((ScopeSampler) this.target).listener.sendCommand(224, (char) band)) {
                    ScopeSampler.setChannelGainDirect((ScopeSampler) this.target, this.mode, this.index);

                    if (((ScopeSampler) this.target).listener.isStopping()) {
                        ((ScopeSampler) this.target).restartPending = true;
                    }
                } else {
                    ((ScopeSampler) this.target).listener.setSize(202);
                }
            }
        }
    }
}
