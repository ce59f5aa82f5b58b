/*
 * Static helpers for hex text conversion, for comparing doubles within a tolerance, and for
 * filling a float array with one value.
 */
package com.mideto;

public class ByteUtils {

    /**
     * Hex-encodes each char with no zero padding, then hex-encodes the characters of that result
     * again; e.g. "A" becomes "41", whose chars '4' and '1' become "3431".
     */
    public static String doubleHexEncode(String str) {
        char[] buffer = str.toCharArray();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < buffer.length; i++) {
            sb.append(Integer.toHexString(buffer[i]));
        }
        buffer = sb.toString().toCharArray();
        sb = new StringBuffer();
        for (int i = 0; i < buffer.length; i++) {
            sb.append(Integer.toHexString(buffer[i]));
        }
        return (sb.toString());
    }

    /**
     * Writes the first count bytes as two uppercase hex digits each; a negative byte prints as its
     * unsigned value, e.g. -1 gives "FF". count must not exceed val.length.
     */
    static public String bytesToHex(byte[] val, int count) {
        StringBuilder sb = new StringBuilder();
        for (int j = 0; j < count; j++) {
            sb.append(String.format("%02X",val[j]));
        }
        return sb.toString();
    }

    /**
     * Expects an even length; each pair of hex digits, in either case, becomes one byte, e.g. "1f"
     * gives 31.
     */
    public static byte[] hexToBytes(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }

    //Convert hex value(String) to string
    public static String hexToString (String hex) {
        StringBuilder sb = new StringBuilder();
        // Each two-digit pair becomes one char code, e.g. "41" gives 'A'; with an odd length,
        // substring throws on the last pair.
        for (int i = 0; i < hex.length(); i += 2) {
            String str = hex.substring(i, i + 2);
            sb.append((char) Integer.parseInt(str, 16));
        }
        return sb.toString();
    }

    public static boolean approxEquals(double a, double b) {
        if (a == b) {
            return true;
        }

        double absDiff = Math.abs(a - b);
        // Relative test: the difference must be under 1e-7 of the larger magnitude, e.g. 1000000
        // and 1000000.05 match because 0.05 < 0.1. A nonzero value never matches 0.0.
        double maxAbs = Math.max(Math.abs(a), Math.abs(b));
        return (absDiff < maxAbs * 1e-7);
    }

    public static boolean approxEqualsWithin(double a, double b, double maxError) {
        if (a == b) {
            return true;
        }

        double absDiff = Math.abs(a - b);
        return (absDiff < maxError);
    }


    /**
     * Sets row[0], then repeatedly copies the filled prefix right after itself, doubling the
     * filled length each pass; for length 5 it copies 1 element to index 1, then 2 to index 2,
     * then the last 1 to index 4.
     */
    static public void fillByDoubling(float sample, float[] row) {
        if (row == null) {
            return;
        }

        int length = row.length;
        if (length > 0) {
            row[0] = sample;
        }

        int offset = 1;
        while (offset < length) {
            int chunk = length - offset;
            if (chunk >= offset) {
                chunk = offset;
            }
            System.arraycopy(row, 0, row, offset, chunk);
            offset *= 2;
        }
    }
}
