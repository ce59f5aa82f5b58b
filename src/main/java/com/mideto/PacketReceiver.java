/*
 * Exchanges packets with the device and turns received sample blocks into display traces.
 * sendPacket and sendCommand encode a header into the shared packetBuffer and hand its payload to
 * sender, both under the instance lock. receiveByte collects 14-byte headers; when one passes its
 * checksum and matches the length and state already recorded in sampler, the raw bytes in sampler
 * are averaged per channel into the screen's float and short buffers and fed to the trigger
 * analyzer. Channel statistics, the listener event and band adjustment then run on the screen.
 */
package com.mideto;

public class PacketReceiver {
    public final FrameState packetBuffer = new FrameState();
    /**
     * Holds one header; receiveByte resets bufferLength on reaching 14, so only the first 14 slots
     * are used.
     */
    public final byte[] byteBuffer = new byte[26];
    public int bufferLength = 0;
    public volatile int sequence = 0;
    /**
     * Channel polled by sendPacket, kept in the range 0 to 3.
     */
    public volatile int cycleIndex = 0;
    public ConnectionHandler sender;
    public ScopeSetup handler;
    public OscilloscopeScreen processor;
    public DataBuffer sampler;

    /**
     * Polls channels round-robin: starting from 0 the calls use 1, 2, 3, 0, 1 and so on. A channel
     * that getChannel reports as null is sent with the value 11 instead of its range weight.
     */
    public final void sendPacket() {
        // The same lock guards sendCommand, so the two never interleave writes into packetBuffer.
        synchronized (this) {
            cycleIndex++;
            if (cycleIndex > 3)
                cycleIndex = 0;
            ChannelState chState = processor.getChannel(cycleIndex);
            if(chState == null) {
                PacketCodec.encodeHeader(packetBuffer, cycleIndex, 11, processor);
            } else {
                PacketCodec.encodeHeader(packetBuffer, cycleIndex, processor.getChannel(cycleIndex).getCurrentRange().weight, processor);
            }
            sender.sendData(packetBuffer.payload);
        }
    }

