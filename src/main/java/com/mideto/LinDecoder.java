/*
 * Decodes LIN bus frames from one bit of each sample byte, chosen by bitOffset, then draws,
 * explains and exports them. renderRegion picks the table baud rate closest to the measured
 * frequency, derives bitWidth, and walks the buffer. findRunEnd finds the end of a long constant
 * run, and decodeFrame reads break, header byte, identifier and up to nine response bytes into the
 * reused currentFrame; each stored frame is copied into frames. renderFrame, setMode, start and
 * getSummary only read frames and samples, so they show what the last renderRegion pass produced.
 */
package com.mideto;

import android.graphics.Canvas;

import com.mideto.hscope.App;
import com.mideto.hscope.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.Executors;

public class LinDecoder extends BitStreamDecoder {

    /**
     * Index of 20000 baud in BAUD_RATES; that rate is also the starting tolerance when
     * renderRegion looks for the closest rate.
     */
    private static final int DEFAULT_BAUD_INDEX = 6;
    public static final int[] BAUD_RATES = new int[]{ 2400, 4800, 9600, 10410, 14400,
            19200, 20000};
    /**
     * Selected rate as an index into BAUD_RATES; every bitWidth computation divides timeScale by
     * the rate it selects.
     */
    public volatile int baudIndex = DEFAULT_BAUD_INDEX;

    /**
     * Frames from the last renderRegion pass, each a copy of currentFrame with a 1-based
     * sampleCount.
     */
    public volatile ArrayList<Packet> frames = null;
    /**
     * Chooses hex over decimal for tooltip data and CRC; loaded from the first entry of the
     * LINPref array.
     */
    public volatile boolean showRawHex;

    /**
     * Scratch packet that decodeFrame resets and refills for every frame, so renderRegion stores
     * copies of it.
     */
    public final Packet currentFrame;
    public final ErrorReport frameStore;

    public LinDecoder(int analyzerIndex){
        super(analyzerIndex);
        timeScale = 0;
        frames = new ArrayList<>();
        markers = new ArrayList<>();
        currentFrame = new Packet();
        frameStore = new ErrorReport();

        // timeScale was just set to 0, so the bitWidth computed here stays 0 until setScale or
        // renderRegion recompute it.
        int[] pref = (int[]) FeatureFlags2.getObject("LINPref");
        if (pref != null) {
            showRawHex = (pref[0] == 1);
            bitWidth = (float)(timeScale / (double)BAUD_RATES[baudIndex]);
        }
    }

    @Override
    public final int getFrameCount() { return 5; }

    @Override
    public final void setScale(double scale){
        super.setScale(scale);
        // bitWidth is a width in samples, as decodeFrame divides sample-index spans by it; for
        // example a timeScale of 1,000,000 at 20000 baud gives 50.
        bitWidth = (float)(timeScale / (double)BAUD_RATES[baudIndex]);
    }

    @Override
    public final void setMode(int position){
        // A dialog opens for each frame whose span strictly contains the position, so a position
        // on a frame's first or last sample matches nothing.
        for (Packet packet: frames) {
            if (position > packet.fromValue && position < packet.toValue) {
                boolean showHex = showRawHex;
                String tooltip = "Frame no: " + packet.sampleCount + "<br/>";

                // A positive timeSeconds is shown as a time; otherwise the page in rawValue is
                // shown, which decodeFrame fills when a stride is in use.
                tooltip = (packet.timeSeconds > 0) ?
                        tooltip + "Start time: " + packet.timeSeconds + "s<br/>" :
                        tooltip + "Page: " + packet.rawValue + "<br/>";

                tooltip = tooltip + "<strong>ID</strong>: ";
                // ready is false only when the identifier parity check in decodeFrame failed, and
                // then the ID is painted red.
                tooltip += (!packet.ready) ? "<font color='#FF6060'>" : "";
                tooltip += String.format("0x%03X", packet.command);
                tooltip += (!packet.ready) ? " (not valid)</font>" : " (valid)";
                tooltip += "<br/>";

                // Payload bytes are listed only when isAllOnes is false; otherwise the notes
                // report empty data.
                if (!packet.isAllOnes()) {
                    tooltip = tooltip + "<strong>Data</strong>: ";
                    if (showHex) {
                        for (int i = 0; i < packet.length; ++i) {
                            tooltip += String.format("%02X ", packet.data[i]);
                        }
                    } else {
                        for (int i = 0; i < packet.length; ++i) {
                            // Masking with 255 prints bytes as 0 to 255, so 0xFF shows as 255
                            // rather than -1.
                            tooltip += (packet.data[i] & 255) + " ";
                        }
                    }
                    tooltip = tooltip + "<br/>";
                }

                tooltip = tooltip + "<strong>CRC</strong>: ";
                // dirty holds the checksum result, true when it matched, so a false value paints
                // the CRC red.
                tooltip += (!packet.dirty) ? "<font color='#FF6060'>" : "";
                tooltip += (showHex ? String.format("0x%02X", packet.crc & 255)
                        : (packet.crc & 255));
                tooltip += (!packet.dirty) ? " (not valid)</font>" : " (valid)";
                tooltip += "<br/>";

                String notes = "";
                if (packet.isAllOnes()) {
                    notes += "empty data";
                }
                if (packet.failed) {
                    notes += (!notes.isEmpty() ? ", " : "") + "errors detected";
                }
                if (!notes.isEmpty()) {
                    tooltip = tooltip + "<br/>" + "<strong>Notes</strong>: " + notes;
                }

                DecoderInfoDialog.show2(MainActivity.getInstance(), tooltip);
            }
        }
    }

