/*
 * Static helpers that pull text out of one-line XML elements; the read and parse methods are
 * aliases of each other.
 */
package com.mideto;

/** Reads single-line XML elements such as {@code <rate>1000.0</rate>}. */
public class TagParser {
    /** The text between the first '>' and the following '<' of the line. */
    public static String content(String line) {
        int start = line.indexOf('>') + 1;
        int end = line.indexOf('<', start);
        // With no '>' the scan starts at 0, and with no later '<' the rest of the line is taken.
        // '<rate>1000.0</rate>' gives '1000.0', trimmed.
        return (end < 0 ? line.substring(start) : line.substring(start, end)).trim();
    }

    public static int parseInt(String line) {
        // Throws NumberFormatException when the content is not a number.
        return Integer.parseInt(content(line));
    }

    public static double parseDouble(String line) {
        return Double.parseDouble(content(line));
    }

    public static int readInt(String line) {
        return parseInt(line);
    }

    public static double readDouble(String line) {
        return parseDouble(line);
    }

    /** The text of element {@code tag} on the line, or "" when the line does not hold it. */
    public static String readText(String line, String tag) {
        String open = "<" + tag + ">";
        int start = line.indexOf(open);
        if (start < 0) return "";
        start += open.length();
        int end = line.indexOf("</" + tag + ">", start);
        // The result is not trimmed. A missing closing tag returns the rest of the line, so
        // '<n>ab' with tag n gives 'ab'.
        return end < 0 ? line.substring(start) : line.substring(start, end);
    }

    public static String parseText(String line, String tag) {
        return readText(line, tag);
    }
}
