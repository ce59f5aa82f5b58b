/*
 * Decodes serial frames from one bit, at bitOffset, of a sampled byte buffer, with each bit
 * spanning timeScale divided by the baud rate samples. renderRegion stores the buffer. renderFrame
 * decodes the visible window and draws values, parity marks and idle-gap labels, while start
 * decodes the whole buffer into a CSV that it then shares. Both paths first step backward to an
 * idle stretch to line up on a frame start, then call decodeFrame at each low sample, which
 * appends markers and one event per frame. The baud index, data bits and parity mode are saved
 * under UARTPref and reloaded on construction.
 */
package com.mideto;

import android.graphics.Canvas;

import com.mideto.hscope.App;
import com.mideto.hscope.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;

public class UartDecoder extends BitStreamDecoder {
    /**
     * Names for byte values 0 to 31, indexed by value, and used in place of a printed character
     * for those values.
     */
    static final String[] CONTROL_NAMES = {"NUL", "SOH", "STX", "ETX", "EOT", "ENQ", "ACK", "BEL", "BS", "HT", "LF", "VT", "FF", "CR", "SO", "SI",
            "DLE", "DC1", "DC2", "DC3", "DC4", "NAK", "SYN", "ETB", "CAN", "EM", "SUB", "ESC", "FS", "GS", "RS", "US"};

    /**
     * Rates in ascending order; baudIndex and the result of detectBaudRate both index into this
     * array.
     */
    public static final int[] baudRates = new int[]{110, 150, 300, 1200, 2400, 4800, 9600, 14400, 19200, 38400, 56000, 57600, 115200, 230400, 460800, 921600, 1382400 };
    public final int stopBits = 1;
    public int dataBits = 8;
    public int parityBits = 1;
    /**
     * Index 6 selects 9600.
     */
    public int baudIndex = 6;
    /**
     * frameLength counts the bits in one frame: start, data, parity and stop. frameWidth is the
     * width in samples that bounds decoding, and it is derived from the data bits only.
     */
    public int frameLength, frameWidth;
    public String statusText;

    // 0 = none, 1 = odd, 2 = even, 3 = mark/space
    public int parityMode = 0;

    public UartDecoder(int n) {
        super(n);
        // With timeScale at 0, updateTiming gives bitWidth and frameWidth of 0 until setScale
        // supplies a scale.
        timeScale = 0;

        Object object = FeatureFlags2.getObject("UARTPref");
        if (object != null) {
            // The saved array is read in the order setBaudIndex writes it: {baudIndex, dataBits,
            // parityMode}.
            int[] uartPref = (int[])object;
            baudIndex = uartPref[0];
            dataBits =  uartPref[1];
            parityMode = uartPref[2];
            updateTiming();
        }
    }

    public static String[] getBaudRateLabels() {
        // Labels come in the same order as baudRates, so a list position maps directly to
        // baudIndex.
        String[] labels = new String[baudRates.length];
        for (int xx = 0; xx < labels.length; xx++)
            labels[xx] = baudRates[xx] + "";
        return labels;
    }