    @Override
    public final void renderRegion(int renderWidth, int width, ByteBuffer byteBuffer){
        // A stride of 0 means one continuous capture; a positive stride splits the buffer into
        // pages of that many samples.
        data = byteBuffer;
        stride = width;
        computeFrequency();
        if (!(frequency > 0)) return;

        int bestBaudIndex = -1;
        if (frequency != renderWidth) {
            // The estimate is timeScale over frequency, and only differences under 20000 are
            // accepted; 1,000,000 over 104 gives about 9615, which picks 9600 at index 2.
            double theNumber = timeScale / (double) frequency;
            double theDiffernce = BAUD_RATES[DEFAULT_BAUD_INDEX];
            for (int i = 0; i < BAUD_RATES.length; ++i) {
                if (Math.abs(theNumber - BAUD_RATES[i]) < theDiffernce) {
                    theDiffernce = Math.abs(theNumber - BAUD_RATES[i]);
                    bestBaudIndex = i;
                }
            }
        }
        // When frequency equals renderWidth, no baud rate is picked and the previous index is kept.
        if (bestBaudIndex <= -1) return;
        this.baudIndex = bestBaudIndex;

        bitWidth = (float)(timeScale / (double)BAUD_RATES[baudIndex]);
        if (this.data == null) return;
        // Frames are rebuilt from scratch on every pass, and the gap labels in samples are cleared
        // just below.
        frames.clear();

        // Scanning stops where fewer than 130 bit widths remain; at bitWidth 50 and 100,000
        // samples that is index 93,500.
        int UPPER_SAMPLES_IDX = (int) (data.limit() - bitWidth * 130);
        int i = 0;
        samples.clear();

        while (i <= UPPER_SAMPLES_IDX) {
            try {
                int sliceStart = alignToSlice(i, 130);

                if (stride > 0) {
                    // With pages, the search for a long run stays inside the current page; when
                    // none is found, scanning jumps to the start of the next page.
                    i = findRunEnd(sliceStart, stride * (sliceStart / stride + 1), this.data);
                    if (i == -1) {
                        i = stride * (sliceStart / stride + 1);
                        continue;
                    }
                    // When the found index differs from alignToSlice of it, the loop goes round
                    // again from the found index.
                    if (alignToSlice(i, 130) != i) continue;
                } else {
                    i = findRunEnd(sliceStart, data.limit(), this.data);
                }

                // Without pages, a failed search means no further frame can start, so the pass
                // ends.
                if (i == -1) return;
                // A failed decode resumes from wherever decodeFrame left position; a success
                // stores a copy and resumes one sample before position.
                if (!decodeFrame(i, UPPER_SAMPLES_IDX)) {
                    i = (int)position;
                } else {
                    currentFrame.sampleCount = frames.size() + 1;
                    frames.add(new Packet(currentFrame));
                    i = (int)position - 1;
                }
            } catch (IndexOutOfBoundsException e) {
                return;
            }
        }
    }

