/*
 * Holds a connection handler plus a packed register header, and sends the header whenever the
 * channel bits change. A 20-byte nonce is built once at class load.
 */
package com.mideto;

public class ScopeSetup {
    public static final byte[] nonce;
    public volatile ConnectionHandler dataLink;
    public final PacketHeader regs = new PacketHeader();
    public volatile boolean running = false;
    public int channelBits = 0;
    public volatile int mode = 0;
    public int size;
    public byte[] buffer;

    /** Opens the register link (IP as a 32-bit value, TCP port); nothing is read from it. */
    public final void init(long ip, int port) {
        dataLink = new ConnectionHandler(null);
        dataLink.lastActivity = ip;
        dataLink.readTimeout = port;
        // The writer thread is started before running is set, so init must precede
        // setChannelNibble, which uses dataLink.
        dataLink.writerThread = new SocketConnectionThread(dataLink);
        dataLink.writerThread.start();
        running = true;
    }

    public final void closeConnection() {
        running = false;
        if (dataLink != null) dataLink.close();
    }

    public final void setChannelNibble(int val) {
        int[] masks = {0x0F, 0xF0, 0xF00, 0xF000};
        // Only the low-nibble mask is used: channelBits 0x35 with val 0x2A becomes 0x3A.
        channelBits = (channelBits & ~masks[0]) | (val & masks[0]);
        // Skips repacking and sending when the value is unchanged, so repeated calls cost no
        // traffic.
        if (regs.offset != channelBits) {
            regs.offset = channelBits;
            // Packing must happen before sending, or the buffer would still hold the old offset.
            regs.pack();
            dataLink.sendData(regs.buffer);
        }
    }

    static {
        byte[] n = new byte[20];
            ByteUtils3.writeInt32LE(0L, n, 12);
            n[8] = 1;
            // The checksum is written last so it is computed over the final values of the other 19
            // bytes.
            PacketCodec.writeChecksum(n, 20);
            nonce = n;
    }
}
