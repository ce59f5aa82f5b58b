/*
 * Converts between 32-bit ints and four little-endian bytes.
 */
package com.mideto;

public class ByteUtils2 {
    /**
     * Each byte is masked with 255 so its sign bit does not spread; bytes {0,1,0,0} give 256.
     * offset + 3 must lie inside the array.
     */
    public static final int readIntLittleEndian(byte[] bytes, int offset) {
        return bytes[offset] & 255 |
                (bytes[offset + 1] & 255) << 8 |
                (bytes[offset + 2] & 255) << 16 |
                (bytes[offset + 3] & 255) << 24;
    }

    /**
     * Always writes indices 0 to 3 with no offset; 256 becomes {0,1,0,0}.
     */
    public static final void writeIntLittleEndian(byte[] bytes, int i) {
        bytes[0] = (byte)i;
        bytes[1] = (byte)(i >>> 8);
        bytes[2] = (byte)(i >>> 16);
        bytes[3] = (byte)(i >>> 24);
    }
}