    @Override
    public final void renderFrame(DigitalSeries digitalSeries, ScopeView chartState,
                                  Canvas canvas, ByteBuffer data, int fromIndex, int toIndex){
        // Nothing is drawn for an empty buffer, during shutdown, or while frequency is -1.
        if ((data.limit() == 0) || App.isShutdown()) return;
        if (frequency == -1) return;
        // Drawing is skipped when measureText for a 0x00 label over six bit widths returns below
        // 0.2.
        if (digitalSeries.measureText("0x00", 6 * bitWidth) < 0.2) return;

        // An item is drawn when it starts inside, ends inside or spans the visible range; group is
        // its first sample and level its last.
        for (ColorItem item: samples) {
            if (item.group > fromIndex && item.group < toIndex ||
                    item.level > fromIndex && item.level < toIndex ||
                    item.group < fromIndex && item.level > toIndex)
                digitalSeries.drawLabel(chartState, canvas, item);
        }

        for (Packet frame: frames) {
            if ( frame.fromValue > fromIndex && frame.fromValue < toIndex ||
                    frame.toValue > fromIndex && frame.toValue < toIndex ||
                    frame.fromValue < fromIndex && frame.toValue > toIndex) {
                // Field and bit items are drawn as segments; header, response and error summaries
                // in extras are drawn as blocks.
                for (Object item: frame.items) {
                    digitalSeries.drawSegment(chartState, canvas, (ColorItem) item);
                }
                for (Object item: frame.extras) {
                    digitalSeries.drawBlock(chartState, canvas, (ColorItem) item);
                }
            }
        }
    }

    @Override
    public final void stop() {
        // Only frames is cleared; samples keep their gap labels until the next renderRegion.
        frames.clear();
    }

    // ---------------------- HELPERS ----------------------------