    @Override
    public final void start() {
        if (data == null || data.limit() < 1) {
            return;
        }

        // Writes a four-column CSV with setting lines first, then one row per frame giving time in
        // seconds, hex value, character and parity mark, and shares it. Reaching the end of the
        // buffer stops decoding through the caught IndexOutOfBoundsException.
        File cacheFile = FileUtils.createCacheFile("UART Decoder_", "csv");
        if (cacheFile != null) {
            StringBuilder result = new StringBuilder();
            result.append("\"Start Date:\",\"").append(new SimpleDateFormat("MMMM d, yyyy 'at' h:mm ").format(System.currentTimeMillis())).append("\",\"\",\"\"\n");
            result.append("\"Baud rate:\",\"").append(baudRates[baudIndex]).append("\",\"\",\"\"\n");
            result.append("\"Data bits:\",\"").append(dataBits).append("\",\"\",\"\"\n");
            result.append("\"Parity:\",\"");
            switch (parityMode) {
                // Covers mode 0 and any unknown mode.
                default: result.append("None"); break;
                case 2: result.append("Even"); break;
                case 1: result.append("Odd"); break;
                case 3: result.append("Mark/Space"); break;
            }
            result.append("\",\"\",\"\"\n");
            result.append("\n");

            result.append("\"Time (s)\",\"Data\",\"Ascii\",\"Parity\"\n");
            int c = 0;
            int limit = data.limit();

            try {
                // move just past the first low sample
                int sync = 0;
                while (sync < limit) {
                    if ((data.get(sync++) & 1 << bitOffset) == 0)
                        break;
                }

                // step back about one bit at a time until 11 high samples in a row are found
                while (sync > 0 && c < 11) {
                    // Each step moves back bitWidth - 1 samples: with bitWidth 10.4, sync goes
                    // from 100 to 90, because 90.6 truncates. A low sample resets the count, so
                    // the scan stops only after 11 consecutive high readings or at 0.
                    if ((data.get(sync) & 1 << bitOffset) != 0)
                        c++;
                    else
                        c = 0;
                    sync = (int) (sync + 1 - bitWidth);
                }

                // The last step can overshoot below 0.
                if (sync < 0) {
                    sync = 0;
                }

                // Decodes only while a full frameWidth still fits before limit; high samples are
                // skipped one at a time to find the next start bit.
                while (sync <= limit - frameWidth) {
                    if ((data.get(sync) & 1 << bitOffset) != 0) {
                        sync++;
                    } else {
                        // decodeFrame returns the index to resume from and appends one event, so
                        // the last event is this frame.
                        sync = decodeFrame(sync);
                        ColorItem event = events.get(events.size() - 1);
                        // escape a double quote for CSV
                        if (event.label.equals("\"")) {
                            event.label = "\"\"";
                        }
                        if (parityMode == 0) {
                            // Without parity a frame adds start, data and stop markers, so the
                            // data marker is second from the end. With parity, the parity marker
                            // sits before stop and pushes data back to third from the end.
                            ColorItem marker0x = markers.get(markers.size() - 2);
                            // event.group is the frame's start sample, and dividing by timeScale
                            // gives seconds truncated to three decimals: sample 12345 at a
                            // timeScale of 100000 gives 0.123.
                            result.append("\"").append((int) (1.0 / timeScale * (float) event.group * 1000.0) / 1000.0F).append("\",\"0x").append(marker0x.label).append("\",\"").append(event.label).append("\",\"\"\n");
                        } else {
                            ColorItem marker0x = markers.get(markers.size() - 3);
                            ColorItem parity = markers.get(markers.size() - 2);
                            result.append("\"").append((int) (1.0 / timeScale * (float) event.group * 1000.0) / 1000.0F).append("\",\"0x").append(marker0x.label).append("\",\"").append(event.label).append("\",\"").append(parity.label).append("\"\n");
                        }
                    }
                }


            } catch (IndexOutOfBoundsException e) {
                // end of the buffer reached
            }

            try {
                FileOutputStream outputStream = new FileOutputStream(cacheFile);
                // Encodes with the platform default charset.
                byte[] bytes = result.toString().getBytes();
                outputStream.write(bytes);
                outputStream.flush();
            } catch(IOException e) {
                e.printStackTrace();
                return;
            }

            // Sharing happens only after a successful write; an IOException returns first.
            FileUtils.shareFile(cacheFile, App.appContext.getString(R.string.share));
        }
    }

