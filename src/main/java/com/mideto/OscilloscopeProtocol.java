/*
 * Decodes reply packets from the scope and turns them into state on the inherited buffers,
 * channels, decoder and trigger controller, sending follow-up requests where a reply needs one.
 * onResult is the single entry point: it switches on byte 3 of each packet, then on a sub-command
 * byte, and then either stores samples through storeSamples, loads calibration tables, or updates
 * scale, coupling, trigger and timebase settings. Some settings arrive in pieces across several
 * packets, so the coupling fields and divResetState carry partial state between calls until the
 * last piece lands, and a 10-second ResetTask timer is started while a piece is still missing.
 * Listeners learn of changes through sendEvent codes or through refresh on each entry of pending.
 */
package com.mideto;

import com.mideto.hscope.MainActivity;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;

// Scope communication protocol implementation
public class OscilloscopeProtocol extends ChannelSet2 implements ActionCallback {

    /**
     * Filled by 0xAA/2 and 0x57 replies and joined into statusText each time a 0x57 packet is
     * handled.
     */
    public String armVersion = "";
    public String fpgaVersion = "";
    public String batteryLevel = "";

    /**
     * Only read here: position streaming in onResult runs only when mode is 7 and state is 2.
     */
    public volatile int mode;

    public String statusText;

    /**
     * Device position taken little-endian from bytes 9 and 10 of an 0xAA/2 reply, so it ranges
     * from 0 to 65535; it is echoed back in 0x02 requests.
     */
    public volatile int bufferPos;

    /**
     * Index of the next chunk onResult will accept in a chunked capture; it is reset to 0 when a
     * capture completes, when a chunk arrives out of order, or when an 0x55/2 status packet
     * arrives.
     */
    public int pendingChunk = 0;

    /**
     * Tracks the two 16-bit halves of a horizontal division value: 0 means no half is held, 1
     * means the low half from sub-command 18 is held in divAccumulator, and 2 means the high half
     * from sub-command 19 is held.
     */
    public int divResetState = 0;
    public int divAccumulator = 0;

    /**
     * applyCh1Scale multiplies these three factors; scale comes from 0x55/6, probe and fine come
     * from 0x55/3, and all three stay 0.0 until a packet sets them.
     */
    public double ch1Scale;
    public double ch1Probe;
    public double ch1Fine;

    /**
     * Channel 2 counterparts of the ch1 factors, multiplied in applyCh2Scale.
     */
    public double ch2Scale;
    public double ch2Probe;
    public double ch2Fine;

    /**
     * Progress state for mapModeOne, mapModeTwo and mapModeThree. 0 means no partial update is
     * pending, so the scale is applied at once; any other value means a restore timer is started
     * instead.
     */
    public int ch1Coupling = 0;
    public int ch2Coupling = 0;

    /**
     * Forwards an event code to the waveform listener; with no listener set, the event is dropped.
     */
    public final void sendEvent(int evt) {
        ScopeListener output = waveform;
        if (output != null) {
            output.notifyEvent(evt);
        }
    }

