/*
 * Appends a number and a suffix to the caller's builder and returns its whole text.
 */
package com.mideto;

public class StringUtil {
    public static String appendAll(StringBuilder sb, int value, String suffix) {
        return sb.append(value).append(suffix).toString();
    }
}
