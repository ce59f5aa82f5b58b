package com.mideto;

public class HexCodec {
    public static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Convert byte array to uppercase hex string.
     */
    public static String toHex(byte[] data) {
        // Each byte converts to 2 hex chars
        char[] hex = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // Masking to 0..255 keeps negative bytes from indexing out of range; for example byte
            // -1 becomes "FF".
            int v = data[i] & 0xFF;
            hex[i * 2] = HEX_DIGITS[v >>> 4];
            hex[i * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }
        return new String(hex);
    }

    /**
     * Convert hex-encoded string to byte array.
     * Expects an even-length string consisting of hex digits.
     */
    public static byte[] fromHex(String hex) {
        // An odd length throws on charAt(i+1), and a non-hex char gives digit -1, which corrupts
        // that byte.
        int length = hex.length();
        byte[] out = new byte[length / 2];
        for (int i = 0; i < length; i += 2) {
            out[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4)
                    + Character.digit(hex.charAt(i + 1), 16));
        }
        return out;
    }
}