    /**
     * Copies unsigned 8-bit samples, starting at byte 8 of a packet, into the channel sample
     * arrays. With two channels the bytes alternate CH1, CH2, so 500 bytes hold 250 samples per
     * channel; with one channel each byte is one sample. Outside state 2, chunkIndex picks the
     * write offset: chunk 3 in two-channel mode writes samples 750 to 999.
     */
    public final void storeSamples(ByteBuffer2 buffer, int chunkIndex) {

        // Two active channels select the interleaved layout; otherwise the isActive flags pick a
        // single-channel branch, and if neither branch matches, the packet is ignored.
        int activeCount = countEnabledChannels();

        if (activeCount == 2) {

            // The first chunk of a capture restarts both counts, so that index sums the samples
            // over all the chunks that follow.
            if (chunkIndex == 0) {
                bufferA.index = 0;
                bufferB.index = 0;
            }

            int writeBase = chunkIndex * 250;
            int offset = 0;
            // in single-shot state the argument is the byte count of the packet
            int limit = chunkIndex;

            // In state 2 every packet overwrites from the start of the arrays, so index holds only
            // the samples from this packet.
            if (state == 2) {
                bufferA.index = 0;
                bufferB.index = 0;
                writeBase = 0;
            } else {
                // A chunked capture carries a fixed 500 bytes per packet.
                limit = 500;
            }

            // Stops at the byte limit, at the end of the packet (checked on the CH2 byte at 9 +
            // i), or when either sample array is full, whichever comes first; i steps by two over
            // each CH1/CH2 byte pair.
            for (int i = 0;
                 i < limit
                         && 9 + i < buffer.data.length
                         && writeBase + offset < bufferA.samples.length
                         && writeBase + offset < bufferB.samples.length;
                 i += 2) {

                // Masking with 0xFF keeps values in 0 to 255 instead of the sign-extended range
                // -128 to 127.
                bufferA.samples[writeBase + offset] =
                        (short) (buffer.getByte(8 + i) & 0xFF);

                bufferB.samples[writeBase + offset] =
                        (short) (buffer.getByte(9 + i) & 0xFF);

                offset++;
            }

            // offset counts the stored pairs, so both indexes grow by the same amount.
            bufferA.index += offset;
            bufferB.index += offset;

            return;
        }

        if (channelA.isActive() && !channelB.isActive()) {

            if (chunkIndex == 0) {
                bufferA.index = 0;
            }

            // One channel gets all 500 bytes of a chunk, so chunk n starts at sample n times 500.
            int writeBase = chunkIndex * 500;
            int limit = chunkIndex;

            if (state == 2) {
                writeBase = 0;
                bufferA.index = 0;
            } else {
                limit = 500;
            }

            int i = 0;
            for (;
                 i < limit
                         && 8 + i < buffer.data.length
                         && writeBase + i < bufferA.samples.length;
                 i++) {

                bufferA.samples[writeBase + i] =
                        (short) (buffer.getByte(8 + i) & 0xFF);
            }

            // i is the number of bytes actually copied, which is less than limit when the packet
            // or the array ran out first.
            bufferA.index += i;
            return;
        }

        if (!channelA.isActive() && channelB.isActive()) {

            if (chunkIndex == 0) {
                bufferB.index = 0;
            }

            // Same layout as the CH1-only branch, writing into bufferB instead.
            int writeBase = chunkIndex * 500;
            int limit = chunkIndex;

            if (state == 2) {
                writeBase = 0;
                bufferB.index = 0;
            } else {
                limit = 500;
            }

            int i = 0;
            for (;
                 i < limit
                         && 8 + i < buffer.data.length
                         && writeBase + i < bufferB.samples.length;
                 i++) {

                bufferB.samples[writeBase + i] =
                        (short) (buffer.getByte(8 + i) & 0xFF);
            }

            bufferB.index += i;
        }
    }

    /**
     * Creates fresh CH1 and CH2 buffers, keeps the registry as trigger and adds this object to its
     * listeners list, so each construction registers one more listener.
     */
    public OscilloscopeProtocol(
            ListenerRegistry listener,
            ChannelState chA,
            ChannelState chB
    ) {

        bufferA = new WaveformState("CH1");
        bufferB = new WaveformState("CH2");

        trigger = listener;
        listener.listeners.add(this);

        channelA = chA;
        channelB = chB;
    }

    /**
     * Leaves every inherited and local field at its default, so bufferA, channelA and the other
     * references stay null until they are assigned.
     */
    public OscilloscopeProtocol() {
    }

    /**
     * Copies another ChannelSet2. Buffers, decoder and channel flags are rebuilt through their
     * constructors from the source's, timebase, state and index are copied as values, and trigger
     * stays the same object as the source's. Fields declared in this class keep their defaults.
     */
    public OscilloscopeProtocol(ChannelSet2 src) {

        bufferA = new WaveformState(src.bufferA);
        bufferB = new WaveformState(src.bufferB);

        decoder = new StateSnapshot(src.decoder);

        timebase = src.timebase;
        state = src.state;
        index = src.index;

        trigger = src.trigger;

        channelA = new StateFlags(src.channelA);
        channelB = new StateFlags(src.channelB);
    }

    /**
     * Multiplies by 1000, truncates to an int, then matches the exact values 10, 20, 50, 100, 200,
     * 500, 2000 and 5000 to indexes 0 to 5, 7 and 8. Anything else, including 1000 from a product
     * of 1.0, yields 6. For example, 5.0 x 0.1 x 1.0 gives 0.5, which becomes 500 and index 5.
     */
    public static int scaleToIndex(double value) {

        int scale = (int) (value * 1000.0);

        switch (scale) {
            case 10:
                return 0;

            case 20:
                return 1;

            case 50:
                return 2;

            case 100:
                return 3;

            case 200:
                return 4;

            case 500:
                return 5;

            case 2000:
                return 7;

            case 5000:
                return 8;

            default:
                return 6;
        }
    }

    /**
     * The three mapMode methods track which of three per-channel updates have arrived: the scale
     * (0x55/6, handled here), the probe factor and the fine factor (both from 0x55/3). Each call
     * moves the coupling state, and once all three updates have arrived, in any order, the state
     * returns to 0. Traced: from 0, mapModeOne gives 1, mapModeTwo gives 4 and mapModeThree gives
     * 0. A repeat of the same update leaves the state unchanged; for example, mapModeOne(1) is 1.
     */
    public static int mapModeOne(int v) {

        switch (v) {

            case 0:
                return 1;

            case 1:
                return 1;

            case 2:
                return 6;

            case 3:
                return 9;

            case 4:
            case 5:
            case 6:
                return v;

            // States 7 and 8 mean the probe and fine updates are both in, so this scale update
            // completes the set.
            case 7:
            case 8:
                return 0;
        }

        // Values outside the handled cases pass through unchanged.
        return v;
    }

