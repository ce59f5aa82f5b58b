/*
 * Holds one channel's settings: twelve flags that start as false, label and unit text, and a
 * ProbeSettings object. It also offers a helper that decodes zero-terminated byte strings from a
 * ByteBuffer.
 */
package com.mideto;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class ChannelConfig3 {

    /**
     * Raw list of Boolean values; the constructor adds exactly 12 false entries, so indices 0 to
     * 11 are valid right after construction.
     */
    public final ArrayList enabledFlags = new ArrayList(12);
    public String label = "";
    public String unit = "";
    public final ProbeSettings settings;

    // Reads a zero-terminated string; longer than 100 characters yields "..."
    public static final String readCString(ByteBuffer buffer) {
        buffer.position();
        StringBuffer text = new StringBuffer();
        int count = 0;

        while (buffer.hasRemaining()) {
            byte value = buffer.get();
            if (value == 0) {
                break;
            }

            // Each byte is widened with its sign, so bytes above 0x7F become chars from U+FF80 to
            // U+FFFF rather than Latin-1 characters.
            text.append((char) value);
            ++count;
            // The 101st character trips the cap, and moving position to the limit discards
            // everything left in the buffer, not only the rest of this string.
            if (count > 100) {
                ((Buffer) buffer).position(buffer.limit());
                return "...";
            }
        }

        return text.toString();
    }

    public ChannelConfig3() {
        this.settings = new ProbeSettings();

        for (int index = 0; index < 12; ++index) {
            this.enabledFlags.add(false);
        }

    }
}
