package com.mideto;

public class PacketReceiver {
    public final FrameState packetBuffer = new FrameState();
    public final byte[] byteBuffer = new byte[26];
    public int bufferLength = 0;
    public volatile int sequence = 0;
    public volatile int cycleIndex = 0;
    public ConnectionHandler sender;
    public ScopeSetup handler;
    public OscilloscopeScreen processor;
    public DataBuffer sampler;

    /**
     * Synchronized with sendCommand because both write the shared packetBuffer. cycleIndex runs 1,
     * 2, 3, 0, and a missing channel gets code 11.
     */
    public final void sendPacket() {
        synchronized (this) {
            cycleIndex++;
            if (cycleIndex > 3)
                cycleIndex = 0;
            ChannelState chState = processor.getChannel(cycleIndex);
            if(chState == null) {
                PacketCodec.encodeHeader(packetBuffer, cycleIndex, 11, processor);
            } else {
                PacketCodec.encodeHeader(packetBuffer, cycleIndex, processor.getChannel(cycleIndex).getCurrentRange().code, processor);
            }
            sender.sendData(packetBuffer.payload);
        }
    }

    /**
     * Data 0 resets the buffer and returns 0. Otherwise the byte is appended, and at 14 bytes the
     * header is processed and 0 returned. Until then Data is returned.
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
                // The checksum is the XOR of bytes 6 to 12, masked to 7 bits and compared with
                // byte 13.
                for (int i = 6; i < 13; i++)
                    check ^= byteBuffer[i];
                if (byteBuffer[13] == (check & 0x7F)){
                    new HeaderFlags();
                    ByteUtils3.readInt32LE(byteBuffer, 6);
                    ByteUtils3.readInt32LE(byteBuffer, 10);
                    // Two 7-bit digits, low first: bytes 0x20 and 0x19 give 32 + 25 * 128 = 3232.
                    length = (byteBuffer[0] & 0x7f) + (byteBuffer[1] & 0x7f) * 128;
                    // Both states are masked to 7 bits per byte so they compare alike.
                    state = ByteUtils3.readInt16LE(byteBuffer, 2) & 0x7f7f;

                    if(sampler.state !=  0){
                        sampler.state = sampler.state & 0x7f7f;
                    }
                    // On a mismatch, a size below 800 or a size of exactly 3199, the pending data
                    // is discarded. Every path resets sampler, so data is used once.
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
                        // Any exception, including an index overrun from a count that does not
                        // divide evenly, drops the frame silently. sampler is still reset
                        // afterwards.
                        try {
                            if (screen.acquisitionMode == 7 && screen.activeChannels != 0) {
                                screen.trigger.reset();
                                screen.channels[0].resetAccumulators();
                                screen.channels[1].resetAccumulators();
                                if (screen.channels.length > 2) {
                                    screen.channels[2].resetAccumulators();
                                    screen.channels[3].resetAccumulators();
                                }
                                if (screen.activeChannels > 2) {
                                    // Example: count 4000, samplesPerPoint 2 and two channels give
                                    // 1000 points.
                                    screen.sampleCount = count / (screen.samplesPerPoint * 4);
                                } else {
                                    screen.sampleCount = count / (screen.activeChannels * screen.samplesPerPoint);
                                }
                                // Raw bytes are offset by 127 and averaged over samplesPerPoint values
                                if (screen.activeChannels == 1) {
                                    int channel = 0;
                                    // Picks the last enabled channel from index 1 up. Channel 0 is
                                    // used only when none of them is enabled.
                                    for (int ch = 1; ch < screen.channelCount; ch++) {
                                        if (screen.channels[ch].isActive()) {
                                            channel = ch;
                                        }
                                    }
                                    int pos = 0;
                                    int point = 0;
                                    while (pos < count) {
                                        int n = 0;
                                        double sum = 0.0;
                                        while (n < screen.samplesPerPoint) {
                                            // A byte of 0xFF gives 128 and 0x00 gives -127.
                                            sum += (double) ((samples[pos] & 0xff) - 127);
                                            n++;
                                            pos++;
                                        }
                                        double average = sum / screen.samplesPerPoint;
                                        screen.values[channel][point] = screen.channels[channel].computeSample(average);
                                        screen.rawValues[channel][point] = (short) (int) average;
                                        screen.trigger.addSample(screen.values[TriggerController.instance.index][point]);
                                        point++;
                                    }
                                } else if (screen.activeChannels == 2) {
                                    // first and second are the first two enabled indexes. If fewer
                                    // than two are enabled, second falls back to 1. Bytes
                                    // alternate between them.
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
                                        for (int n = 0; n < screen.samplesPerPoint; n++) {
                                            sumFirst += (double) ((samples[pos] & 0xff) - 127);
                                            sumSecond += (double) ((samples[pos + 1] & 0xff) - 127);
                                            pos += 2;
                                        }
                                        double averageFirst = sumFirst / screen.samplesPerPoint;
                                        screen.values[first][point] = screen.channels[first].computeSample(averageFirst);
                                        double averageSecond = sumSecond / screen.samplesPerPoint;
                                        screen.values[second][point] = screen.channels[second].computeSample(averageSecond);
                                        screen.trigger.addSample(screen.values[TriggerController.instance.index][point]);
                                        point++;
                                    }
                                } else if (screen.activeChannels > 2) {
                                    int pos = 0;
                                    int point = 0;
                                    while (pos < count) {
                                        double sum0 = 0.0;
                                        double sum1 = 0.0;
                                        double sum2 = 0.0;
                                        double sum3 = 0.0;
                                        for (int n = 0; n < screen.samplesPerPoint; n++) {
                                            sum0 += (double) ((samples[pos] & 0xff) - 127);
                                            sum1 += (double) ((samples[pos + 1] & 0xff) - 127);
                                            sum2 += (double) ((samples[pos + 2] & 0xff) - 127);
                                            sum3 += (double) ((samples[pos + 3] & 0xff) - 127);
                                            pos += 4;
                                        }
                                        double average0 = sum0 / screen.samplesPerPoint;
                                        double average1 = sum1 / screen.samplesPerPoint;
                                        double average2 = sum2 / screen.samplesPerPoint;
                                        double average3 = sum3 / screen.samplesPerPoint;
                                        screen.values[0][point] = screen.channels[0].computeSample(average0);
                                        screen.rawValues[0][point] = (short) (int) average0;
                                        screen.values[1][point] = screen.channels[1].computeSample(average1);
                                        screen.rawValues[1][point] = (short) (int) average1;
                                        screen.values[2][point] = screen.channels[2].computeSample(average2);
                                        screen.rawValues[2][point] = (short) (int) average2;
                                        screen.values[3][point] = screen.channels[3].computeSample(average3);
                                        screen.rawValues[3][point] = (short) (int) average3;
                                        screen.trigger.addSample(screen.values[TriggerController.instance.index][point]);
                                        point++;
                                    }
                                }
                                // Sample counts are set before the display update and dispatch
                                // read the channels.
                                screen.channels[0].setSampleCount(screen.sampleCount);
                                screen.channels[1].setSampleCount(screen.sampleCount);
                                if (screen.channelCount > 2) {
                                    screen.channels[2].setSampleCount(screen.sampleCount);
                                    screen.channels[3].setSampleCount(screen.sampleCount);
                                }
                                // The display gets event 9 only when it is active and triggered.
                                if (screen.display != null && screen.display.isActive() && screen.trigger.isTriggered()) {
                                    screen.display.update(9);
                                }
                                SoundEngine.autoAdjustBand(screen, screen.channels[0], 0);
                                SoundEngine.autoAdjustBand(screen, screen.channels[1], 0);
                                if (screen.channelCount > 2) {
                                    SoundEngine.autoAdjustBand(screen, screen.channels[2], 0);
                                    SoundEngine.autoAdjustBand(screen, screen.channels[3], 0);
                                }
                            }
                        } catch (Exception e) {
                        }
                        sampler.dataSize = 0;
                        sampler.state = 0;
                    }
                }
            }
            bufferLength = 0;
            return 0;
        }
        return Data;
    }

    /**
     * The header is encoded with nibble 9, and 11 is set back before sending. Synchronized with
     * sendPacket.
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
