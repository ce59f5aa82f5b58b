/*
 * Decodes serial bits from one bit lane, bit number bitOffset, of each byte in a sample buffer
 * that renderRegion supplies. A float cursor, position, walks the buffer in steps of bitWidth
 * samples. advanceSample reads the level mid-bit and snaps the cursor to an edge when the level
 * changes. readBits packs successive levels least significant bit first, and the two seek methods
 * scan sample by sample to a wanted level. renderRegion must run before any read, because data
 * starts null. setMode, start, stop and renderFrame have empty bodies, and getFrameCount returns
 * -1.
 */
package com.mideto;

import android.graphics.Canvas;
import android.graphics.Color;

import com.mideto.hscope.jnia;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Reads a single bit lane of a digital sample buffer.
 */
public class BitStreamDecoder implements FrameRenderer {
    public static final int BLUE_COLOR = Color.argb(255, 140, 190, 240);
    public static final int ORANGE_COLOR = Color.argb(255, 240, 180, 110 + 10);
    public static final int PINK_COLOR = Color.argb(255, 255, 200, 250);
    public static final int RED_COLOR = Color.argb(255, 255, 150, 150);
    public static final int GREEN_COLOR = Color.argb(255, 150, 255, 150);
    public static final int frameColor = GREEN_COLOR;
    public static final int AMBER_COLOR = Color.argb(255, 255, 190, 40);

    // @formatter:off
    public volatile float frequency;
    public volatile double timeScale;
    public volatile double period;
    public volatile ByteBuffer data;
    public volatile int fromIndex;
    public volatile int toIndex;
    /**
     * Samples per bit; it may be fractional, so position and the index arithmetic work in float.
     */
    public volatile float bitWidth;
    public volatile boolean prevBit;
    public volatile boolean curBit;
    /**
     * Fractional sample index of the start of the current bit; every cast to int truncates it.
     */
    public volatile float position;
    public volatile int bitOffset;

    public final ArrayList<ColorItem> samples;
    public ArrayList<ColorItem> markers;
    public final ArrayList<ColorItem> events;
    public int sampleIndex;
    public int bitIndex;
    public int valueAccumulator;
    public volatile int stride;
	// @formatter:on

    public BitStreamDecoder(int bitPos) {
        bitOffset = bitPos;
        samples = new ArrayList<>();
        markers = new ArrayList<>();
        events = new ArrayList<>();
        data = null;
        stride = 0;
    }

    @Override
    public void setScale(double scale) {
        timeScale = scale;
        // Double division, so a scale of 0 gives an infinite period instead of an exception.
        period = 1 / scale;
    }

    public final void computeFrequency() {
        int channelId = bitOffset;
        frequency = (float) jnia.getInstance().a_cd(24, channelId, 0, 0, 0.0d, 0.0d, null);
    }

    public final boolean advanceSample()    {
        prevBit = curBit;
        // Samples the middle of the current bit, moves the cursor one bit on, then peeks at the
        // middle of the next bit. If that level differs from the previous one, an edge lies
        // between, so the loop scans forward from the middle sample until the level changes and
        // re-anchors position on the first changed sample. Example: with bitWidth 10 and position
        // 0, sampleIndex is 5 and the peek reads 15; if sample 12 is the first changed one, the
        // scan reads 5 to 12, leaves sampleIndex at 13 and sets position to 12.
        sampleIndex = (int)(position + bitWidth/2);
        position += bitWidth;
        curBit = (data.get((int)(sampleIndex + bitWidth)) & (1 << bitOffset)) != 0;
        if (prevBit != curBit) {
            curBit = prevBit;
            while (curBit == prevBit) {
                curBit = (data.get(sampleIndex++) & (1 << bitOffset)) != 0;
            }
            position = sampleIndex-1;
        }
        // Returns the level decided by the previous call, not the one just read, so results lag
        // the cursor by one bit.
        return prevBit;
    }

    public final boolean isBitSet(int bitPos)    {
        return (data.get(bitPos) & (1 << bitOffset)) != 0;
    }

    public final int readBits(int count)    {
        // Bit bitIndex-1 of the result takes the value returned by the bitIndex-th advanceSample
        // call, so returns of true, false, true give 0b101 = 5. Counts above 32 wrap the shift,
        // because Java masks int shift distances to five bits.
        valueAccumulator = 0;
        for (bitIndex=1; bitIndex <= count; bitIndex++) {
            if (advanceSample()) {
                valueAccumulator |= (1 << (bitIndex-1));
            }
        }
        return valueAccumulator;
    }

    /**
     * Scans forward for a sample with the lane bit set, stopping at limit; returns false only when
     * position reaches or passes limit.
     */
    public final boolean seekSetBit(int limit) {
        float previous;
        // Tests the sample at the old position before stepping, so on exit position is one past
        // the sample that ended the loop, and the decrement below puts it back. Example: starting
        // at 3, with the bit first set at 5 and limit 100, samples 3, 4 and 5 are read, position
        // reaches 6 and returns to 5.
        do {
            previous = position;
            position = previous + 1.0F;
        } while ((data.get((int) previous) & (1 << bitOffset)) == 0 && position < limit);
        if (position >= limit) {
            return false;
        } else {
            position--;
            curBit = false;
            return true;
        }
    }

    /**
     * Works like seekSetBit but stops on the first sample whose lane bit is clear, with the same
     * limit rule and the same step back of the cursor.
     */
    public final boolean seekClearBit(int limit) {
        float previous;
        do {
            previous = position;
            position = previous + 1.0F;
        } while ((data.get((int) previous) & (1 << bitOffset)) != 0 && position < limit);
        if (position >= limit) {
            return false;
        } else {
            position--;
            curBit = false;
            return true;
        }
    }

    /**
     * Moves a start index to the next slice boundary when fewer than dataSize*bitWidth samples
     * remain in its stride-sized slice; when stride is 0 it returns the index unchanged. Example:
     * stride 1000, dataSize 8 and bitWidth 10 give a threshold of 920, so 2950 (offset 950)
     * becomes 3000 while 2900 stays.
     */
    public final int alignToSlice(int sampleIdx, int dataSize) {
        return (stride > 0 && sampleIdx % stride > stride-dataSize*bitWidth) ? ((sampleIdx / stride) + 1) * stride : sampleIdx;
    }

    @Override
    public int getFrameCount() {
        return -1;
    }

    @Override
    public void setMode(int mode) {
    }

    @Override
    public void start() {
    }

    @Override
    public void renderRegion(int k, int w, ByteBuffer b) {
        // Sets the buffer and slice length that every other method reads; k is not used.
        data = b;
        stride = w;
    }

    @Override
    public void stop() {
    }

    @Override
    public void renderFrame(DigitalSeries series, ScopeView view, Canvas canvas, ByteBuffer dataBuffer, int stride2, int trigOffset) {

    }
}