    @Override
    public final void renderFrame(DigitalSeries digitalSeries, ScopeView chartState, Canvas canvas, ByteBuffer data, int idx, int maxRenderIdx) {
        // Clears the previous markers, events and samples, decodes frames around the requested
        // range and draws them; fromIndex and toIndex keep the unwidened range.
        if (this.data == null || this.data.limit() == 0) {
            return;
        }

        statusText = "00";
        markers.clear();
        events.clear();
        samples.clear();
        fromIndex = idx;
        toIndex = maxRenderIdx;
        // Tracks idle gaps: group holds where the previous frame ended, and level holds the next
        // start bit.
        ColorItem g = new ColorItem();
        digitalSeries.measureText(statusText, frameWidth);

        // widen the range by one frame on each side
        idx -= frameWidth * 2;
        // The start moves back two frame widths and is clamped to 1 through limit; the end grows
        // by one frame width but never past limit.
        if (idx <= 1) {
            idx = 1;
        }
        if (idx > this.data.limit()) {
            idx = this.data.limit();
        }
        if (maxRenderIdx + frameWidth < this.data.limit()) {
            maxRenderIdx += frameWidth;
        }
        else {
            maxRenderIdx = this.data.limit();
        }


        // An empty range draws nothing.
        if (maxRenderIdx == idx) {
            return;
        }

        try {
            // move just past the first low sample
            while (idx < maxRenderIdx) {
                if ((this.data.get(idx++) & 1 << bitOffset) == 0)
                    break;
            }


            // step back about one bit at a time until 11 high samples in a row are found
            int c = 0;
            while (idx > 0 && c < 11) {
                if ((this.data.get(idx) & 1 << bitOffset) != 0)
                    c++;
                else
                    c = 0;
                idx = (int) (idx + 1 - bitWidth);
            }

            if (idx < 0) {
                idx = 0;
            }

            // decode
            while (idx <= maxRenderIdx - frameWidth) {
                if ((this.data.get(idx) & 1 << bitOffset) != 0) {
                    idx++;
                } else {
                    g.level = idx;
                    // label the idle time between frames
                    if ((g.level - g.group) > 11) {
                        g.label = NumberFormat2.formatWithUnit((g.level - g.group) / this.timeScale,1 );
                        digitalSeries.drawLabel(chartState, canvas, g);
                    }
                    // The resume index becomes both the next search position and the reference
                    // point for the next gap.
                    g.group = idx = decodeFrame(idx);


                }
            }
        } catch (IndexOutOfBoundsException e) {
            // end of the buffer reached
        }
        // Draws labels first, then segments, then blocks.
        for (ColorItem s : samples) {
            digitalSeries.drawLabel(chartState, canvas, s);
        }
        for (ColorItem s : markers) {
            digitalSeries.drawSegment(chartState, canvas, s);
        }
        for (ColorItem s : events) {
            digitalSeries.drawBlock(chartState, canvas, s);
        }

    }

    @Override
    public final void renderRegion(int curSample, int stride, ByteBuffer buffer) {
        // Only stores the buffer and stride; decoding happens later, in renderFrame or start.
        this.data = buffer;
        this.stride = stride;
    }

    @Override
    public final int getFrameCount() {
        return 1;
    }

    @Override
    public final void setScale(double scale) {
        super.setScale(scale);
        // If the new scale leaves one sample or fewer per bit, the rate is stepped down before
        // timing is recomputed.
        if (timeScale <= baudRates[baudIndex]) setBaudIndex(baudIndex - 1);
        updateTiming();
    }

    public final int detectBaudRate(ByteBuffer buffer, int sampleCount) {
        // Finds the shortest run of equal samples between two level changes and picks the baud
        // rate nearest timeScale divided by that run. The run still open at the end is never
        // compared, and -1 means no shorter run than sampleCount was found. With a timeScale of
        // 1000000 and a shortest run of 104 samples, 9615 is nearest 9600, giving index 6.
        int minimumLength = sampleCount;
        int length = sampleCount;
        boolean previousBitValue = false;
        for (int i = 0; i < sampleCount; i++) {
            boolean currentBitValue = (buffer.get(i) & 1 << bitOffset) != 0;
            if (currentBitValue != previousBitValue) {
                previousBitValue = currentBitValue;
                if (length < minimumLength) {
                    minimumLength = length;
                }
                length = 0;
            }
            length++;
        }

        if (minimumLength == sampleCount) {
            return -1;
        }
        int rateIndex = -1;
        double distance = baudRates[baudRates.length - 1];
        double p = timeScale / minimumLength;
        for (int i = 0; i < baudRates.length; i++) {
            double d = p - baudRates[i];
            if (Math.abs(d) < distance) {
                distance = Math.abs(d);
                rateIndex = i;
            }
        }
        return rateIndex;
    }

