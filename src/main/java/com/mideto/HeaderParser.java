/*
 * Decodes a fixed header from a byte array into volatile fields: byte 0 is the type code, byte 1
 * the subtype, byte 2 is split into two nibbles, byte 3 holds the flags, and four 4-byte slices
 * become strings. Each successful parse replaces the names array, while a failed parse leaves
 * every field as it was.
 */
package com.mideto;

import java.util.Arrays;

public class HeaderParser {
    public volatile int highNibble;
    public volatile int lowNibble;
    public volatile int typeCode;
    public volatile int subtype;
    public volatile int flags;
    public volatile String[] names;
    public volatile ToggleState[] channels;

    public HeaderParser(SampleSink responseSink) {
        channels = new ToggleState[2];
        channels[0] = new ToggleState();
        channels[1] = new ToggleState();
    }

    /**
     * Returns false for null or for fewer than 12 bytes; the name slices read up to byte 16, zero-padded.
     * Names 2 and 3 are read from the same bytes.
     */
    public final boolean parseHeader(byte[] data) {
        if (data != null && data.length >= 12) {
            names = new String[4];
            typeCode = data[0] & 0xFF;
            subtype = data[1] & 0xFF;
            // Byte 0xA3 gives lowNibble 3 and highNibble 10; masking before the shift keeps the
            // byte's sign extension out of the result.
            byte b = data[2];
            lowNibble = b & 0x0F;
            highNibble = b & 0xF0;
            highNibble >>= 4;
            flags = data[3] & 0xFF;
            // new String(byte[]) decodes with the platform default charset, so the names depend on
            // it.
            names[0] = new String(Arrays.copyOfRange(data, 4, 8));
            names[1] = new String(Arrays.copyOfRange(data, 8, 12));
            names[2] = new String(Arrays.copyOfRange(data, 12, 16));
            names[3] = new String(Arrays.copyOfRange(data, 12, 16));
            return true;
        } else {
            return false;
        }
    }
}