    public final boolean decodeFrame(int fromIndex, int toIndex){
        // Returns true when a frame should be stored, including frames with a wrong sync byte or
        // no response; false means no break, no high level or a truncated header.
        boolean setBit = isBitSet(fromIndex - 1);

        if (!setBit){
            position = fromIndex;
            // If the sample before fromIndex is low, a high level must still follow before
            // toIndex, or there is nothing to decode.
            if (!seekSetBit(toIndex)) return false;
        }
        currentFrame.reset();
        position = fromIndex;
        curBit = !setBit;

        ColorItem block;
        int i = fromIndex;
        block = null;
        // Measures each low run after a high one; it counts as a break when (samples / bitWidth) +
        // 1 reaches 13, so at bitWidth 50 a 600-sample low run (12 + 1) already qualifies.
        while (i < toIndex) {
            while (i < toIndex) {
                boolean val = (data.get(i++) & 1 << bitOffset) != 0;
                if(!val) break;
            }
            int k = i;
            while (i < toIndex) {
                boolean val = (data.get(i++) & 1 << bitOffset) != 0;
                if(val) break;
            }
            // length in bits
            int len = (int) ((i - k) / bitWidth) + 1;
            if (len >= 13) {
                String label = "SYNC (" + len + "b)";
                // The break item spans from the second low sample to one past the first high
                // sample.
                block = new ColorItem(2, k, i, label);
                break;
            }
        }

        if (block != null){
            currentFrame.items.add(block);
            int left = block.group;
            int right = block.level;
            if (stride > 0) {
                // Page numbers are 1-based; times are truncated to milliseconds, so sample 12345
                // at a period of 0.0001 gives 1.2345, stored as 1.234.
                currentFrame.rawValue = left / stride + 1;
            } else {
                currentFrame.timeSeconds = (int) (left * period * 1000.0) / 1000f;
            }
            currentFrame.fromValue = left;

            // Skip the high level following the SYNC field
            curBit = true;
            position = right;
            advanceSample();

            int fillBits = 0;
            // Counts the high delimiter after the break; reaching toIndex or 10 bit widths of high
            // abandons the frame and rewinds position to the break end.
            while ( ((data.get((int) position++) & 1 << bitOffset) != 0) &&
                    (position < toIndex) && (fillBits < 10 * bitWidth) ){
                fillBits++;
            }

            if (position == toIndex || fillBits >= (10 * bitWidth)){
                position = right;
                return false;
            }
            // The loop read one sample past the first low one, so this steps back onto the start
            // bit of the sync byte.
            position -= 1;

            curBit = false;

            // 0x55 - Header
            byte header = readByte(currentFrame, 2);
            // A wrong sync byte still yields a stored frame, marked failed; items.size() - 2 is
            // that byte's value item, because readByte appends start bit, value and stop bit in
            // that order.
            if (header != 0x55){
                currentFrame.failed = true;
                ((ColorItem) currentFrame.items.get(currentFrame.items.size() - 2)).color = ColorItem.colorFor(100);
                currentFrame.toValue = (int) position;
                ColorItem colorItem = new ColorItem(100,
                        currentFrame.fromValue, currentFrame.toValue, "Header");
                currentFrame.extras.add(colorItem);
                return true;
            }

            // Waits for the falling edge of the identifier's start bit.
            if (!seekClearBit(toIndex)) return false;

            // Identifier
            int rightIndex = (int) position;
            advanceSample();
            int startIndex = (int) (rightIndex + bitWidth);
            currentFrame.items.add(new ColorItem(0, rightIndex, startIndex));

            // Six identifier bits come first, then two parity bits.
            currentFrame.command = readBits(6) & 255;

            rightIndex = (int) position;
            String label = String.format("0x%02X", currentFrame.command);
            currentFrame.items.add(new ColorItem(1, startIndex, rightIndex, label));

            currentFrame.index = readBits(2) & 255;

            startIndex = (int) position;
            label = (String.format("%02X", currentFrame.index));
            ColorItem colorItem = new ColorItem(4, rightIndex, startIndex, label);

            int id = currentFrame.command;
            int par = currentFrame.index;

            // Bit 0 of the expected parity XORs identifier bits 0, 1, 2 and 4; bit 1 inverts the
            // XOR of bits 1, 3, 4 and 5. For 0x3C both are 0, so the parity read must be 0.
            int pi_0 = ((id & 1) ^ ((id >> 1) & 1) ^
                    ((id >> 2) & 1) ^ ((id >> 4) & 1)) & 1;
            int pi_1 = ((~(((id >> 1) & 1) ^ ((id >> 3) & 1) ^
                    ((id >> 4) & 1) ^ ((id >> 5) & 1))) & 1) << 1;

            // A mismatch does not stop decoding; it flags the identifier invalid and the frame
            // failed.
            if(par != (pi_0 | pi_1)){
                colorItem.color = RED_COLOR;
                currentFrame.ready = false;
                currentFrame.failed = true;
            }
            currentFrame.items.add(colorItem);

            rightIndex = (int) position;
            advanceSample();
            startIndex = (int) (rightIndex + bitWidth);
            currentFrame.items.add(new ColorItem(0, rightIndex, startIndex));
            // toValue is advanced as fields are read, ending the frame at the last field decoded
            // so far.
            currentFrame.toValue = (int) position;

            ArrayList<ColorItem> extras = currentFrame.extras;
            colorItem = new ColorItem();
            colorItem.group =  currentFrame.fromValue;
            colorItem.level = (int) position;
            colorItem.label =  "Header";
            colorItem.color = PINK_COLOR;

            // Identifiers 0x3C and 0x3D relabel the header block as a diagnostic master request or
            // slave response.
            if(currentFrame.command == 0x3C || currentFrame.command == 0x3D){
                colorItem.label = "Diag. Frame";
                if(currentFrame.command == 0x3C)
                    colorItem.label += " Master Req.";
                else
                    colorItem.label += " Slave Resp.";
            }
            extras.add(colorItem);

            // The response needs a high level after the header; its first sample becomes
            // startIndex.
            if ((isBitSet((int) position - 1) || seekSetBit(toIndex))) {
                startIndex = (int) position;
            } else {
                return false;
            }

            int snapshot = (int) position;
            // Gap item from the header end; its end is later set to the first response start bit.
            colorItem = new ColorItem(9, snapshot, toIndex);
            int I = 0;
            // Reads up to nine response bytes, the last one read being the CRC, so at most eight
            // data bytes plus checksum.
            while (I < 9) {
                int L = (int) position;
                if (!seekClearBit(toIndex)) {
                    return false;
                }
                int R = (int) position;
                // More than 10 bit widths of silence after at least one byte ends the response:
                // the byte read last is the CRC and those before it are data, so with I = 3 there
                // are two data bytes and data[2] is the CRC.
                if ((I > 0) && ((R - L) > 10 * bitWidth)) {
                    currentFrame.length = I - 1;
                    currentFrame.crc = currentFrame.data[I - 1] & 255;
                    ((ColorItem) currentFrame.items.get(currentFrame.items.size() - 2)).color = ColorItem.colorFor(4);
                    // dirty records whether the checksum matched; a mismatch marks the frame
                    // failed and recolours the CRC value item.
                    currentFrame.dirty = (currentFrame.isChecksumValid());
                    if(!currentFrame.isChecksumValid()){
                        currentFrame.failed = true;
                        ((ColorItem) currentFrame.items.get(currentFrame.items.size() - 2)).color = ColorItem.colorFor(100);
                    }
                    extras.add(currentFrame.describe(startIndex, currentFrame.toValue));
                    return true;
                }
                // Only reachable for the first byte, since for later bytes the 10 bit-width test
                // fires first; the missing response is shown as a 40-bit NO RESP. block.
                if ((R - L) > 40 * bitWidth) {
                    currentFrame.length = 0;
                    currentFrame.crc = 0;
                    colorItem.level = (int) (colorItem.group + 40 * bitWidth);
                    currentFrame.toValue = colorItem.level;
                    currentFrame.extras.add(new ColorItem(100,
                            colorItem.group, colorItem.level, "NO RESP."));
                    return true;
                }
                // The first byte's start fixes the gap end and the response start; the gap is
                // labelled with its length over timeScale and kept for drawing only when it starts
                // past sample 0 and overlaps fromIndex to toIndex.
                if (I == 0) {
                    colorItem.level = R;
                    if (colorItem.group != 0 && colorItem.level > fromIndex && colorItem.group < toIndex) {
                        colorItem.label =  NumberFormat2.formatWithUnit((colorItem.level - colorItem.group) / timeScale, 1);
                        samples.add(colorItem);
                    }
                    startIndex = colorItem.level;
                }
                byte temp = readByte(currentFrame, 3);
                // Bytes beyond the data array's capacity are read but not stored.
                if (I < currentFrame.data.length) {
                    currentFrame.data[I] = temp;
                    currentFrame.toValue = (int) position;
                }
                // The ninth byte is taken as the CRC after eight data bytes, with no silence
                // check.
                if (I == 8) {
                    currentFrame.length = 8;
                    currentFrame.crc = currentFrame.data[I] & 255;
                    ((ColorItem) currentFrame.items.get(currentFrame.items.size() - 2)).color = ColorItem.colorFor(4);
                    currentFrame.dirty = currentFrame.isChecksumValid();
                    if(!currentFrame.dirty){
                        currentFrame.failed = true;
                        ((ColorItem) currentFrame.items.get(currentFrame.items.size() - 2)).color = ColorItem.colorFor(100);
                    }
                    extras.add(currentFrame.describe(startIndex, currentFrame.toValue));
                }
                I++;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void start(){
        // Export runs only when both AccessChecker and Billing allow it.
        if (!AccessChecker.isAllowed(true)) return;
        if (!Billing.isLoggedIn(true)) return;

        // Baud index and stride are read once, so the header and every row use the same values.
        final int CM = baudIndex;
        final int IND = stride;

        // Integer division gives whole kb/s, so 10410 baud is written as 10 and 19200 as 19.
        String result = "\"Baud rate\",\"" + BAUD_RATES[CM] / 1000 + " kb/s\"\n";
        result += "\"Frames decoded:\",\"" + frames.size() + "\"\n\n";
        result += "\"\",\"\",\"\",\"\",\"\"\n";
        // The first column holds the page when paged, else the start time, matching what
        // decodeFrame recorded.
        result += (IND > 0) ? "\"Page\"," : "\"TIME (s)\",";
        result += "\"ID\",\"DATA\",\"CRC\",\"ID Valid\",\"CRC Valid\",\"NOTES\"\n";

        for (Packet packet: frames) {
            // Frames with identifier 0 are left out of the export.
            if (packet.command == 0) continue;
            result += (IND > 0) ? ("\"" + packet.rawValue + "\",") : ("\"" + packet.timeSeconds + "\",");

            result += "\"";
            result += String.format("0x%02X", packet.command);
            result += "\",";

            // No response
            if (packet.length == 0) {
                // length 0 covers a missing response and also a response of one byte, since
                // decodeFrame stores I - 1 as the length.
                result += "\"(NO REPLY)\",";
                result += "\"\",";
                result += "\"\"";
            } else {
                // Data
                result += "\"";
                for (int j = 0; j < packet.length; j++){
                    if (j > 0) result += " ";
                    // %02X on a negative byte prints its unsigned value, so -1 prints as FF.
                    result += String.format("0x%02X", packet.data[j]);
                }
                result += "\",";

                // CRC
                result += "\"";
                result += String.format("0x%02X", packet.crc);
                result += "\",";

                // ID Valid
                result += "\"";
                result += (packet.ready ? "Y" : "N");
                result += "\",";

                // CRC Valid
                result += "\"";
                result += (packet.dirty ? "Y" : "N");
                result += "\",";

                String notes = "";

                if (packet.isAllOnes()) notes += "EMPTY DATA";
                if (!packet.ready)
                    notes += (!notes.isEmpty() ? ", " : "") + "WRONG ID";
                if (!packet.dirty)
                    notes += (!notes.isEmpty() ? ", " : "") + "WRONG CRC";
                if (!notes.isEmpty()) notes += ", ";
                if((packet.command == 0x3C || packet.command == 0x3D)){
                    notes = notes + (packet.command == 0x3C ? "Diag. Frame - Master Req."
                            : "Diag. Frame - Slave Resp.");
                }

                result += "\"" + notes + "\"";

            }

            result += "\n";
        }

        // If writing the CSV fails, the export stops before the xlsx file is created.
        File file = FileUtils.createCacheFile("LIN-Decoder_data", "csv");
        if (file != null) {
            try {
                FileOutputStream fos = new FileOutputStream(file);
                // getBytes encodes with the platform default charset.
                fos.write(result.getBytes());
                fos.flush();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            File xFile = FileUtils.createCacheFile("LIN-Decoder_data", "xlsx");
            if (xFile != null) {
                // Both files are handed to a MediaTask run on a new single-thread executor,
                // together with a ShareResultCallback holding them.
                ShareResultCallback callback = new ShareResultCallback(file, xFile, 1);
                Executors.newSingleThreadExecutor().execute(new MediaTask(file,
                        "LIN", xFile, callback,3));
            }
        }

    }

    public final String getSummary(){
        // Uses the same whole-kb/s integer division as the CSV header.
        String result = "Baud rate: <b>" + BAUD_RATES[baudIndex] / 1000 + " kb/s</b><br/>";
        result += "Frames decoded: <b>" + frames.size() + "</b><br/>";
        return result;
    }

    /**
     * Expects position on a start bit and appends three items in order: start bit, labelled value
     * of the given type, and stop bit.
     */
    public final byte readByte(Packet packet, int type){
        int leftIndex = (int) position;
        advanceSample();
        // Start and stop bits are drawn one bitWidth wide from where each begins.
        int rightIndex = (int) (leftIndex + bitWidth);
        packet.items.add(new ColorItem(0, leftIndex, rightIndex));

        byte value = (byte) (readBits(8) & 255);
        leftIndex = (int) position;
        String label = String.format("0x%02X", value);
        packet.items.add(new ColorItem(type, rightIndex, leftIndex, label));

        advanceSample();
        rightIndex = (int) (leftIndex + bitWidth);
        packet.items.add(new ColorItem(0, leftIndex, rightIndex));
        return value;
    }

    /**
     * Returns the index just after the first constant run longer than 9 bit widths that ends
     * before rightIndex, or -1; a run of n samples counts n - 1, so at bitWidth 50 a 451-sample
     * run (450 / 50 = 9) is too short and a 452-sample run is accepted.
     */
    public final int findRunEnd(int leftIndex, int rightIndex, ByteBuffer dataBuffer) {
        ByteBuffer byteBuffer;
        byteBuffer = dataBuffer;
        boolean value = (byteBuffer.get(leftIndex) & 1 << bitOffset) != 0;
        int inc = 0;
        // The starting run is first extended backwards so a run already under way counts in full;
        // with pages this stops before the page's first sample and is skipped when leftIndex is 0
        // or 1 into its page.
        if((stride == 0) || (stride > 0) && ((leftIndex % stride) > 1)) {
            for (int i = leftIndex - 1; i > -1; i--) {
                if((stride > 0) && (i % stride == 0)) break;
                boolean val = (byteBuffer.get(i) & 1 << bitOffset) != 0;
                if (val != value) break;
                inc += 1;
            }
        }
        for (int i = leftIndex + 1; i < rightIndex; i++) {
            boolean val = (byteBuffer.get(i) & 1 << bitOffset) != 0;
            if (val == value) {
                inc++;
                continue;
            }
            float len = bitWidth;
            // The length is checked only at a level change, so a run still going at rightIndex is
            // never reported.
            if (inc / len > 9) return i;
            value = !value;
            inc = 0;
        }
        return -1;
    }


}
