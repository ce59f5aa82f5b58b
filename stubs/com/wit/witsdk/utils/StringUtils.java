// Stand-in for part of the WIT BLE sensor SDK (com.wit.witsdk), which cannot be had; written from its callers.
package com.wit.witsdk.utils;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** s left-padded with '0' to width characters. */
    public static String padLeft(int width, String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = s.length(); i < width; i++) sb.append('0');
        return sb.append(s).toString();
    }
}