    /**
     * Data acts as a reset flag: 0 discards any partial header and returns 0; any other value is
     * returned unchanged until the 14th byte arrives, after which 0 is returned.
     */
    public final int receiveByte(byte payload, int Data) {
        if (Data == 0) {
            bufferLength = 0;
            return Data;
        }
        byteBuffer[bufferLength++] = payload;
        if (bufferLength >= 14){
            int check, length, state;
            if (bufferLength == 14) {
                check = 0;
                // The checksum is the XOR of bytes 6 to 12, compared in its low 7 bits with byte
                // 13.
                for (int i = 6; i < 13; i++)
                    check ^= byteBuffer[i];
                if (byteBuffer[13] == (check & 0x7F)){
                    new HeaderFlags();
                    ByteUtils3.readInt32LE(byteBuffer, 6);
                    ByteUtils3.readInt32LE(byteBuffer, 10);
                    // Length is two 7-bit digits, low first: bytes 0x20 and 0x06 give 32 + 6 * 128
                    // = 800.
                    length = (byteBuffer[0] & 0x7f) + (byteBuffer[1] & 0x7f) * 128;
                    state = ByteUtils3.readInt16LE(byteBuffer, 2) & 0x7f7f;

                    // The stored state is masked the same way as the header state, so both compare
                    // on their 7-bit halves.
                    if(sampler.state !=  0){
                        sampler.state = sampler.state & 0x7f7f;
                    }
                    // A mismatch with what sampler holds discards the block; so does a size below
                    // 800 or exactly 3199.
                    if (length != sampler.dataSize || state != sampler.state) {
                        sampler.dataSize = 0;
                        sampler.state = 0;
                    } else if (sampler.dataSize < 800 || sampler.dataSize == 3199) {
                        sampler.dataSize = 0;
                        sampler.state = 0;
                    } else {
                        OscilloscopeScreen screen = sampler.listener;
                        byte[] samples = sampler.data;
                        int count = sampler.dataSize;
                        try {
                            // Samples are converted only while the screen is in state 7 with at
                            // least one active channel; otherwise the block is dropped by the
                            // reset below.
                            if (screen.state == 7 && screen.activeCount != 0) {
                                // Channel accumulators are reset before the new points are
                                // computed; channels 2 and 3 are reset only when the array has
                                // more than two entries.
                                screen.analyzer.loadSettings();
                                screen.channels[0].resetAccumulators();
                                screen.channels[1].resetAccumulators();
                                if (screen.channels.length > 2) {
                                    screen.channels[2].resetAccumulators();
                                    screen.channels[3].resetAccumulators();
                                }
                                if (screen.activeCount > 2) {
                                    // Example: count 4000, blockSize 2 and two channels give
                                    // 1000 points.
                                    screen.frameLength = count / (screen.blockSize * 4);
                                } else {
                                    // Each point consumes blockSize bytes per active channel: one
                                    // channel, 2000 bytes and blockSize 4 give 500 points.
                                    screen.frameLength = count / (screen.activeCount * screen.blockSize);
                                }
                                // Raw bytes are offset by 127 and averaged over blockSize values
                                if (screen.activeCount == 1) {
                                    // Uses the highest-numbered active channel from 1 up to
                                    // bandLimit - 1, falling back to 0 when none of them is
                                    // active.
                                    int channel = 0;
                                    for (int ch = 1; ch < screen.bandLimit; ch++) {
                                        if (screen.channels[ch].isActive()) {
                                            channel = ch;
                                        }
                                    }
                                    int pos = 0;
                                    int point = 0;
                                    while (pos < count) {
                                        int n = 0;
                                        double sum = 0.0;
                                        while (n < screen.blockSize) {
                                            // Example: blockSize 2 with bytes 200 and 180 gives 73
                                            // and 53, averaging 63.0.
                                            sum += (double) ((samples[pos] & 0xff) - 127);
                                            n++;
                                            pos++;
                                        }
                                        double average = sum / screen.blockSize;
                                        // The float buffer takes the channel's converted value,
                                        // the short buffer the truncated raw average.
                                        screen.floatBuffers[channel][point] = screen.channels[channel].computeSample(average);
                                        screen.shortBuffers[channel][point] = (short) (int) average;
                                        // The analyzer receives the point of the channel selected
                                        // by TriggerController, whichever channel was just filled.
                                        screen.analyzer.processSample(screen.floatBuffers[TriggerController.instance.index][point]);
                                        point++;
                                    }
                                } else if (screen.activeCount == 2) {
                                    // Finds the first two active channels: first takes the lower
                                    // index and second stops at the higher one; if the scan ends
                                    // before a second is found, second falls back to 1.
                                    int second = 0;
                                    int found = 0;
                                    int first = 0;
                                    while (true) {
                                        if (second >= screen.channels.length) {
                                            second = 1;
                                            break;
                                        }
                                        if (screen.channels[second].isActive()) {
                                            if (found == 0) {
                                                first = second;
                                            } else if (found == 1) {
                                                break;
                                            }
                                            found++;
                                        }
                                        second++;
                                    }
                                    int pos = 0;
                                    int point = 0;
                                    while (pos < count) {
                                        double sumFirst = 0.0;
                                        double sumSecond = 0.0;
                                        for (int n = 0; n < screen.blockSize; n++) {
                                            // Bytes are interleaved, first channel then second, so
                                            // each block step advances two bytes.
                                            sumFirst += (double) ((samples[pos] & 0xff) - 127);
                                            sumSecond += (double) ((samples[pos + 1] & 0xff) - 127);
                                            pos += 2;
                                        }
                                        double averageFirst = sumFirst / screen.blockSize;
                                        screen.floatBuffers[first][point] = screen.channels[first].computeSample(averageFirst);
                                        screen.shortBuffers[first][point] = (short) (int) averageFirst;
                                        double averageSecond = sumSecond / screen.blockSize;
                                        screen.floatBuffers[second][point] = screen.channels[second].computeSample(averageSecond);
                                        screen.shortBuffers[second][point] = (short) (int) averageSecond;
                                        screen.analyzer.processSample(screen.floatBuffers[TriggerController.instance.index][point]);
                                        point++;
                                    }
                                } else if (screen.activeCount > 2) {
                                    int pos = 0;
                                    int point = 0;
                                    while (pos < count) {
                                        double sum0 = 0.0;
                                        double sum1 = 0.0;
                                        double sum2 = 0.0;
                                        double sum3 = 0.0;
                                        for (int n = 0; n < screen.blockSize; n++) {
                                            // Four-channel data is interleaved in channel order 0
                                            // to 3, four bytes per step.
                                            sum0 += (double) ((samples[pos] & 0xff) - 127);
                                            sum1 += (double) ((samples[pos + 1] & 0xff) - 127);
                                            sum2 += (double) ((samples[pos + 2] & 0xff) - 127);
                                            sum3 += (double) ((samples[pos + 3] & 0xff) - 127);
                                            pos += 4;
                                        }
                                        double average0 = sum0 / screen.blockSize;
                                        double average1 = sum1 / screen.blockSize;
                                        double average2 = sum2 / screen.blockSize;
                                        double average3 = sum3 / screen.blockSize;
                                        screen.floatBuffers[0][point] = screen.channels[0].computeSample(average0);
                                        screen.shortBuffers[0][point] = (short) (int) average0;
                                        screen.floatBuffers[1][point] = screen.channels[1].computeSample(average1);
                                        screen.shortBuffers[1][point] = (short) (int) average1;
                                        screen.floatBuffers[2][point] = screen.channels[2].computeSample(average2);
                                        screen.shortBuffers[2][point] = (short) (int) average2;
                                        screen.floatBuffers[3][point] = screen.channels[3].computeSample(average3);
                                        screen.shortBuffers[3][point] = (short) (int) average3;
                                        screen.analyzer.processSample(screen.floatBuffers[TriggerController.instance.index][point]);
                                        point++;
                                    }
                                }
                                // Channel stats are computed before the listener update and dispatch
                                // read the channels.
                                screen.channels[0].computeStats(screen.frameLength);
                                screen.channels[1].computeStats(screen.frameLength);
                                if (screen.bandLimit > 2) {
                                    screen.channels[2].computeStats(screen.frameLength);
                                    screen.channels[3].computeStats(screen.frameLength);
                                }
                                // The listener gets event 9 only when it is running and triggered.
                                if (screen.listener != null && screen.listener.isStopping() && screen.analyzer.isReady()) {
                                    screen.listener.setSize(9);
                                }
                                // Band adjustment runs for channels 0 and 1, and for 2 and 3 only
                                // when bandLimit exceeds 2, after the listener update.
                                SoundEngine.autoAdjustBand(screen, screen.channels[0], 0);
                                SoundEngine.autoAdjustBand(screen, screen.channels[1], 0);
                                if (screen.bandLimit > 2) {
                                    SoundEngine.autoAdjustBand(screen, screen.channels[2], 0);
                                    SoundEngine.autoAdjustBand(screen, screen.channels[3], 0);
                                }
                            }
                        } catch (Exception e) {
                        }
                        // Any exception during conversion is swallowed, and sampler is cleared
                        // either way so the next block starts empty.
                        sampler.dataSize = 0;
                        sampler.state = 0;
                    }
                }
            }
            // Whatever the checksum result, header collection restarts after 14 bytes.
            bufferLength = 0;
            return 0;
        }
        return Data;
    }

    /**
     * Sets channel nibble 9 for the encoding and restores 11 before sending; command and data go
     * into the header slots that sendPacket fills with channel index and weight.
     */
    public final void sendCommand(int command, int data) {
        synchronized (this) {
            handler.setChannelNibble(9);
            PacketCodec.encodeHeader(packetBuffer, command, data, processor);
            handler.setChannelNibble(11);
            sender.sendData(packetBuffer.payload);
        }
    }
}
