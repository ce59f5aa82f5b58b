/*
 * Holds one channel's sample rate and range index and drives a ConfigView with fixed register
 * writes and commands. setRange stores the range first, then resets the view, writes a register
 * and sends a command.
 */
package com.mideto;

public class ChannelRegisters {
    public long sampleRate;
    public int range;
    public final ConfigView registers;

    public ChannelRegisters() {
        sampleRate = 50000000L;
        range = 0;
        registers = new ConfigView(this);
    }

    public final void setRange(int range) {
        this.range = range;
        registers.reset();
        registers.writeRegister(0xb691, 0);
        registers.sendCommand(0x0c);
    }

    public final void reset() {
        registers.writeRegister(0x80, 0);
        registers.sendCommand(0x40);
    }
}
