package com.mideto;

import java.util.Arrays;

/**
 * Utility to construct fixed-length 8-byte packets.
 */
public class PacketBuilder {
    /**
     * Build an 8-byte packet with header byte 0x07, command, parameter1, parameter2, and terminators.
     */
    public static byte[] buildPacket(int command, int param1, int param2) {
        // [0] header (0x07), [1] command, [2-3] param1 (big-endian), [4-5] param2 (big-endian), [6-7] 0xFF terminators
        byte[] packet = new byte[8];
        Arrays.fill(packet, (byte) 0);
        // Higher bits of command and params are masked off, so only the low 8 or 16 bits reach the
        // packet; for example param1 0x12345 is sent as 0x23 0x45.
        packet[0] = (byte) 0x07;
        packet[1] = (byte) (command & 0xFF);
        packet[2] = (byte) ((param1 >> 8) & 0xFF);
        packet[3] = (byte) (param1 & 0xFF);
        packet[4] = (byte) ((param2 >> 8) & 0xFF);
        packet[5] = (byte) (param2 & 0xFF);
        packet[6] = (byte) 0xFF;
        packet[7] = (byte) 0xFF;
        return packet;
    }
}