    /**
     * Probe-update step. States 5 (scale then fine) and 9 (fine then scale) complete to 0. From 0,
     * 1 and 3 the state moves to 2, 4 and 8, and states that already include a probe update stay
     * as they are.
     */
    public static int mapModeTwo(int v) {

        switch (v) {

            case 0:
                return 2;

            case 1:
                return 4;

            case 2:
                return 2;

            case 3:
                return 8;

            case 4:
                return v;

            case 5:
                return 0;

            case 6:
            case 7:
            case 8:
                return v;

            case 9:
                return 0;
        }

        return v;
    }

    /**
     * Fine-update step. States 4 (scale then probe) and 6 (probe then scale) complete to 0. From
     * 0, 1 and 2 the state moves to 3, 5 and 7, and states that already include a fine update stay
     * as they are.
     */
    public static int mapModeThree(int v) {

        switch (v) {

            case 0:
                return 3;

            case 1:
                return 5;

            case 2:
                return 7;

            case 3:
                return 3;

            case 4:
                return 0;

            case 5:
                return v;

            case 6:
                return 0;
        }

        return v;
    }

    /**
     * Combines the three CH1 factors into a channel value through scaleToIndex and announces it
     * with event 202; for example, 1.0 x 1.0 x 1.0 maps to index 6.
     */
    public final void applyCh1Scale() {

        channelA.setValue(
                scaleToIndex(
                        ch1Scale * ch1Probe * ch1Fine
                )
        );

        sendEvent(202);
    }

    public final void applyCh2Scale() {

        channelB.setValue(
                scaleToIndex(
                        ch2Scale * ch2Probe * ch2Fine
                )
        );

        sendEvent(202);
    }

    /**
     * Starts a new named Timer that runs ResetTask with argument 1 after 10 seconds; this is the
     * path taken while ch1Coupling shows that only part of a scale update has arrived. Each call
     * creates its own Timer.
     */
    public final void scheduleCh1Restore() {

        Timer timer = new Timer("RESTORE CH1 DIV TIMER");

        timer.schedule(
                new ResetTask(this, 1),
                10000L
        );
    }

    /**
     * Channel 2 counterpart, passing 2 to ResetTask.
     */
    public final void scheduleCh2Restore() {

        Timer timer = new Timer("RESTORE CH2 DIV TIMER");

        timer.schedule(
                new ResetTask(this, 2),
                10000L
        );
    }