    public final int decodeFrame(int idx) {
        // Decodes one frame from the low start sample idx: a start bit, dataBits data bits, an
        // optional parity bit and one stop bit. It adds start, data, parity and stop markers plus
        // one event labelled with the character. It returns stopEnd if curBit is set after the
        // stop bit, otherwise the data or parity end, so that range is scanned again.
        ColorItem g = new ColorItem(3, 0, 0, BitStreamDecoder.frameColor, "");
        curBit = false;

        // start bit
        position = idx;
        advanceSample();
        int start = (int) position;
        markers.add(new ColorItem(0, idx, start));
        g.group = idx;

        // data bits
        valueAccumulator = readBits(dataBits);
        int end = (int) position;
        markers.add(new ColorItem(3, start, end, String.format("%02X", valueAccumulator)));
        char c = (char) valueAccumulator;
        String e;
        // Values 0 to 31 use control names, and the rest decode as one Windows-1252 byte, so 0x41
        // gives A. The byte cast keeps only the low 8 bits, so for 9-bit data the label drops the
        // top bit while the hex shows it. The label stays ! if the charset is unavailable.
        if (c <= 31) {
            e = CONTROL_NAMES[c];
        } else {
            e = "!";
            try {
                byte[] b = new byte[1];
                b[0] = (byte) c;
                e = new String(b, "Windows-1252");

            } catch (UnsupportedEncodingException ue) {

            }

        }
        g.label = e;

        // parity bit
        if (parityMode != 0) {
            advanceSample();
            int parityEnd = (int) position;
            start = end;
            end = parityEnd;
        }

        if (parityMode == 1 || parityMode == 2) {
            // Compares prevBit with the parity of the low 8 data bits: 0x41 has two ones, so with
            // prevBit true the result is true, which shows ✓ in odd mode and ǃ in even mode.
            int x = Integer.bitCount(valueAccumulator & 0xFF);
            boolean parityBit = prevBit ^ ((x & 1) == 1);
            if ((parityMode == 1 && parityBit) || (parityMode == 2 && !parityBit)) {
                statusText = "\u2713";
            } else
                statusText = "\u01C3";

            markers.add(new ColorItem(4, start, end, statusText));
        }

        if (parityMode == 3) {
            // Mode 3 only reports the level: M when prevBit is set, S otherwise.
            statusText = prevBit ? "M" : "S";
            markers.add(new ColorItem(4, start, end, statusText));
        }

        // stop bit
        advanceSample();
        int stopEnd = (int) position;
        markers.add(new ColorItem(0, end, stopEnd));
        g.level = stopEnd;
        events.add(g);
        if (!curBit)
            return end;
        else
            return stopEnd;
    }

    public final void setBaudIndex(int index) {
        // Steps down through the rates while the chosen one is not below timeScale, so the stored
        // index keeps more than one sample per bit; any index is accepted while timeScale is 0.
        // The index is saved together with the current dataBits and parityMode.
        if (timeScale > 0 && timeScale <= baudRates[index])
            setBaudIndex(index - 1);
        else {
            baudIndex = index;
            updateTiming();
            FeatureFlags2.putObject(new int[] {baudIndex, dataBits, parityMode}, "UARTPref");
        }
    }

    public final void updateTiming() {
        if (dataBits == 9) parityBits = 0;
        // parityBits is 1 for any parity mode, so 8 data bits with parity give a frameLength of
        // 11.
        if (parityMode != 0) parityBits = 1; else parityBits = 0;
        int baudRate = baudRates[baudIndex];
        frameLength = 1 + dataBits + parityBits + stopBits;
        // Samples per bit: a timeScale of 1000000 at 9600 baud gives about 104.17.
        bitWidth = (float) (timeScale / baudRate);
        // Counts data bits only, so 8 × 1000000 / 9600 truncates to 833.
        frameWidth = (int) (dataBits * timeScale / baudRate);
    }
}
