/*
 * Holds one outgoing byte frame with send-state flags. The constructors that take no array build a
 * 4-byte frame starting with 0x55. The array constructor adopts the caller's array as is, without
 * copying, and takes its length.
 */
package com.mideto;

public class OutgoingPacket {
    public volatile byte[] bytes;
    public volatile int length = 4;
    public volatile boolean sent;
    public volatile boolean urgent;
    public volatile long timeoutMs = 2000L;

    public final void setSecondByte(int value) { // 2. byte: command
        bytes[1] = (byte) value;
    }

    public final void setByteAt(int index, int value) {
        // A zero length, as from an empty array, turns every write into a no-op.
        if (length == 0) return;
        bytes[index] = (byte) value;
    }

    @Override
    public final String toString() {
        byte[] b = bytes;
        StringBuilder sb = new StringBuilder();
        for (byte bb : b) {
            sb.append(String.format("%02X ", bb));
        }
        // Drops the trailing space, so {0x55, 0x0A, 0, 0} gives "55 0A 00 00".
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString().toUpperCase();
    }

    public OutgoingPacket(int command) {
        bytes = new byte[4];
        bytes[0] = (byte) 0x55; // 1. byte: always 0x55
        bytes[1] = (byte) command; // 2. byte: command
        sent = false;
    }

    public OutgoingPacket() {
        bytes = new byte[4];
        bytes[0] = (byte) 0x55; // 1. byte: always 0x55
        sent = false;
    }

    public OutgoingPacket(byte[] array) {
        bytes = array;
        length = bytes.length;
        sent = false;
    }

}
