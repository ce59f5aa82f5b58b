/*
 * Decodes CAN frames from one bit of each sampled byte, then draws them, shows details for a
 * tapped frame and exports them as CSV. renderRegion estimates the bit rate and snaps it to the
 * nearest standard rate. It then scans for idle-gap edges with findEdge and hands each edge to
 * decodeFrame, which reads destuffed bits through readBit while a CRC-15 is updated. Decoded
 * frames go into the shared frames list, which renderFrame, setMode and start read afterwards, so
 * renderRegion must run first for bitWidth, rateIndex and frames to hold useful values. In
 * protocol mode 1, 29-bit identifiers are also split into J1939 fields.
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
import java.util.Iterator;
import java.util.concurrent.Executors;

public class CanDecoder extends BitStreamDecoder {
    /**
     * Standard bit rates in bits per second; renderRegion snaps the measured rate to the nearest
     * entry, and start prints the chosen one divided by 1000 as kb/s.
     */
    public static final int[] FRAME_SIZES = {50000, 100000, 125000, 250000, 500000, 800000, 1000000};
    /**
     * Index into FRAME_SIZES, or -1 when no rate was detected; the default 6 selects 1000000.
     */
    public volatile int rateIndex = 6;
    /**
     * When true, J1939 fields and data bytes are printed in hexadecimal in the CSV and the detail
     * dialog; otherwise they are printed in decimal.
     */
    public volatile boolean hexOutput;
    /**
     * Running CRC-15 that readBit updates with every destuffed bit; decodeFrame clears it before
     * the start-of-frame bit and snapshots it before the CRC field.
     */
    public final IntHolder2 crcRegister;
    /**
     * Decoded frames, rebuilt by renderRegion and read by renderFrame, setMode and start; stop
     * empties it.
     */
    public volatile ArrayList frames = null;
    public final SummaryReport bitReader;
    /**
     * A value of 1 splits a 29-bit identifier into priority, reserved, data page, PDU format, PDU
     * specific and source address; any other value shows only the raw ID.
     */
    public volatile int protocolMode;
    /**
     * Level of the current run of equal bits and that run's length; readBit uses both to find and
     * drop stuff bits.
     */
    public volatile boolean currentBit;
    public volatile int bitRunLength = 0;

    /**
     * Stored preferences override the defaults only when they form an int array of exactly two
     * entries: protocol mode first, then 1 for hex output. Without them bitWidth stays -1 until
     * renderRegion finds a rate.
     */
    public CanDecoder(int channel, int mode) {
        super(channel);
        bitReader = new SummaryReport();
        new AcquisitionFrame();
        frames = new ArrayList<>();
        bitWidth = -1.0f;
        protocolMode = 0;
        crcRegister = new IntHolder2();
        int[] prefs = (int[]) FeatureFlags2.getObject("CANPref");
        if (prefs != null && prefs.length == 2) {
            protocolMode = prefs[0];
            hexOutput = prefs[1] == 1;

            // rateIndex still holds its default here, so bitWidth is timeScale divided by 1000000
            // until renderRegion measures a rate.
            final int bitRateValue = FRAME_SIZES[rateIndex];
            bitWidth = (float) (timeScale / bitRateValue);
        }
    }

    /**
     * Reads count bits through readBit, so stuff bits are skipped and the CRC is updated, and
     * packs them most significant first: bits 1,0,1,1 with count 4 give 0b1011 = 11. The inherited
     * valueAccumulator and bitIndex fields serve as working state.
     */
    public final int readBits2(final int count) {
        valueAccumulator = 0;

        for (bitIndex = count; bitIndex > 0; bitIndex -= 1) {
            if (readBit()) {
                valueAccumulator |= 1 << (bitIndex - 1);
            }
        }

        return valueAccumulator;
    }

    @Override
    public final void start() {
        // The export needs the online check and then the login check to pass; if either fails,
        // nothing is written.
        if(!AccessChecker.isOnline(true)) {
            return;
        }

        if(!Billing.isLoggedIn(true)) {
            return;
        }

        final int rateIdx = rateIndex;
        final int stride = this.stride;
        final ArrayList frameList = this.frames;
        final int protoMode = this.protocolMode;
        final boolean hexOut = this.hexOutput;
        // Bit rate in kb/s for the header, e.g. 500000 / 1000 = 500; this requires rateIndex to be
        // a valid index into FRAME_SIZES.
        final int xFrameSize = FRAME_SIZES[rateIdx] / 1000;
        final int frameCount = frameList.size();
        final String notes = ((protoMode == 1) ? "P=Priority, R=Reserved, DP=Data Page, PF=PDU Format, PS=PDU Specific, SA=Source Addr., " : "")
            + "RTR=Remote Trans. Req., DLC=Data Len. Code, IDE=Standard/Extended Frame identifier";
        String output = "\"Baud rate\",\"" + xFrameSize + " kb/s\"\n"
            + "\"Frames #\",\"" + frameCount + "\"\n"
            + "\"Notes\",\"" + notes + "\"\n"
            + "\" \",\" \"\n";

        // Paged captures (stride > 0) are keyed by page number and continuous ones by start time;
        // the same choice is made for each row below.
        if (stride > 0) {
            output += "\"Page\",";
        } else {
            output += "\"TIME (s)\",";
        }
        output +=  "\"CAN ID\",";
        if (protoMode == 1) {
            output += "\"P\",\"R\",\"DP\",\"PF\",\"PS\",\"SA\",\"PGN\",";
        }
        output += "\"RTR\",\"FDF\",\"DLC\",\"DATA\",\"CRC\",\"ACK\",\"CRC OK\",\"Delim. OK\",\"IDE\",\"NOTES\"\n";
        for (Object nitem : frameList) {
            final AcquisitionFrame frame = (AcquisitionFrame) nitem;
            // Frames whose identifier is zero are left out of the export.
            if (frame.statusWord == 0) {
                continue;
            }
            if (stride > 0) {
                output += "\"" + frame.rawValue + "\",";
            } else {
                output += "\"" + frame.timeSeconds + "\",";
            }
            // isLast holds the IDE bit, so extended 29-bit IDs print as eight hex digits and
            // standard 11-bit IDs as three.
            if (frame.isLast) {
                output += "\"" + String.format("0x%08X", frame.statusWord) + "\",";
            } else {
                output += "\"" + String.format("0x%03X", frame.statusWord) + "\",";
            }
            if (protoMode == 1) {
                // For statusWord 0x18FEF100 these shifts give priority 6, reserved 0, data page 0,
                // PDU format 0xFE, PDU specific 0xF1 and source address 0x00.
                final int priority = (frame.statusWord >> 26) & 0x07;
                final int sourceAddr = (frame.statusWord) & 0xFF;
                final int reserved = (frame.statusWord >> 25) & 1;
                final int dataPage = (frame.statusWord >> 24) & 0x01;
                final int pdu_format = (frame.statusWord >> 16) & 0xFF;
                final int pdu_specific = (frame.statusWord >> 8) & 0xFF;
                // The PGN comes from getChannelIndex and is printed as five hex digits in hex
                // mode.
                final int pgn = frame.getChannelIndex();
                if (hexOut) {
                    output += priority + "," + reserved + "," + dataPage + "," + String.format("%02X", pdu_format) + "," + String.format("%02X", pdu_specific) + "," + String.format("%02X", sourceAddr) + "," + String.format("%05X", pgn) + ",";
                } else {
                    output += priority + "," + reserved + "," + dataPage + "," + pdu_format + "," + pdu_specific + "," + sourceAddr + "," + pgn + ",";
                }
            }
            // RTR, FDF and DLC columns; the DLC was already clamped to at most 8 by decodeFrame.
            output += "\"" + (frame.isFinal ? '1' : '0') + "\",\"" + (frame.isRaw ? '1' : '0') + "\",\"" + frame.payloadLength + "\",\"";

            if (frame.hasPayload()) {
                if (hexOut) {
                    for (int j = 0; j < frame.payloadLength; ++j) {
                        output += String.format("%02X ", frame.payload[j]);
                    }
                } else {
                    for (int j = 0; j < frame.payloadLength; ++j) {
                        // Masking with 0xFF turns the signed byte into 0 to 255, so (byte) 0xF0
                        // prints 240 rather than -16.
                        output += (frame.payload[j] & 0xFF) + " ";
                    }
                }
            }
            // The ACK column is always written as 0, whatever ACK bit was decoded; CRC OK follows
            // isCodeMatched and Delim. OK follows isValid.
            output += "\",\"" + frame.codeText() + "\",\"0\",\"" + (frame.isCodeMatched() ? 'Y' : 'N') + "\",\"" + (frame.isValid ? 'Y' : 'N') + "\",\"" + (frame.isLast ? '1' : '0') + "\",\"";

            // The notes join "empty data" and "errors detected" with a comma when both apply;
            // isSigned is the flag decodeFrame raises on any DLC, CRC, delimiter or EOF error.
            String frameNotes = "";
            if (frame.isPayloadAllOnes()) {
                frameNotes += "empty data";
            }
            if (frame.isSigned) {
                final boolean flag = !frameNotes.isEmpty();
                if (flag) {
                    frameNotes += ", ";
                }
                frameNotes += ("errors detected");
            }
            output += frameNotes;
            output += '\"';
            output += "\n";
        }
        // The CSV goes to a cache file; if that file cannot be created, nothing is exported.
        final File cacheFile = FileUtils.createCacheFile("CAN-Decoder_data", "csv");
        if(cacheFile != null) {
            String protoStr = null;
            try {
                final FileOutputStream fos = new FileOutputStream(cacheFile);
                fos.write(output.getBytes());
                fos.flush();

                // This label, passed on to MediaTask, names the protocol variant.
                if(protoMode == 1)
                    protoStr = "CAN-J1939";
                else
                    protoStr = "CAN";

            } catch (IOException e) {
                // On a write failure the stack trace is printed and no xlsx step is started.
                e.printStackTrace();
                return;
            }

            // A second cache file with the xlsx extension is the target. The CSV, the protocol
            // label, this file and a ShareResultCallback holding both files go to a MediaTask run
            // on a new single-thread executor.
            final File xlFile = FileUtils.createCacheFile("CAN-Decoder_data", "xlsx");
            if(xlFile != null) {
                final ShareResultCallback callback = new ShareResultCallback(cacheFile, xlFile, 0);
                Executors.newSingleThreadExecutor().execute(new MediaTask(cacheFile, protoStr, xlFile, callback, 3));
            }
        }
    }

    @Override
    public final void renderFrame(DigitalSeries gfxUtil, ScopeView chart, Canvas canvas, ByteBuffer data, int dataView, int viewEnd) {
        // Nothing is drawn for an empty buffer or while App reports shutdown.
        if(data.limit() == 0 || App.isShutdown()) {
            return;
        }
        if(gfxUtil.measureText("0x00", bitWidth * 6) < 0.5) {
            return;
        }

        final ArrayList frameList = frames;
        for(final Object frameObj : frameList) {
            final AcquisitionFrame frame = (AcquisitionFrame) frameObj;

            // A frame is drawn when its start or end lies strictly inside the visible sample
            // window, or when it spans the whole window.
            if((frame.fromValue > dataView && frame.fromValue < viewEnd)
                    || (frame.toValue > dataView && frame.toValue < viewEnd)
                    || (frame.fromValue < dataView && frame.toValue > viewEnd)) {
                // pendingItems holds the per-field pieces, drawn as segments; retainedItems holds
                // the summary item decodeFrame adds, drawn as a block.
                final ArrayList pendingItems = frame.pendingItems;
                for(final Object obj : pendingItems) {
                    gfxUtil.drawSegment(chart, canvas, (ColorItem) obj);
                }
                final ArrayList displayedItems = frame.retainedItems;
                for(final Object obj : displayedItems) {
                    gfxUtil.drawBlock(chart, canvas, (ColorItem) obj);
                }
            }
        }
    }

    @Override
    public final void renderRegion(int maxFrequency, int newStride, ByteBuffer data) {
        final int[] freqMeasure = FRAME_SIZES;
        this.data = data;
        stride = newStride;
        computeFrequency();
        // With no positive frequency, rateIndex and frames keep their previous values.
        if (frequency <= 0.0f) {
            return;
        }
        if (frequency == maxFrequency) {
            rateIndex = -1;
        } else {
            int detectedIdx = -1;
            // timeScale / frequency is the estimated bit rate, and the nearest standard rate wins,
            // e.g. 240000 is 10000 from 250000 and picks index 3. Because minDiff starts at
            // 1000000, an estimate of 2000000 or more matches nothing and leaves the index at -1.
            final double freqTarget = timeScale / frequency;
            double freq = freqTarget;
            double minDiff = freqMeasure[6];

            for (int i = 0; i < freqMeasure.length; ++i) {
                if (Math.abs(freq - freqMeasure[i]) < minDiff) {
                    minDiff = Math.abs(freq - freqMeasure[i]);
                    detectedIdx = i;
                }
            }
            rateIndex = detectedIdx;
        }

        if (rateIndex <= -1) {
            return;
        }
        final int transferRate = freqMeasure[rateIndex];

        // bitWidth is counted in samples per bit, since findEdge divides sample counts by it.
        bitWidth = (float) (timeScale / transferRate);
        if (data != null) {
            // Old frames are dropped only once a rate is known and data is present.
            frames.clear();

            // Start edges are searched only up to 150 bit widths before the end of the buffer,
            // leaving that many bits for decodeFrame to read.
            final int terminalBit = (int) (data.limit() - bitWidth * 150.0f);
            int sof = 0;

            // One scratch frame is decoded into each time, and a new AcquisitionFrame built from
            // it is what gets stored.
            AcquisitionFrame frameBuffer = new AcquisitionFrame();
            while (sof <= terminalBit) {
                try {
                    final int alignedStart = alignToSlice(sof, 150);
                    // In paged data an edge is searched only up to the end of the current page,
                    // e.g. stride 1000 and alignedStart 2500 give lineEnd 3000. If no edge is
                    // found, the search jumps to the next page's first sample.
                    if (stride > 0) {
                        final int lineEnd = (1 + alignedStart / stride) * stride;
                        sof = findEdge(alignedStart, lineEnd, data);
                        if (sof == -1) {
                            sof = (1 + alignedStart / stride) * stride;
                            continue;
                        }
                        // An edge that alignToSlice would move is not decoded; instead the loop
                        // restarts the search from that edge.
                        if (alignToSlice(sof, 150) != sof) {
                            continue;
                        }
                    } else {
                        sof = findEdge(alignedStart, data.limit(), data);
                    }

                    if (sof == -1) {
                        break;
                    }

                    // decodeFrame returns the sample after the EOF field, and that sample becomes
                    // the next search start.
                    sof = decodeFrame(sof, frameBuffer);
                    this.frames.add(new AcquisitionFrame(frameBuffer));
                } catch (IndexOutOfBoundsException e) {
                    return;
                }
            }
        }
    }

    /**
     * Decodes one frame into frame, starting at edge frameStart, and returns the position after
     * EOF. Polarity comes from the sample just before the edge: a high level keeps bits as read, a
     * low one inverts every field, so an inverted line decodes to the same values.
     */
    public final int decodeFrame(int frameStart, AcquisitionFrame frame) {
        boolean flag = isBitSet(frameStart - 1);
        frame.reset();
        // Clearing the CRC before SOF is read makes it cover SOF through the last data bit.
        crcRegister.value = 0;
        if (stride > 0) {
            frame.rawValue = (1 + frameStart / stride);
        } else {
            // The start time is cut, not rounded, to whole milliseconds: frameStart 12345 at
            // period 0.0001 gives 1.2345, then 1234 / 1000 = 1.234 s.
            frame.timeSeconds = ((int) (frameStart * period * 1e3)) / 1e3f;
        }
        frame.fromValue = frameStart;
        // Seeds the run tracking with the start-of-frame level, so readBit counts the SOF bit as
        // the first bit of a run.
        currentBit = curBit = !flag;
        bitRunLength = 0;
        position = frameStart;
        readBit(); // SOF

        ColorItem item = new ColorItem(0, frameStart, (int) position); // SOF
        frame.pendingItems.add(item);
        final int start8 = (int) position;

        // ID (11 bit)
        frame.statusWord = readBits2(11) & 0x7FF;
        if (!flag) {
            frame.statusWord = ~frame.statusWord & 0x7FF;
        }

        final int end8 = (int) position;

        // In an extended frame the bit read here is SRR, so isFinal is overwritten by the real RTR
        // read after the 18-bit extension.
        frame.isFinal = readBit(); // RTR
        if (!(flag)) {
            frame.isFinal = !frame.isFinal;
        }
        frame.isLast = readBit(); // IDE
        if (!(flag)) {
            frame.isLast = !frame.isLast;
        }
        int end17 = 0;
        if (frame.isLast) {
            // ID (18 bit)
            int idVal = readBits2(18) & 0x3FFFF;
            if (!flag) {
                idVal = ~idVal & 0x3FFFF;
            }
            // The 29-bit ID is the 11-bit base shifted up by 18, plus the extension: base 0x123
            // and extension 0x456 give 0x048C0456.
            frame.statusWord = ((frame.statusWord << 18) & 0x1FFC0000) | idVal;

            end17 = (int) position;
            item = new ColorItem(1, start8, end17, "ID: " + String.format("%08X", frame.statusWord));
            frame.pendingItems.add(item);

            frame.isFinal = readBit(); // RTR
            if (!flag) {
                frame.isFinal = !frame.isFinal;
            }
            final int rtrEnd = (int) position;
            item = new ColorItem(4, end17, rtrEnd, frame.isFinal ? "1" : "0");
            frame.pendingItems.add(item);

            // Stored in isRaw and reported as the FDF column.
            frame.isRaw = readBit(); // FDF
            if (!flag) {
                frame.isRaw = !frame.isRaw;
            }
            final int r1End = (int) position;
            item = new ColorItem(0, rtrEnd, r1End); // (r1)
            frame.pendingItems.add(item);

            readBit(); // r0
            final int r0End = (int) position;
            item = new ColorItem(0, r1End, r0End); // (r0)
            frame.pendingItems.add(item);
        } else {
            end17 = end8;
            item = new ColorItem(1, start8, end17, "ID: " + String.format("%03X", frame.statusWord));
            frame.pendingItems.add(item);

            frame.isRaw = readBit(); // FDF
            if (!flag) {
                frame.isRaw = !frame.isRaw;
            }

            end17 = (int) position;
            item = new ColorItem(0, end8, end17); // (r0)
            frame.pendingItems.add(item);
        }

        // DLC
        final int dlcStart = (int) position;
        frame.payloadLength = (readBits2(4)) & 0xF;
        if (!flag) {
            frame.payloadLength = (~frame.payloadLength) & 0xF;
        }

        final int dlcEnd = (int) position;
        item = new ColorItem(2, dlcStart, dlcEnd, BitStreamDecoder.PINK_COLOR, "" + frame.payloadLength);
        // The 4-bit length accepts values up to 8; 9 to 15 are clamped to 8, the field is drawn
        // red and the frame is flagged, so DLC 12 reads 8 data bytes.
        if (frame.payloadLength > 8) { // DLC
            frame.payloadLength = 8;
            item.color = BitStreamDecoder.RED_COLOR;
            frame.isSigned = true;
        }
        frame.pendingItems.add(item);

        // DATA
        if (!frame.isFinal && frame.payloadLength > 0) {
            // Data is read only for data frames (RTR 0) with a nonzero length; remote frames carry
            // no bytes even when their DLC is nonzero.
            final int bytesToRead = frame.payloadLength;
            frame.payload = new byte[bytesToRead];

            for (int j = 0; j < bytesToRead; ++j) {
                final int bstart = (int) position;
                // Bytes arrive most significant bit first, and inverted polarity complements each
                // one.
                frame.payload[j] = (byte) (readBits2(8) & 0xFF);
                if (!flag) {
                    frame.payload[j] = (byte) (~frame.payload[j] & 0xFF);
                }
                item = new ColorItem(3, bstart, (int) position, String.format("0x%02X", frame.payload[j]));
                frame.pendingItems.add(item);
            }

        }

        // CRC
        frame.expectedCode = crcRegister.value & 0x7FFF;
        // expectedCode was taken from crcRegister just before this field, so the received CRC bits
        // do not feed it. A mismatch reported by isCodeMatched turns the field red and flags the
        // frame.
        final int crcStart = (int) position;
        frame.code = readBits2(15) & 0x7FFF;
        if (!(flag)) {
            frame.code = (~frame.code) & 0x7FFF;
        }
        final int crcEnd = (int) position;
        item = new ColorItem(4, crcStart, crcEnd, String.format("0x%04X", frame.code));
        if (!frame.isCodeMatched()) {
            item.color = BitStreamDecoder.RED_COLOR;
            frame.isSigned = true;
        }
        frame.pendingItems.add(item);

        // CRC delimiter
        final int delimStart = (int) position;
        // After polarity correction, both the CRC delimiter and the ACK delimiter must read 1; a 0
        // marks the frame invalid and flags it.
        boolean bit = readBit();
        if (!flag) bit = !bit;
        boolean crcDel = bit;
        final int delimEnd = (int) position;
        item = new ColorItem(0, delimStart, delimEnd);
        if (!crcDel) {
            item.color = BitStreamDecoder.RED_COLOR;
            frame.isValid = false;
            frame.isSigned = true;
        }
        frame.pendingItems.add(item);

        // ACK
        final int ackStart = (int) position;
        // A corrected ACK slot of 0 means a receiver acknowledged and is labelled OK; a 1 gets no
        // label and raises no error flag.
        boolean ack = readBit();
        if (!flag) ack = !ack;
        final int ackEnd = (int) position;
        item = new ColorItem(4, ackStart, ackEnd,
                BitStreamDecoder.GREEN_COLOR,
                !ack ? "OK" : "");
        frame.pendingItems.add(item);

        // ACK delimiter
        final int endStart = (int) position;
        boolean ackDel = readBit();
        if (!flag) ackDel = !ackDel;
        final int endEnd = (int) position;
        item = new ColorItem(0, endStart, endEnd);
        if (!ackDel) {
            item.color = BitStreamDecoder.RED_COLOR;
            frame.isValid = false;
            frame.isSigned = true;
        }
        frame.pendingItems.add(item);

        // EOF
        final int eofStart = (int) position;
        // EOF must be seven 1 bits after correction (0x7F); anything else turns it red and flags
        // the frame.
        int eof = (readBits(7)) & 0x7F; // EOF (7 x '1')
        if (!flag) {
            eof = (~eof) & 0x7F; // EOF (7 x '0')
        }
        final int eofEnd = (int) position;
        item = new ColorItem(0, eofStart, eofEnd, "EOF");
        if (eof != 0x7F) {
            item.color = BitStreamDecoder.RED_COLOR;
            frame.isSigned = true;
        }
        frame.pendingItems.add(item);
        // The EOF item's level becomes the frame's end sample, which renderFrame and setMode use
        // as the frame's upper bound.
        frame.toValue = item.level;

        // Summary
        final ArrayList displayedItems = frame.retainedItems;
        // One summary item per frame: blue for a data frame, orange for a remote frame, with "
        // (CAN 2.0B) " added for extended IDs. Red overrides either colour when any error was
        // flagged.
        item = new ColorItem();
        item.group = (frame.fromValue);
        item.level = (frame.toValue);
        if (!frame.isFinal) {
            item.label = "DATA FRAME ";
            item.color = BitStreamDecoder.BLUE_COLOR;
        } else {
            item.label = "REMOTE FRAME ";
            item.color = BitStreamDecoder.ORANGE_COLOR;
        }
        if (frame.isLast) {
            item.label += " (CAN 2.0B) ";
        }
        if (frame.isSigned) {
            item.color = BitStreamDecoder.RED_COLOR;
        }
        displayedItems.add(new ColorItem(item));

        // renderRegion resumes its edge search from this returned position.
        return (int) position;
    }

    /**
     * Returns the first index in [start+1, end) where the level changes after holding for more
     * than nine bit widths, or -1 if there is none. A change in either direction counts, since
     * decodeFrame works out polarity later. The run also counts samples before start, so an idle
     * period straddling start still qualifies.
     */
    public final int findEdge(final int start, final int end, final ByteBuffer buffer) {
        // The shift binds tighter than &, so this tests bit bitOffset of each sample byte.
        boolean level = (buffer.get(start) & 1 << bitOffset) != 0;
        int run = 0;
        // Backward counting stops at the page start in paged data, and is skipped entirely when
        // start sits at offset 0 or 1 within a page.
        if (stride == 0 || (stride > 0 && (start % stride) > 1)) {
            for (int i = start - 1; i > -1; --i) {
                if ((stride > 0) && ((i % stride) == 0)) {
                    break;
                }
                if (((buffer.get(i) & 1 << bitOffset) != 0) != level) {
                    break;
                }
                run++;
            }
        }
        for (int i = start + 1; i < end; ++i) {
            if (((buffer.get(i) & 1 << bitOffset) != 0) == level) {
                run++;
            } else {
                // With bitWidth 10, a run count of 95 (9.5 bits) qualifies, while 90 (exactly 9.0)
                // does not, and counting restarts at the new level.
                if ((run / bitWidth) > 9.0f) {
                    return i;
                }
                level = !level;
                run = 0;
            }
        }

        return -1;
    }

    @Override
    public final void stop() {
        // Only the decoded frames are cleared; rateIndex and bitWidth remain.
        frames.clear();
    }

    @Override
    public final int getFrameCount() {
        return 2;
    }

    /**
     * Opens a detail dialog for each frame whose sample range strictly contains sampleIndex; the
     * loop keeps scanning after a match.
     */
    @Override
    public final void setMode(int sampleIndex) {
        ArrayList frameList = frames;
        Iterator iterator = frameList.iterator();
        do {
            if (!iterator.hasNext()) {
                break;
            }
            Object next = iterator.next();
            AcquisitionFrame frame = (AcquisitionFrame) next;
            if (sampleIndex <= frame.fromValue || sampleIndex >= frame.toValue) {
                continue;
            }
            final int protoMode = protocolMode;
            final boolean hexOutput = this.hexOutput;

            String info;
            // A frame whose timeSeconds is not positive is labelled by its page instead.
            if (frame.timeSeconds > 0) {
                info = "Start time: " + frame.timeSeconds + "s<br/>";
            } else {
                info = "Page: " + frame.rawValue + "<br/>";
            }

            if (frame.isLast) {
                info += "<strong>CAN ID</strong>: " + String.format("%08X", frame.statusWord) + "<br/>";
            } else {
                info += "<strong>CAN ID</strong>: " + String.format("%03X", frame.statusWord) + "<br/>";
            }

            if (protoMode == 1) {
                info += "<strong>P</strong> (Prio.): ";
                final int priority = (frame.statusWord >> 26) & 0x07;
                final int sourceAddr = (frame.statusWord) & 0xFF;
                final int reserved = (frame.statusWord >> 25) & 1;
                final int dataPage = (frame.statusWord >> 24) & 0x01;
                final int pdu_format = (frame.statusWord >> 16) & 0xFF;
                final int pdu_specific = (frame.statusWord >> 8) & 0xFF;
                final int pgn = frame.getChannelIndex();

                if (hexOutput) {
                    info += priority + "<br/>";
                    info += "<strong>R</strong> (Res.): " + reserved + "<br/>";
                    info += "<strong>DP</strong> (Data Page): " + dataPage + "<br/>";
                    info += "<strong>PF</strong> (PDU Format): " + String.format("%02X", pdu_format) + "<br/>";
                    info += "<strong>PS</strong> (PDU Specific): " + String.format("%02X", pdu_specific) + "<br/>";
                    info += "<strong>PGN</strong>: " + String.format("%05X", pgn);
                } else {
                    info += priority + "<br/>";
                    info += "<strong>R</strong> (Res.): " + reserved + "<br/>";
                    info += "<strong>DP</strong> (Data Page): " + dataPage + "<br/>";
                    info += "<strong>PF</strong> (PDU Format): " + pdu_format + "<br/>";
                    info += "<strong>PS</strong> (PDU Specific): " + pdu_specific + "<br/>";
                    info += "<strong>PGN</strong>: " + pgn;
                }

                final String pgnDesc;
                // PGN_DESC is a placeholder inserted only when both checks pass; otherwise a hint
                // takes its place and no lookup is made.
                if(!AccessChecker.isOnline(false)) {
                    pgnDesc = "<em>Connect to internet</em>";
                } else if(!Billing.isLoggedIn(false)) {
                    pgnDesc = "<em>Login to see</em>";
                } else {
                    pgnDesc = "PGN_DESC";
                }

                info += " (" + pgnDesc + ")<br/><strong>SA</strong> (Source Addr.): ";
                if (hexOutput) {
                    info += String.format("%02X", sourceAddr);
                } else {
                    info += sourceAddr;
                }
                info += "<br/>";
            }

            info += "RTR: " + (frame.isFinal ? '1' : '0') + "<br/>";
            info += "FDF: " + (frame.isRaw ? '1' : '0') + "<br/>";
            info += "DLC: " + frame.payloadLength + "<br/>";
            if (frame.hasPayload()) {
                info += "<strong>Data</strong>: ";
                if (hexOutput) {
                    for (int j = 0; j < frame.payloadLength; ++j) {
                        info += String.format("%02X ", frame.payload[j]);
                    }
                } else {
                    for (int j = 0; j < frame.payloadLength; ++j) {
                        info += (frame.payload[j] & 0xFF) + " ";
                    }
                }
                info += "<br/>";
            }
            info += "<strong>CRC</strong>: ";
            if (!frame.isCodeMatched()) {
                info += "<font color='#FF6060'>";
            }
            info += frame.codeText();
            if (!frame.isCodeMatched()) {
                info += "</font>";
            }
            info += "<br/>";
            // ACK is always shown as 0 here, as in the CSV column.
            info += "ACK: 0<br/>";
            info += "IDE: " + (frame.isLast ? '1' : '0');
            String notes = "";
            final boolean isEmpty = frame.isPayloadAllOnes();
            if (isEmpty) {
                notes += "empty data";
            }
            if (frame.isSigned) {
                final boolean flag = !notes.isEmpty();
                if (flag) {
                    notes += ", ";
                }
                notes += "errors detected";
            }
            if(!notes.isEmpty()) {
                info += "<br/><strong>Notes</strong>: " + notes;
            }

            // The dialog first shows "Getting info..." where the placeholder sits, while the
            // callback receives the dialog together with the text that still holds PGN_DESC.
            final DecoderInfoDialog dialog = DecoderInfoDialog
                    .show2(MainActivity.getInstance(), info.replace("PGN_DESC", "<em>Getting info...</em>"));

            // The lookup sends the "pgn" code type with the PGN through the default API service,
            // but only in J1939 mode and only when the placeholder was inserted.
            if (protocolMode == 1 && info.contains("PGN_DESC")) {
                final int pgn = frame.getChannelIndex();
                final MultiCallback callback = new MultiCallback(dialog, 0, info);
                ApiHelper.enqueueRequest(ApiClient.createDefaultService().getCode("pgn", pgn),
                        new ServerResponseHandler(pgn, callback), true);
            }
        } while (true);
    }

    // receive one BIT
    public final boolean readBit() {
        // After advanceSample, prevBit holds the bit just sampled. A level change right after five
        // equal bits is a stuff bit: it is dropped by restarting the run at its level and reading
        // the next bit recursively, so stuff bits never reach the CRC or the caller.
        advanceSample();
        if (this.prevBit == currentBit) {
            bitRunLength++;
        } else {
            final boolean x = this.prevBit;
            if (bitRunLength == 5) {
                // Stuff bit after five equal bits: drop it and read the next one
                currentBit = x;
                bitRunLength = 1;
                return readBit();
            } else {
                currentBit = x;
                bitRunLength = 1;
            }

        }

        // CRC-15 register update
        final IntHolder2 intHolder = crcRegister;
        // CRC-15 step with generator 0x4599: shift left, then xor the generator when the incoming
        // bit differs from the bit now at position 15. Bits above 14 pile up in the int but never
        // feed back, and decodeFrame masks the value with 0x7FFF.
        boolean receivedBit = this.prevBit;
        intHolder.value <<= 1;
        if (((receivedBit ? 1 : 0) ^ ((intHolder.value & 0x8000) >> 15)) == 1) {
            intHolder.value ^= 0x4599;
        }

        return receivedBit;
    }
}
