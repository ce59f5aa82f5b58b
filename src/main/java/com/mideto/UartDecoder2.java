/*
 * Decodes and draws a UART signal carried on one bit of a byte sample stream. Baud index, data
 * bits and parity are loaded from the "MODBUSPref" preference as an int array, and renderRegion
 * can re-detect the baud rate and save it back. recalculate turns these settings and timeScale
 * into a frame length, a bit width and a sample offset. renderFrame uses those values to find each
 * low start level, decode a BitRun and draw its items.
 */
package com.mideto;

import android.graphics.Canvas;
import android.graphics.Color;

import java.nio.ByteBuffer;

public class UartDecoder2 extends BitStreamDecoder {
    public static final int[] BAUD_RATES = {110, 150, 300, 1200, 2400, 4800, 9600, 14400,
            19200, 38400, 56000, 57600, 115200, 230400, 460800, 921600, 1382400};
    public final int channel;
    public int parity = 0;
    public final int stopBits = 1;
    public int dataBits = 8;
    public int parityBit = 1;
    public int baudIndex = 6;
    public int frameLength;
    public int sampleOffset;

    public UartDecoder2(int channel) {
        super(channel);
        // With timeScale 0, recalculate gives a bit width and offset of 0 until setScale supplies
        // a scale.
        this.timeScale = 0.0;
        this.channel = channel;

        int[] uartSettings = (int[]) PrefsStore.getObject("MODBUSPref");
        if (uartSettings != null) {
            this.baudIndex = uartSettings[0];
            this.dataBits = uartSettings[1];
            this.parity = uartSettings[2];
            recalculate();
        }
    }

    @Override
    public final void renderFrame(DigitalSeries specgram, ScopeView host, Canvas canvas,
                                  ByteBuffer samples, int startSample, int endSample) {
        int begin = startSample - 2 * sampleOffset;
        // The start is clamped to at least 1 because each candidate start bit reads the sample
        // before it. Starting 2 * sampleOffset early catches frames that began before the visible
        // range.
        int begin1 = (begin <= 1) ? 1 : begin;
        int end1 = (endSample + sampleOffset < samples.limit()) ? endSample + sampleOffset : samples.limit();
        int prev;

        // Stopping sampleOffset short of the end leaves room for a whole frame after each
        // candidate start.
        for (int i = begin1; i <= end1 - sampleOffset; ) {
            // prev is first the channel's bit mask and then, inside the token, a running count of
            // drawn items.
            prev = 1 << channel;
            if (!(prevBit = (samples.get(i) & prev) != 0)) {
                BitRun token = new BitRun(samples, this.channel, i, (samples.get(i - 1) & 1 << channel) != 0, bitWidth);
                if (token.valid) {
                    prev = 0;
                    for (Object o : token.items) {
                        ColorItem item = (ColorItem) o;
                        // The first item keeps the current text colour, the second is drawn black
                        // and every later one white.
                        if (prev == 1) {
                            host.textPaint.setColor(Color.BLACK);
                        }
                        if (prev == 2) {
                            host.textPaint.setColor(Color.WHITE);
                        }
                        specgram.drawSegment(host, canvas, item);
                        prev++;
                    }
                    // A decoded frame is skipped whole, so its data bits are not read again as
                    // start bits.
                    i += token.length;
                } else {
                    i++;
                }
            } else {
                i++;
            }
        }
    }

    // Picks the baud rate closest to the shortest run of equal levels in the samples.
    @Override
    public final void renderRegion(int sampleCount, int startSample, ByteBuffer samples) {
        // The first run starts at sampleCount, so the run before the first edge never counts, and
        // the run after the last edge is never compared. Fewer than two edges therefore leave
        // shortest at sampleCount and change nothing.
        int shortest = sampleCount;
        boolean lastLevel = false;
        int run = shortest;
        for (int i = 0; i < sampleCount; i++) {
            boolean level = (samples.get(i) & 1 << channel) != 0;
            if (level != lastLevel) {
                if (run < shortest) shortest = run;
                run = 0;
            }
            run++;
            lastLevel = level;
        }
        int bestBaud = -1;
        if (shortest != sampleCount) {
            // Example: timeScale 1,000,000 and a shortest run of 104 give about 9615, nearest to
            // 9600 at index 6.
            double rate = this.timeScale / (double) shortest;
            // Starting the error at the largest rate lets any measured rate below twice that value
            // match some entry.
            double bestError = BAUD_RATES[16];
            for (int baud = 0; baud < 17; baud++) {
                if (Math.abs(rate - BAUD_RATES[baud]) < bestError) {
                    bestError = Math.abs(rate - BAUD_RATES[baud]);
                    bestBaud = baud;
                }
            }
        }

        if (bestBaud > -1) {
            this.baudIndex = bestBaud;
            recalculate();
            int[] uartSettings = {this.baudIndex, this.dataBits, this.parity};
            PrefsStore.putObject(uartSettings, "MODBUSPref");
        }
    }

    @Override
    public final int getFrameCount() {
        return 4;
    }

    @Override
    public final void setScale(double value) {
        super.setScale(value);
        recalculate();
    }

    /**
     * Example: 8 data bits, parity on and 1 stop bit give frameLength 11. At 9600 baud with
     * timeScale 1,000,000, bitWidth is about 104.17 and sampleOffset is 1145.
     */
    public final void recalculate() {
        if (this.dataBits == 9) {
            this.parityBit = 0;
        }
        if (this.parity == 0) {
            this.parityBit = 0;
        } else {
            this.parityBit = 1;
        }
        int actualBaud = BAUD_RATES[this.baudIndex];
        this.frameLength = 1 + this.dataBits + this.parityBit + this.stopBits;
        this.bitWidth = (float) (this.timeScale / actualBaud);
        this.sampleOffset = (int) (this.frameLength * this.timeScale / actualBaud);
    }
}
