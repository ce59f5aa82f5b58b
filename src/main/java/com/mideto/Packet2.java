/*
 * Holds a byte packet and its length, built in one of three ways: an 8-byte command frame, an
 * empty buffer of a given size, or a copy cut from a raw receive buffer. toString shows the length
 * and the hex of at most 100 bytes.
 */
package com.mideto;

import java.util.Arrays;

//      START_MARKER, type, data...
//      [0x07][0x??] [packet data ... length]
//
public class Packet2 {
    public volatile int length;
    /**
     * After any constructor, data.length equals length.
     */
    public volatile byte[] data;

    // packets with 2 parameters after [0x07][MESSAGE_CODE]
    public Packet2(int code, int param1, int param2) {
        // Fixed 8-byte frame: marker, code, two big-endian 16-bit params, two 0xFF trailer bytes.
        length = 8;
        data = new byte[length];
        Arrays.fill(data, (byte) 0);
        data[0] = (byte) 0x07;
        // A code above 255 is cut to its low byte, so 0x1FF is sent as 0xFF.
        data[1] = (byte) (code & 0xFF);
        // Only the low 16 bits of each param are sent; 0x1234 gives bytes 0x12, 0x34.
        data[2] = (byte) ((param1 >> 8) & 0xFF); // MSB
        data[3] = (byte) (param1 & 0xFF);        // LSB
        data[4] = (byte) ((param2 >> 8) & 0xFF); // MSB
        data[5] = (byte) (param2 & 0xFF);        // LSB
        data[6] = (byte) 0xFF;
        data[7] = (byte) 0xFF;
    }

    // empty packet of the given length
    public Packet2(int len) {
        length = len;
        data = new byte[length];
    }

    @Override
    public final String toString() {
        // Both locals hold length. The first chooses between full and capped hex, and the second
        // is printed.
        int minSize = length;
        int maxSize = length;
        // Hex output is capped at 100 bytes for long packets.
        if (minSize < 100)
            return "Packet ("
                    + maxSize
                    + "): "
                    + ByteUtils.bytesToHex(data, length);
        else
            return "Packet ("
                    + maxSize
                    + "): "
                    + ByteUtils.bytesToHex(data, 100);
    }

    // extracts a Packet from a raw buffer
    public Packet2(byte[] source, int srcDataLength, boolean hasType) {
        // With a type byte, copying starts at index 1 and three bytes are dropped; otherwise it
        // starts at 2 and two are dropped. srcDataLength below those amounts makes a negative
        // array size.
        if (hasType) {
            // For example, a 10-byte source with a type byte yields 7 bytes, source[1] through
            // source[7].
            length = srcDataLength - 3;
            data = new byte[length];
            System.arraycopy(source, 1, data, 0, length);
        } else {
            // Without a type byte, the same 10 bytes yield 8 bytes, source[2] through source[9],
            // so the source must hold at least srcDataLength bytes.
            length = srcDataLength - 2;
            data = new byte[length];
            System.arraycopy(source, 2, data, 0, length);
        }
    }
}
