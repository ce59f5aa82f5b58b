/*
 * Builds a frame of 5 + size bytes. For example, size 2 with value 0x1234 puts 0x34 and then 0x12
 * after the width byte.
 */
package com.mideto;

/** Register write frame: little-endian 32-bit address, width byte, then the value in width bytes (little-endian). */
public class MessageBuilder {
    public static byte[] buildFrame(int address, int size, int value) {
        byte[] frame = new byte[5 + size];
        ByteUtils2.writeIntLittleEndian(frame, address);
        frame[4] = (byte) size;
        for (int i = 0; i < size; i++) {
            frame[5 + i] = (byte) (value >> (8 * i));
        }
        return frame;
    }
}
