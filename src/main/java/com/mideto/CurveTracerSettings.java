/*
 * Drives a ScopeController5 for curve-tracer use through ScopeCommands. The constructor installs
 * fixed range and band tables in the SoundEngine. canHandle sends the channel ranges and
 * inversion, then the limits. process sends a series of command packets and ends by rewriting the
 * limits through canHandleCode, which also stores the level. Each limit is the middle of that
 * channel's table entry, computed by midpoint.
 */
package com.mideto;

public class CurveTracerSettings extends PacketHandler {
    public CurveTracerSettings(ScopeController5 deviceHandle, SoundEngine soundEngine) {
        super(deviceHandle);
        // In every entry except the last, the number times the count is 1.0E8; the last entry has
        // a count of 0.
        soundEngine.selectRange(new ChannelRange[]{new ToneFilter(25000.0d, 4000, false), new ToneFilter(50000.0d, 2000, false), new ToneFilter(100000.0d, 1000, false), new ToneFilter(250000.0d, 400, false), new ToneFilter(500000.0d, 200, false), new ToneFilter(1000000.0d, 100, false), new ToneFilter(5000000.0d, 20, false), new ToneFilter(1.0E7d, 10, false), new ToneFilter(2.5E7d, 4, false), new ToneFilter(5.0E7d, 2, false), new ToneFilter(1.25E8d, 0, false)}, 1000000.0d, 2.5E7d);
        soundEngine.bands = new ChannelRange[]{new ChannelRange(0.04d, 0, 2), new ChannelRange(0.07d, 2, 2), new ChannelRange(0.18d, 3, 2), new ChannelRange(0.38d, 0, 1), new ChannelRange(0.78d, 2, 1), new ChannelRange(1.95d, 3, 1), new ChannelRange(3.9d, 0, 0), new ChannelRange(7.8d, 2, 0), new ChannelRange(20.0d, 3, 0)};
    }

    @Override // com.mideto.PacketHandler
    public final boolean canHandle(ChannelState[] channelFilterArr) {
        // The inversion flags are passed negated.
        int code1 = ScopeCommands.configureChannels(this.output, channelFilterArr[0].getCurrentRange(), channelFilterArr[1].getCurrentRange(), !channelFilterArr[0].inverted, !channelFilterArr[1].inverted);
        int code2 = ScopeCommands.writeLimits(this.output, midpoint(0, channelFilterArr[0].value), midpoint(1, channelFilterArr[1].value), this.level);
        // Both calls always run, and the result is true only when each of them returns 0.
        return code1 == 0 && code2 == 0;
    }

    @Override // com.mideto.PacketHandler
    public final void process(ChannelState[] channelFilterArr, ChannelRange channelRange) {
        int mode = TriggerController.instance.mode;
        int channelMode = mode == 1 ? 3 : 2;
        if (TriggerController.isState(0)) {
            channelMode = 2;
        }
        int TriggerCoupling = TriggerController.instance.flags == 0 ? 0 : 1;
        ScopeController5 device = this.output;
        // Both channels active gives 2. Only channel 1 active gives 3. Channel 0 alone, or no
        // active channel, gives 0.
        byte channelMask = channelFilterArr[0].isActive() && channelFilterArr[1].isActive() ? (byte)2 : channelFilterArr[1].isActive() ? (byte)3 : 0;
        ScopeCommands.sendChecked(device, new byte[]{}, false);
        byte[] packet;
        packet = new byte[4];
        packet[0] = 11;
        packet[1] = 15;
        packet[2] = (byte) channelMask;
        ScopeCommands.sendChecked(device, packet, false);
        ScopeCommands.sendChecked(device, new byte[]{}, false);
        // Weight is sent as a 16-bit little-endian value, inverted after subtracting 2
        int encodedWeight  = channelRange.weight > 0 ? (~(channelRange.weight- 2)) : 0;
        int weightMode = channelRange.weight > 0 ? 2 : 1;
        packet = new byte[8];
        packet[0] = 14;
        packet[1] = 0;
        packet[2] = (byte) weightMode;
        packet[3] = 0;
        packet[4] = (byte) encodedWeight;
        packet[5] = (byte) (encodedWeight >> 8);
        packet[6] = 0;
        packet[7] = 0;
        ScopeCommands.sendChecked(device, packet, false);
        // Only this last empty packet passes true, and only when the range's flag is 1.
        ScopeCommands.sendChecked(device, new byte[]{}, channelRange.flag == 1);
        canHandleCode(level, channelFilterArr);
    }

    @Override // com.mideto.PacketHandler
    public final boolean canHandleCode(int level, ChannelState[] channelFilterArr) {
        this.level = level;
        return ScopeCommands.writeLimits(this.output, midpoint(0, channelFilterArr[0].value), midpoint(1, channelFilterArr[1].value), this.level) == 0;
    }

    public final int midpoint(int channel, int i) {
        // Adds half the span to the low end, using integer division: low 100 and high 201 give 101
        // / 2 = 50, plus 100 = 150.
        return ((tables[channel][i][1] - (int) tables[channel][i][0]) / 2) + tables[channel][i][0];
    }
}
