/*
 * Decodes one byte by sampling a single channel bit mid-period after a falling edge. It returns
 * with valid false when the previous level was low, the bit width is under one sample, the frame
 * runs past the limit, or the start bit reads high. Otherwise valid holds the stop bit, and items
 * holds three coloured spans with the byte in hex.
 */
package com.mideto;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/** One 8N1 UART frame read from logic samples at a falling edge: start, data and stop markers. */
public class BitRun {
    public final ArrayList<ColorItem> items = new ArrayList<>();
    public boolean valid;
    public int length;
    public int value;

    public BitRun(ByteBuffer samples, int channel, int start, boolean prevHigh, float bitWidth) {
        length = (int) (10 * bitWidth);
        // E.g. bitWidth 8.68 gives a length of 86 samples.
        if (!prevHigh || bitWidth < 1 || start + length >= samples.limit()) return;
        if (bit(samples, channel, start + bitWidth / 2)) return;
        for (int b = 0; b < 8; b++)
            if (bit(samples, channel, start + (b + 1.5f) * bitWidth)) value |= 1 << b;
        valid = bit(samples, channel, start + 9.5f * bitWidth);
        int dataStart = (int) (start + bitWidth), dataEnd = (int) (start + 9 * bitWidth);
        items.add(new ColorItem(0, start, dataStart));
        items.add(new ColorItem(3, dataStart, dataEnd, String.format("%02X", value)));
        items.add(new ColorItem(0, dataEnd, start + length));
    }

    /**
     * Tests bit channel of the byte at the truncated position.
     */
    static boolean bit(ByteBuffer samples, int channel, float pos) {
        return (samples.get((int) pos) & 1 << channel) != 0;
    }
}