    /**
     * Maps a combined 32-bit division value to a TimeBase by exact match, and any unlisted value
     * falls back to HDIV_1mS. Example: 249999 selects HDIV_500mS.
     */
    public final void setHorizontalDivision(int value) {

        TimeBase interval = CommandBuilder.defaultInterval;

        switch (value) {

            case 0:
                interval = TimeBase.HDIV_2uS;
                break;

            case 1:
                interval = TimeBase.HDIV_5uS;
                break;

            case 4:
                interval = TimeBase.HDIV_10uS;
                break;

            case 9:
                interval = TimeBase.HDIV_20uS;
                break;

            case 24:
                interval = TimeBase.HDIV_50uS;
                break;

            case 49:
                interval = TimeBase.HDIV_100uS;
                break;

            case 99:
                interval = TimeBase.HDIV_200uS;
                break;

            case 249:
                interval = TimeBase.HDIV_500uS;
                break;

            case 499:
                interval = TimeBase.HDIV_1mS;
                break;

            case 999:
                interval = TimeBase.HDIV_2mS;
                break;

            case 2499:
                interval = TimeBase.HDIV_5mS;
                break;

            case 4999:
                interval = TimeBase.HDIV_10mS;
                break;

            case 9999:
                interval = TimeBase.HDIV_20mS;
                break;

            case 24999:
                interval = TimeBase.HDIV_50mS;
                break;

            case 49999:
                interval = TimeBase.HDIV_100mS;
                break;

            case 99999:
                interval = TimeBase.HDIV_200mS;
                break;

            case 249999:
                interval = TimeBase.HDIV_500mS;
                break;

            case 499999:
                interval = TimeBase.HDIV_1S;
                break;

            case 999999:
                interval = TimeBase.HDIV_2S;
                break;

            case 2499999:
                interval = TimeBase.HDIV_5S;
                break;

            case 4999999:
                interval = TimeBase.HDIV_10S;
                break;

            case 9999999:
                interval = TimeBase.HDIV_20S;
                break;

            case 24999999:
                interval = TimeBase.HDIV_50S;
                break;

            case 49999999:
                interval = TimeBase.HDIV_100S;
                break;

            case 99999999:
                interval = TimeBase.HDIV_200S;
                break;

            case 249999999:
                interval = TimeBase.HDIV_500S;
                break;

            default:
                interval = TimeBase.HDIV_1mS;
                break;
        }

        // HDIV_2uS is never stored: it is replaced by CommandBuilder.defaultInterval before
        // timebase is set and event 200 is sent.
        timebase = interval == TimeBase.HDIV_2uS
                ? CommandBuilder.defaultInterval
                : interval;

        sendEvent(200);
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onStop() {
    }

    @Override
    public final void onResult(ByteBuffer2 buffer) {

        // Byte 3 selects the packet family: 0xAA for position and sample data, 0xEE for
        // calibration tables, 0x55 for setting changes, and 0x57 for version and battery replies.
        // Any other value is ignored.
        byte[] data = buffer.data;

        switch (data[3]) {

            case (byte) 0xAA:

                switch (buffer.getByte(4)) {

                    case 2: {

                        // Concatenates the decimal values of bytes 13 to 20, each read as a signed
                        // byte; for example, bytes 1, 2, 0 at the start yield a string beginning
                        // 120.
                        fpgaVersion =
                                "" + data[13] + data[14]
                                        + data[15] + data[16]
                                        + data[17] + data[18]
                                        + data[19] + data[20];

                        // Little-endian 16-bit position, with the low byte at 9 and the high byte
                        // at 10; for example, 0x10 and 0x02 give 0x0210, which is 528.
                        bufferPos =
                                (buffer.getByte(9) & 0xFF)
                                        | ((buffer.getByte(10) << 8) & 0xFF00);

                        // Streaming happens only in mode 7 with state 2; counter holds the
                        // position from the previous reply, and 0 means there is none yet.
                        if (mode == 7 && state == 2) {

                            if (counter == 0) {

                                // On the first reply there is no earlier position to measure from,
                                // so the position is sent straight back with an urgent 0x02
                                // request.
                                trigger.enqueueUrgent(
                                        new OutgoingPacket(
                                                new byte[]{
                                                        (byte) 0xAA,
                                                        (byte) 0x02,
                                                        buffer.getByte(9),
                                                        buffer.getByte(10)
                                                }
                                        )
                                );

                            } else {

                                // the device ring buffer holds 3072 positions
                                if (bufferPos < counter) {
                                    // Wrap-around case: counter 3000 and bufferPos 100 give (3072
                                    // - 3000 + 100) x 2 = 344 bytes.
                                    requestLength =
                                            (3072 - counter + bufferPos) * 2;
                                } else {
                                    // No wrap: counter 100 and bufferPos 300 give (300 - 100) x 2
                                    // = 400 bytes.
                                    requestLength =
                                            (bufferPos - counter) * 2;
                                }

                                // Only a length strictly between 0 and 500 is requested as 0x04
                                // data, sent low byte first; a zero length or a larger gap falls
                                // back to resending the position urgently.
                                if (requestLength > 0 && requestLength < 500) {

                                    trigger.enqueue(
                                            new OutgoingPacket(
                                                    new byte[]{
                                                            (byte) 0xAA,
                                                            (byte) 0x04,
                                                            (byte) (requestLength & 0xFF),
                                                            (byte) ((requestLength >> 8) & 0xFF)
                                                    }
                                            )
                                    );

                                } else {

                                    trigger.enqueueUrgent(
                                            new OutgoingPacket(
                                                    new byte[]{
                                                            (byte) 0xAA,
                                                            (byte) 0x02,
                                                            buffer.getByte(9),
                                                            buffer.getByte(10)
                                                    }
                                            )
                                    );
                                }
                            }

                            // The position is remembered for the next reply, whichever request was
                            // sent.
                            counter = bufferPos;
                        }

                        break;
                    }

                    case 4: {

                        // In state 2 the reply carries its own byte count in bytes 5 and 6,
                        // little-endian. storeSamples uses that count as its copy limit, the
                        // buffers are updated, and then a 0x02 request reports bufferPos.
                        if (state == 2) {

                            int sampleCount =
                                    (data[5] & 0xFF)
                                            | ((data[6] & 0xFF) << 8);

                            if (sampleCount != 0 && sampleCount > 0) {

                                storeSamples(buffer, sampleCount);

                                updateBuffers();

                                // Asks for more data by sending the last position back, which
                                // continues the exchange driven by the 0xAA/2 branch.
                                trigger.enqueue(
                                        new OutgoingPacket(
                                                new byte[]{
                                                        (byte) 0xAA,
                                                        (byte) 0x02,
                                                        (byte) (bufferPos & 0xFF),
                                                        (byte) ((bufferPos >> 8) & 0xFF)
                                                }
                                        )
                                );
                            }

                        } else if (
                                BitMath.isBitSet(
                                        data[7],
                                        5
                                )
                        ) {

                            // Outside state 2, bit 5 of byte 7 marks a chunk packet, and the low
                            // four bits of that byte give the chunk number, 0 to 15.
                            int chunkIndex = data[7] & 0x0F;

                            // Chunks must arrive in order starting at 0; any gap or repeat resets
                            // pendingChunk, so the capture starts over from chunk 0.
                            if (pendingChunk == chunkIndex) {

                                pendingChunk++;

                                storeSamples(buffer, chunkIndex);

                                int active = countEnabledChannels();

                                // Number of 500-byte chunks in a full capture. For example, two
                                // channels at an effective rate of 1000 give 4, so chunk 3
                                // completes the capture. With no active channel, last is 0 and no
                                // chunk ever completes.
                                int last =
                                        active == 0 ? 0
                                                : (active * getEffectiveRate()) / 500;

                                if (chunkIndex == last - 1) {

                                    // Resetting before updateBuffers readies the next capture to
                                    // start at chunk 0.
                                    pendingChunk = 0;

                                    byte statusByte = data[7];

                                    byte statusByteCopy = data[7];

                                    updateBuffers();
                                }

                            } else {
                                pendingChunk = 0;
                            }
                        }

                        break;
                    }
                }

                break;

            case (byte) 0xEE:

                if (buffer.getByte(4) == (byte) 0xAA) {

                    switch (buffer.getByte(5)) {

                        case 0: {

                            // Reads 50 little-endian shorts from the 100 bytes starting at byte 7
                            // into ShortTables.wave; the wrap throws if the packet is shorter than
                            // 107 bytes.
                            ByteBuffer.wrap(data, 7, 100)
                                    .order(ByteOrder.LITTLE_ENDIAN)
                                    .asShortBuffer()
                                    .get(ShortTables.wave, 0, 50);

                            // The same bytes are parsed again as unsigned 16-bit pairs: bytes 7 to
                            // 42 fill nine CH1 table rows, bytes 43 to 78 fill nine CH2 rows, and
                            // bytes 79 to 90 fill the six decoder values.
                            int pos = 7;

                            for (int i = 0; i < 9; i++) {

                                int[] row = bufferA.table[i];

                                row[0] =
                                        (data[pos] & 0xFF)
                                                + ((data[pos + 1] & 0xFF) << 8);

                                row[1] =
                                        (data[pos + 2] & 0xFF)
                                                + ((data[pos + 3] & 0xFF) << 8);

                                pos += 4;
                            }

                            for (int i = 0; i < 9; i++) {

                                int[] row = bufferB.table[i];

                                row[0] =
                                        (data[pos] & 0xFF)
                                                + ((data[pos + 1] & 0xFF) << 8);

                                row[1] =
                                        (data[pos + 2] & 0xFF)
                                                + ((data[pos + 3] & 0xFF) << 8);

                                pos += 4;
                            }

                            // The packet order is quad 0, quad 1, pair 0, pair 1, quad 2, quad 3.
                            decoder.quadValues[0] =
                                    (data[pos] & 0xFF)
                                            + ((data[pos + 1] & 0xFF) << 8);

                            decoder.quadValues[1] =
                                    (data[pos + 2] & 0xFF)
                                            + ((data[pos + 3] & 0xFF) << 8);

                            decoder.pairValues[0] =
                                    (data[pos + 4] & 0xFF)
                                            + ((data[pos + 5] & 0xFF) << 8);

                            decoder.pairValues[1] =
                                    (data[pos + 6] & 0xFF)
                                            + ((data[pos + 7] & 0xFF) << 8);

                            decoder.quadValues[2] =
                                    (data[pos + 8] & 0xFF)
                                            + ((data[pos + 9] & 0xFF) << 8);

                            decoder.quadValues[3] =
                                    (data[pos + 10] & 0xFF)
                                            + ((data[pos + 11] & 0xFF) << 8);

                            int triggerLevelA = decoder.quadValues[2];
                            int triggerLevelB = decoder.quadValues[3];

                            // Quad values 2 and 3 outside 500 to 4000 fall back to quad values 0
                            // and 1, which the 0x55/13 trigger conversion later reads as its range
                            // for trigger index 1.
                            if (triggerLevelA < 500 || triggerLevelA > 4000)
                                decoder.quadValues[2] = decoder.quadValues[0];

                            if (triggerLevelB < 500 || triggerLevelB > 4000)
                                decoder.quadValues[3] = decoder.quadValues[1];

                            // Every pending listener is refreshed once all the tables from this
                            // packet are stored.
                            ArrayList output = pending;
                            int size = output.size();

                            for (int i = 0; i < size; i++) {
                                ((ScopeListener) output.get(i)).refresh();
                            }

                            break;
                        }

                        case 4: {

                            // Fills the coefficients array with little-endian shorts starting at
                            // byte 7, with the wrapped view capped at 100 bytes.
                            short[] coefficients = ShortTables.coefficients;

                            ByteBuffer.wrap(
                                            data,
                                            7,
                                            Math.min(
                                                    100,
                                                    coefficients.length * 2
                                            )
                                    )
                                    .order(ByteOrder.LITTLE_ENDIAN)
                                    .asShortBuffer()
                                    .get(coefficients);

                            break;
                        }

                        case 7:

                            // Each lookup row gets entries 0 to 255 in three packets of 100, 100
                            // and 56 bytes: sub-commands 7 to 9 fill row 0, and 10 to 12 fill row
                            // 1. Bytes are copied signed, without masking, so entries range from
                            // -128 to 127.
                            for (int i = 0; i < 100; i++) {
                                ShortTables.lookup[0][i] =
                                        (short) data[i + 7];
                            }

                            break;

                        case 8:

                            for (int i = 0; i < 100; i++) {
                                ShortTables.lookup[0][i + 100] =
                                        (short) data[i + 7];
                            }

                            break;

                        case 9:

                            for (int i = 0; i < 56; i++) {
                                ShortTables.lookup[0][i + 200] =
                                        (short) data[i + 7];
                            }

                            break;

                        case 10:

                            for (int i = 0; i < 100; i++) {
                                ShortTables.lookup[1][i] =
                                        (short) data[i + 7];
                            }

                            break;

                        case 11:

                            for (int i = 0; i < 100; i++) {
                                ShortTables.lookup[1][i + 100] =
                                        (short) data[i + 7];
                            }

                            break;

                        case 12: {

                            // The last piece of row 1 triggers a refresh of all pending listeners;
                            // the pieces of row 0 do not.
                            for (int i = 0; i < 56; i++) {
                                ShortTables.lookup[1][i + 200] =
                                        (short) data[i + 7];
                            }

                            ArrayList refreshTargets = pending;
                            int size = refreshTargets.size();

                            for (int i = 0; i < size; i++) {
                                ((ScopeListener) refreshTargets.get(i)).refresh();
                            }

                            break;
                        }

                        default:
                            break;
                    }
                }

                break;

            case 0x55:

                switch (data[4]) {

                    case 2: {

                        // A status packet abandons any chunked capture in progress.
                        pendingChunk = 0;

                        byte flags = data[5];

                        // Bit 0 of byte 5 selects state 2 and trigger mode 0. Otherwise bit 3
                        // chooses state 1 over 0, and bits 1 and 2 choose trigger mode 0, 2 or 1,
                        // with bit 1 taking precedence. Every path clears counter and triggered
                        // and sends event 204.
                        if (BitMath.isBitSet(flags, 0)) {

                            state = 2;
                            // Clearing counter makes the next 0xAA/2 reply count as the first one
                            // of a stream.
                            counter = 0;

                            TriggerController controller = TriggerController.instance;
                            controller.mode = 0;
                            controller.triggered = false;

                            sendEvent(204);

                        } else {

                            if (BitMath.isBitSet(flags, 3)) {
                                state = 1;
                                counter = 0;
                            } else {
                                state = 0;
                                counter = 0;
                            }

                            if (BitMath.isBitSet(flags, 1)) {
                                TriggerController controller = TriggerController.instance;
                                controller.mode = 0;
                                controller.triggered = false;
                            } else if (BitMath.isBitSet(flags, 2)) {
                                TriggerController controller = TriggerController.instance;
                                controller.mode = 2;
                                controller.triggered = false;
                            } else {
                                TriggerController controller = TriggerController.instance;
                                controller.mode = 1;
                                controller.triggered = false;
                            }

                            sendEvent(204);
                        }

                        break;
                    }

                    case 3:

                        // The first switch applies the setting named by byte 5, which is a probe
                        // factor, a fine factor or a channel mode. The second switch advances the
                        // coupling state for the same codes and then either applies the scale or
                        // starts a restore timer. Mode-only codes fall to the second switch's
                        // default.
                        switch (data[5]) {

                            case -128:
                                ch1Probe = 1.0;
                                break;

                            case -65:
                                ch2Probe = 0.1;
                                break;

                            case -5:
                                ch2Fine = 0.1;
                                break;

                            case -3:
                                ch1Fine = 0.1;
                                break;

                            case 2:
                                ch1Fine = 1.0;
                                break;

                            case 4:
                                ch2Fine = 1.0;
                                break;

                            case 64:
                                ch2Probe = 1.0;
                                break;

                            case 127:
                                ch1Probe = 0.1;
                                break;

                            case -17:

                                channelA.setMode(0);

                                sendEvent(203);
                                break;

                            case 1:

                                channelB.setMode(1);

                                sendEvent(203);
                                break;

                            case 16:

                                channelA.setMode(1);

                                sendEvent(203);
                                break;

                            case -2:

                                channelB.setMode(0);

                                sendEvent(203);
                                break;

                            case -1:

                                // For code -1, byte 6 picks which channel gets mode 2; any other
                                // value changes nothing, but event 203 still goes out.
                                switch (data[6]) {

                                    case 1:
                                        channelA.setMode(2);
                                        break;

                                    case 2:
                                        channelB.setMode(2);
                                        break;
                                }

                                sendEvent(203);
                                break;

                            default:
                                break;
                        }

                        switch (data[5]) {

                            case -128:
                            case 127:

                                // The assignment stores the new coupling state before the test; a
                                // nonzero state means other parts of the scale update are still
                                // awaited.
                                if ((ch1Coupling =
                                        mapModeTwo(ch1Coupling)) != 0) {

                                    scheduleCh1Restore();

                                } else {

                                    applyCh1Scale();
                                }

                                break;

                            case -65:
                            case 64:

                                if ((ch2Coupling =
                                        mapModeTwo(ch2Coupling)) != 0) {

                                    scheduleCh2Restore();

                                } else {

                                    applyCh2Scale();
                                }

                                break;

                            case -5:
                            case 4:

                                if ((ch2Coupling =
                                        mapModeThree(ch2Coupling)) != 0) {

                                    scheduleCh2Restore();

                                } else {

                                    applyCh2Scale();
                                }

                                break;

                            case -3:
                            case 2:

                                if ((ch1Coupling =
                                        mapModeThree(ch1Coupling)) != 0) {

                                    scheduleCh1Restore();

                                } else {

                                    applyCh1Scale();
                                }

                                break;

                            default:
                                break;
                        }

                        break;

                    case 5: {

                        // Bits 0-1 map 0, 1 and 2 to trigger index 1, 0 and 2, and 3 leaves the
                        // index as it was. Bit 4 sets this object's index to 3, otherwise 4. Bit 7
                        // sets the controller flags to 0, otherwise 1.
                        byte flags = data[5];

                        if ((flags & 0x03) == 0)
                            TriggerController.instance.index = 1;
                        else if ((flags & 0x03) == 1)
                            TriggerController.instance.index = 0;
                        else if ((flags & 0x03) == 2)
                            TriggerController.instance.index = 2;

                        if (BitMath.isBitSet(flags, 4))
                            index = 3;
                        else
                            index = 4;

                        if (BitMath.isBitSet(flags, 7))
                            TriggerController.instance.flags = 0;
                        else
                            TriggerController.instance.flags = 1;

                        sendEvent(204);
                        break;
                    }

                    case 6:

                        // Bits 0-1 give the CH1 scale factor 1, 2 or 5, and code 3 keeps the
                        // previous factor.
                        switch (data[5] & 0x03) {

                            case 0:
                                ch1Scale = 1.0;
                                break;

                            case 1:
                                ch1Scale = 2.0;
                                break;

                            case 2:
                                ch1Scale = 5.0;
                                break;
                        }

                        // Unlike the 0x55/3 path, this packet always advances both channels'
                        // coupling states, because it carries both scales.
                        if ((ch1Coupling =
                                mapModeOne(ch1Coupling)) != 0) {

                            scheduleCh1Restore();

                        } else {

                            applyCh1Scale();
                        }

                        // The mask removes the sign bits that the shift copies from a negative
                        // byte.
                        switch ((data[5] >> 2) & 0x03) {

                            case 0:
                                ch2Scale = 1.0;
                                break;

                            case 1:
                                ch2Scale = 2.0;
                                break;

                            case 2:
                                ch2Scale = 5.0;
                                break;
                        }

                        if ((ch2Coupling =
                                mapModeOne(ch2Coupling)) != 0) {

                            scheduleCh2Restore();

                        } else {

                            applyCh2Scale();
                        }

                        break;

                    case 13: {

                        // 12-bit raw level, with the low nibble of byte 6 as the high bits and
                        // byte 5 as the low byte, so it ranges from 0 to 4095; for example, byte 5
                        // = 0xFF and byte 6 = 0x01 give 511.
                        int raw =
                                ((data[6] & 0x0F) << 8)
                                        + (data[5] & 0xFF);

                        // Trigger index 0 uses decoder quad values 0 and 1 as the range, index 1
                        // uses values 2 and 3, and any other index passes -1 for both ends.
                        float startValue =
                                TriggerController.instance.index == 0 ? decoder.quadValues[0]
                                        : TriggerController.instance.index == 1 ? decoder.quadValues[2]
                                        : -1;

                        float endValue =
                                TriggerController.instance.index == 0 ? decoder.quadValues[1]
                                        : TriggerController.instance.index == 1 ? decoder.quadValues[3]
                                        : -1;

                        // BitMath.interpolate receives the raw level, that range and the output
                        // bounds 8 and 248; the rounded result is then capped at 248.
                        raw = Math.round(
                                BitMath.interpolate(
                                        raw,
                                        startValue,
                                        endValue,
                                        8.0F,
                                        248.0F
                                )
                        );

                        if (raw >= 8 && raw > 248) {
                            raw = 248;
                        }

                        TriggerController controller = TriggerController.instance;
                        // Subtracting 128 centres the value, so 248 becomes 120. The result is
                        // then scaled by the unitScale of the display settings for the trigger
                        // source and stored as both scale and the cursor's y.
                        raw -= 128;
                        DisplayConfig display = controller.display;
                        int source = controller.index;

                        controller.scale =
                                (float) (raw * display.channelSettings.get(source).unitScale);
                        controller.cursorPoint.y = controller.scale;

                        sendEvent(204);
                        break;
                    }

                    case 21:

                        // Byte 5 sets both channel modes together: 0 puts both in mode 0, 1 puts
                        // both in mode 2 and updates the buffers, and 8 and 9 mix the two. Other
                        // codes leave the modes alone, but event 203 is still sent.
                        switch (data[5]) {

                            case 0:
                                channelA.setMode(0);
                                channelB.setMode(0);
                                break;

                            case 1:
                                channelA.setMode(2);
                                channelB.setMode(2);
                                updateBuffers();
                                break;

                            case 8:
                                channelA.setMode(0);
                                channelB.setMode(2);
                                break;

                            case 9:
                                channelA.setMode(2);
                                channelB.setMode(0);
                                break;
                        }

                        sendEvent(203);
                        break;

                    case 18: {

                        // Sub-commands 18 and 19 carry the low and high 16 bits of a horizontal
                        // division value, in either order. The first half is held in
                        // divAccumulator and a 10-second ResetTask with argument 0 is started; the
                        // matching half then combines with it and applies the value. A repeated
                        // half arriving while one is already held is ignored.
                        int low =
                                ((data[6] & 0xFF) << 8)
                                        + (data[5] & 0xFF);

                        if (divResetState == 0) {

                            divResetState = 1;
                            divAccumulator = low;

                            Timer timer =
                                    new Timer("RESET FREQ DIV TIMER");

                            timer.schedule(
                                    new ResetTask(this, 0),
                                    10000L
                            );

                        } else if (divResetState == 2) {

                            divResetState = 0;

                            // Example: high half 3 followed by low half 53391 gives (3 << 16) +
                            // 53391 = 249999, which setHorizontalDivision maps to HDIV_500mS.
                            setHorizontalDivision(divAccumulator = low + divAccumulator);
                        }

                        break;
                    }

                    case 19: {

                        int high =
                                ((data[6] & 0xFF) << 8)
                                        + (data[5] & 0xFF);

                        if (divResetState == 0) {

                            divResetState = 2;
                            // The high half is stored pre-shifted, so the low half can simply be
                            // added later.
                            divAccumulator = high << 16;

                            Timer timer =
                                    new Timer("RESET FREQ DIV TIMER");

                            timer.schedule(
                                    new ResetTask(this, 0),
                                    10000L
                            );

                        } else if (divResetState == 1) {

                            divResetState = 0;

                            setHorizontalDivision(divAccumulator = (high << 16) + divAccumulator);
                        }

                        break;
                    }
                }

                // Until a 0x57/4 version reply clears pendingAck, every 0x55 packet also calls
                // MainActivity.notifyIndexChanged(-1).
                if (pendingAck) {
                    MainActivity.notifyIndexChanged(-1);
                }

                break;

            case 0x57:

                if (data[4] == 4) {

                    // Bytes 7 to 14 become the ARM version string, decoded with the platform
                    // default charset.
                    byte[] version = Arrays.copyOfRange(data, 7, 15);
                    armVersion = new String(version);
                    pendingAck = false;

                    ArrayList output = pending;
                    int size = output.size();

                    for (int i = 0; i < size; i++) {

                        // For each pending listener, the UI refresh is requested again, the
                        // listener is marked as having device info, and event 5 goes to its
                        // eventTarget if one is set.
                        ScopeListenerBase listener = (ScopeListener) output.get(i);

                        MainActivity.refreshUi();

                        listener.deviceInfoReceived = true;

                        if (listener.eventTarget != null) {
                            listener.eventTarget.notifyEvent(5);
                        }
                    }
                }

                if (data[4] == 3) {

                    // The battery byte is capped at 100 in the packet array itself before being
                    // appended with a percent sign.
                    if (data[7] > 100) {
                        data[7] = 100;
                    }

                    batteryLevel = StringUtil.appendAll(new StringBuilder(), data[7], "%");
                }

                // Rebuilt for every 0x57 packet, so it shows whichever of the three values have
                // arrived so far.
                statusText = "ARM Version: " + armVersion
                        + " | FPGA Version: " + fpgaVersion
                        + " | Battery level: " + batteryLevel;

                break;
        }
    }
}
