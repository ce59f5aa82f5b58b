/*
 * Decodes Morse characters from one bit of a sampled digital signal and draws each one as a
 * labelled rounded box on a chart. renderRegion scans a block of samples for the shortest usable
 * run to estimate the dot period, and derives frameLength and a status text from it. renderFrame
 * reuses dotLength and frameLength to sample the signal at the middle of each period, build a
 * dot/dash string and look it up in MORSE_TABLE. renderRegion therefore has to run before
 * renderFrame, and setScale has to supply the rate before renderRegion builds its text. start,
 * stop and setMode do nothing.
 */
package com.mideto;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.nio.ByteBuffer;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Collections;
import java.util.Objects;

public class DataModule implements FrameRenderer {
    /**
     * Rebuilt by renderRegion each time a dot period is found, with a "<br/>" break between the
     * period line and the speed line.
     */
    public volatile String statusText;
    /**
     * Set by setScale; renderRegion divides sample counts by it to turn the dot period into a time
     * and a speed.
     */
    public volatile double dotsPerSecond;
    public volatile int dotLength = 0;
    public volatile int frameLength;
    /**
     * The bit of each sample byte that carries this channel, tested everywhere as (byte & 1 <<
     * bitIndex) != 0.
     */
    public volatile int bitIndex;

    public DataModule(int channelIndex) {
        bitIndex = channelIndex;
        decoded.label = "";
    }

    /**
     * Maps dot/dash strings to a character, or to a multi-letter name such as "ERROR" or "WAIT",
     * and cannot be modified after class initialisation.
     */
    public static final Map<String, String> MORSE_TABLE;

    static {
        @SuppressWarnings("unchecked")
        Map.Entry<String, String>[] entries = new Map.Entry[]{
                new AbstractMap.SimpleImmutableEntry<>(".-", "a"), new AbstractMap.SimpleImmutableEntry<>("-...", "b"),
                new AbstractMap.SimpleImmutableEntry<>("-.-.", "c"), new AbstractMap.SimpleImmutableEntry<>("-..", "d"),
                new AbstractMap.SimpleImmutableEntry<>(".", "e"), new AbstractMap.SimpleImmutableEntry<>("..-..", "\u00e9"),
                new AbstractMap.SimpleImmutableEntry<>("..-.", "f"), new AbstractMap.SimpleImmutableEntry<>("--.", "g"),
                new AbstractMap.SimpleImmutableEntry<>("....", "h"), new AbstractMap.SimpleImmutableEntry<>("..", "i"),
                new AbstractMap.SimpleImmutableEntry<>(".---", "j"), new AbstractMap.SimpleImmutableEntry<>("-.-", "k"),
                new AbstractMap.SimpleImmutableEntry<>(".-..", "l"), new AbstractMap.SimpleImmutableEntry<>("--", "m"),
                new AbstractMap.SimpleImmutableEntry<>("-.", "n"), new AbstractMap.SimpleImmutableEntry<>("---", "o"),
                new AbstractMap.SimpleImmutableEntry<>(".--.", "p"), new AbstractMap.SimpleImmutableEntry<>("--.-", "q"),
                new AbstractMap.SimpleImmutableEntry<>(".-.", "r"), new AbstractMap.SimpleImmutableEntry<>("...", "s"),
                new AbstractMap.SimpleImmutableEntry<>("-", "t"), new AbstractMap.SimpleImmutableEntry<>("..-", "u"),
                new AbstractMap.SimpleImmutableEntry<>("...-", "v"), new AbstractMap.SimpleImmutableEntry<>(".--", "w"),
                new AbstractMap.SimpleImmutableEntry<>("-..-", "x"), new AbstractMap.SimpleImmutableEntry<>("-.--", "y"),
                new AbstractMap.SimpleImmutableEntry<>("--..", "z"), new AbstractMap.SimpleImmutableEntry<>(".----", "1"),
                new AbstractMap.SimpleImmutableEntry<>("..---", "2"), new AbstractMap.SimpleImmutableEntry<>("...--", "3"),
                new AbstractMap.SimpleImmutableEntry<>("....-", "4"), new AbstractMap.SimpleImmutableEntry<>(".....", "5"),
                new AbstractMap.SimpleImmutableEntry<>("-....", "6"), new AbstractMap.SimpleImmutableEntry<>("--...", "7"),
                new AbstractMap.SimpleImmutableEntry<>("---..", "8"), new AbstractMap.SimpleImmutableEntry<>("----.", "9"),
                new AbstractMap.SimpleImmutableEntry<>("-----", "0"), new AbstractMap.SimpleImmutableEntry<>(".-.-.-", "."),
                new AbstractMap.SimpleImmutableEntry<>("--..--", ","), new AbstractMap.SimpleImmutableEntry<>("---...", ":"),
                new AbstractMap.SimpleImmutableEntry<>("..--..", "?"), new AbstractMap.SimpleImmutableEntry<>(".----.", "\u2019"),
                new AbstractMap.SimpleImmutableEntry<>("-....-", "-"), new AbstractMap.SimpleImmutableEntry<>("-..-.", "/"),
                new AbstractMap.SimpleImmutableEntry<>("-.--.", "("), new AbstractMap.SimpleImmutableEntry<>("-.--.-", ")"),
                new AbstractMap.SimpleImmutableEntry<>(".-..-.", "\""), new AbstractMap.SimpleImmutableEntry<>("-...-", "="),
                new AbstractMap.SimpleImmutableEntry<>("...-.", "UNDERSTOOD"), new AbstractMap.SimpleImmutableEntry<>("........", "ERROR"),
                new AbstractMap.SimpleImmutableEntry<>(".-.-.", "+"), new AbstractMap.SimpleImmutableEntry<>(".-...", "WAIT"),
                new AbstractMap.SimpleImmutableEntry<>("...-.-", "EOW"), new AbstractMap.SimpleImmutableEntry<>("-.-.-", "START"),
                new AbstractMap.SimpleImmutableEntry<>(".--.-.", "@")
        };
        HashMap<String, String> map = new HashMap<>(55);
        for (Map.Entry<String, String> entry : entries) {
            String key = entry.getKey();
            Objects.requireNonNull(key);
            String value = entry.getValue();
            Objects.requireNonNull(value);
            // put returns the earlier value for a repeated key, so a duplicate pattern makes class
            // initialisation fail instead of silently replacing an entry.
            if (map.put(key, value) != null) {
                throw new IllegalArgumentException("duplicate key: " + key);
            }
        }
        MORSE_TABLE = Collections.unmodifiableMap(map);
    }

