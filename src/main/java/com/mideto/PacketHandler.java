/*
 * Holds a shared code table, a buffer size, a volatile table array and a level for a
 * ScopeController5. canHandle and canHandleCode return false and process does nothing.
 */
package com.mideto;

public class PacketHandler {

    public static final short[] codeTable = new short[]{0x2090, 0x2100, 0x2150, 0x2250, 0x5200, 0x520A, 0};

    public volatile int bufferSize;
    public final ScopeController5 output;
    public volatile short[][][] tables;
    public volatile int level = 128;

    public PacketHandler(ScopeController5 output) {
        this.output = output;
        // Starts with 5120 times 2, that is 10240.
        this.bufferSize = 5120 * 2;
    }

    public boolean canHandle(ChannelState[] types) {
        return false;
    }

    public boolean canHandleCode(int code, ChannelState[] types) {
        return false;
    }

    public void process(ChannelState[] types, ChannelRange channelRanges) {
    }
}