    public String morseBuffer;
    public boolean inSignal;
    public boolean currentBit;
    public int position;
    public String label;
    public final LabeledValue decoded = new LabeledValue();

    @Override
    public final void start() {
    }

    @Override
    public final void renderRegion(int end, int start, ByteBuffer signalData) {
        // Starting at end acts as a "not found" marker, because only a strictly shorter run can
        // replace it.
        dotLength = end;
        boolean prevBit = false;
        // Starting the counter at end means the leading run can never qualify, and the final run
        // is never measured because no transition follows it. For runs of 120, 360 and 120 samples
        // between edges, dotLength becomes 120.
        int duration = end;
        for (int i = 0; i < end; i++) {
            boolean bit = (signalData.get(i) & 1 << bitIndex) != 0;
            if (bit != prevBit) {
                // the shortest run longer than 100 samples is taken as the dot period
                if (duration < dotLength && duration > 100) dotLength = duration;
                duration = 0;
            }
            duration++;
            prevBit = bit;
        }
        // If no run qualified, frameLength and statusText keep their values from the earlier call.
        if (dotLength == end) return;
        // A frame spans 16 dot periods, so a dotLength of 120 gives a frameLength of 1920.
        frameLength = dotLength * 16;
        statusText = "Dot Period: " + NumberFormat2.formatWithUnit(dotLength / dotsPerSecond, 1) + "<br/>\n";
        // With dotsPerSecond 1000 and frameLength 1920, 60 * 1000 / 1920 = 31.25, which is
        // truncated to 31 chr/min.
        statusText = Helpers.appendInt(new StringBuilder().append(statusText).append("Min. Speed: "),
                (int) (60 * dotsPerSecond / frameLength), " chr/min");
    }

    @Override
    public final void renderFrame(DigitalSeries series, ScopeView chartState, Canvas canvas, ByteBuffer signalData, int frameIndex, int sampleOffset) {
        label = "0";
        // Decoding and drawing are skipped for this frame when series.measureText for "0" against
        // frameLength gives less than 30.
        if (series.measureText(label, frameLength) < 30.0F) return;
        // The window reaches one frame before frameIndex and one frame past sampleOffset, clamped
        // to 0 and to the buffer limit.
        int startIndex = Math.max(0, frameIndex - frameLength);
        int endIndex = Math.min(sampleOffset + frameLength, signalData.limit());

        // Each set sample starts a character; the loop stops dotLength short of endIndex so that
        // at least one period follows the start.
        for (int i = startIndex; i <= endIndex - dotLength; ++i) {
            currentBit = (signalData.get(i) & 1 << bitIndex) != 0;
            if (!currentBit) continue;
            inSignal = true;
            morseBuffer = "";
            decoded.begin = i;
            // Sampling begins half a period into the mark, and the for step adds one period, so
            // each read lands mid-period. With dotLength 100 and a mark at 0..99, the first read
            // is at 150 and finds space with duration 1, which yields ".".
            position = dotLength / 2 + i;
            // ByteBuffer.get at or past the limit throws IndexOutOfBoundsException; the catch
            // skips the lookup, so decoded.label keeps its earlier value.
            try {
                int duration = 0;
                for (position += dotLength; position <= endIndex; position += dotLength) {
                    duration++;
                    currentBit = (signalData.get(position) & 1 << bitIndex) != 0;
                    if (currentBit == inSignal) {
                        // a gap of three periods ends the character
                        if (!currentBit && duration >= 3) break;
                        continue;
                    }
                    if (inSignal) {
                        // end of a mark: one period is a dot, three or more a dash
                        decoded.end = position;
                        // A mark of two periods adds neither symbol.
                        if (duration == 1) morseBuffer = morseBuffer + ".";
                        if (duration >= 3) morseBuffer = morseBuffer + "-";
                        // The gap search is clamped to endIndex, so it never reads past the window
                        // end.
                        int searchEnd = dotLength * 2 + position;
                        if (searchEnd > endIndex) searchEnd = endIndex;
                        // look for the next mark within two dot periods
                        while (position <= searchEnd) {
                            currentBit = (signalData.get(position) & 1 << bitIndex) == (1 << bitIndex);
                            if (currentBit) {
                                // This re-centres on the new mark, which has just been found
                                // sample by sample. The for step then reads 1.5 periods past the
                                // mark's edge, which matches the spacing used for the first mark.
                                position += dotLength / 2;
                                break;
                            }
                            position++;
                        }
                        // No mark within two periods means the character has ended.
                        if (position > searchEnd) break;
                    }
                    inSignal = currentBit;
                    duration = 0;
                }
                decoded.label = MORSE_TABLE.get(morseBuffer);
                // An unknown pattern draws an empty label instead of null.
                if (decoded.label == null) decoded.label = "";
            } catch (IndexOutOfBoundsException ignored) {
            }
            // An empty symbol string stops the scan for the whole frame, not only for this mark.
            if (morseBuffer.isEmpty()) break;
            // The mark span in samples, from the first set sample to where the last mark ended.
            float maximumWidth = decoded.end - decoded.begin;
            series.measureText(decoded.label, maximumWidth);
            String text = decoded.label;
            // The sample index becomes a time through the series scale and offset, and then an x
            // pixel through the chart.
            float x = chartState.timeToX(i * series.timeScale + series.timeOffset);
            series.pixelX = x;
            RectF rect = series.bounds;
            // This moves the box so that it starts at x and keeps its width. Bounds of 10..50 with
            // x 100 become 100..140.
            rect.right = x - rect.left + rect.right;
            rect.left = x;

            series.linePaint.setStyle(Paint.Style.FILL);
            series.linePaint.setColor(series.channelColors[series.channelIndex].endColor);
            // The box is filled with the channel's endColor and then outlined with its startColor.
            // The style is restored to FILL afterwards.
            canvas.drawRoundRect(series.bounds, 6, 6, series.linePaint);
            series.linePaint.setColor(series.channelColors[series.channelIndex].startColor);
            series.linePaint.setStyle(Paint.Style.STROKE);
            canvas.drawRoundRect(series.bounds, 6, 6, series.linePaint);

            series.linePaint.setStyle(Paint.Style.FILL);
            series.labelPaint.setColor(Color.BLACK);
            if (text != null && !text.isEmpty())
                canvas.drawText(text, series.bounds.centerX(), series.bounds.centerY() + series.textHeight / 2, series.labelPaint);
            // the loop increment moves on to decoded.end
            i = decoded.end - 1;
        }
    }

    @Override
    public final void stop() {
    }

    @Override
    public final int getFrameCount() {
        // This is a fixed value; nothing in this class changes it.
        return 3;
    }

    @Override
    public final void setScale(double dotsPerSecond) {
        this.dotsPerSecond = dotsPerSecond;
    }

    @Override
    public final void setMode(int trigger) {
    }
}
