/*
 * Turns one raw acquisition block in rawData into output samples for each channel. decodeBlock
 * limits the block length, takes the sample mode from settings and routes by channel count to
 * decodeSingle, decodeDual, decodeTriple or its own four-channel branch. Each path unpacks
 * unsigned 8-, 12-, 16-bit or packed 10-bit values and subtracts the mid-scale offset so they
 * center on zero. It then averages each run of sampleRate consecutive values per channel and
 * writes the filtered mean to engine.floatBuffers and the truncated mean to engine.shortBuffers;
 * the three- and four-channel paths also feed engine.analyzer one value per frame. All cursors and
 * accumulators are instance fields shared by every method, so one instance can decode only one
 * block at a time.
 */
package com.mideto;

/**
 * rawData, samples and settings must be assigned before any decode method runs, because nothing in
 * this class allocates them.
 */
public class SampleDecoder {

    // Decoder settings
    public volatile ScanConfigurator settings;

    // Index and counter
    public int shortIndex;
    public int readIndex;
    /**
     * Byte cursor into rawData while unpacking, starting at 4 to skip the header; in the packed
     * mode it is reused afterwards as the cursor into samples while averaging.
     */
    public int sampleIndex;
    /**
     * Counts how many values have been summed into the current average in the packed mode; the
     * other modes count with shortIndex instead.
     */
    public int accumCount;
    /**
     * Next write position in the engine's output rows, set to zero at the start of every decode
     * and advanced once per averaged frame.
     */
    public int outIndex;

    // Channel indices
    public int channelOne;
    /**
     * Buffer row for the second channel, copied from filter1.channelIndex in the two- and
     * three-channel paths; the four-channel branch writes rows 0 to 3 directly and does not set
     * it.
     */
    public int channelTwo;
    /**
     * Buffer row for the third channel, set only by decodeTriple from filter2.channelIndex.
     */
    public int channelThree;

    // Last decoded raw samples
    public int rawSample0;
    /**
     * The most recently unpacked value per channel; in the single-channel 12- and 8-bit modes the
     * value lands in rawSample1, while the 16-bit mode uses rawSample0.
     */
    public int rawSample1;
    public int rawSample2;

    // Sample accumulators
    public double accum0;
    /**
     * Each accumulator first sums sampleRate centered values for one channel and is then
     * overwritten with their mean; double keeps the fraction that computeSample receives.
     */
    public double accum1;
    public double accum2;
    /**
     * Used only by the four-channel branch of decodeBlock.
     */
    public double accum3;

    // Size of a packed block holding four samples
    private static final int RLE_PACKET_SIZE = 5;

    // Frame count
    public volatile int frameCount;

    // Buffers
    public volatile byte[] rawData;
    /**
     * Scratch buffer for the packed mode that receives four shorts per 5-byte block before
     * averaging, so it must hold at least dataLength / 5 * 4 entries, for example 400 for a
     * 500-byte payload.
     */
    public short[] samples;

    /**
     * Decodes a one-channel payload of dataLength bytes, starting at rawData[4], into row
     * filter.channelIndex of the engine buffers. A null filter turns the call into a no-op.
     */
    public final void decodeSingle(SoundEngine engine, ChannelState filter, int dataLength, int sampleMode, int sampleRate) {
        if (filter != null) {
            // Selects which row of engine.floatBuffers and engine.shortBuffers receives this
            // channel's output.
            channelOne = filter.channelIndex;
            // Runs before any computeSample call for this block, so the filter processes the block
            // starting from its reset state.
            filter.resetAccumulators();

            // The handler catches only NullPointerException and discards it, so a null reference
            // met partway through leaves the rows partly written and skips setParam, computeStats
            // and autoAdjustBand.
            try {
                // Each block writes from the start of the output row regardless of where the
                // previous call stopped.
                outIndex = 0;

                // The handled modes are not contiguous: 0, 6, 2 and 3. Any other value matches no
                // case, writes nothing and goes straight to the post-processing with the
                // frameCount left by the previous call.
                switch (sampleMode) {
                    case 0: // 12-bit samples

                        // Two bytes per raw value and sampleRate values per output, so 1000
                        // payload bytes at sampleRate 5 give 500 values and 100 frames. Integer
                        // division floors, and a sampleRate of zero throws ArithmeticException,
                        // which the handler below does not catch.
                        frameCount = dataLength / 2 / sampleRate;
                        sampleIndex = 4;
                        // Each pass consumes 2 * sampleRate bytes, and the bound is dataLength + 4
                        // because the payload begins at index 4. When dataLength is a multiple of
                        // 2 * sampleRate, the loop writes exactly frameCount outputs.
                        while (sampleIndex < dataLength + 4) {
                            accum0 = 0;
                            shortIndex = 0;
                            while (shortIndex < sampleRate) {
                                // Little-endian 12-bit value built from all of the first byte and
                                // the low nibble of the second; bytes 0x34, 0x12 give 0x234 = 564,
                                // and the high nibble of the second byte is dropped. The short
                                // cast cannot change a value of at most 4095.
                                rawSample1 = (short) (((rawData[sampleIndex + 1] & 0x0F) << 8) | (rawData[sampleIndex] & 0xFF));
                                // Subtracting mid-scale centers the range 0..4095 on zero, so 564
                                // contributes -1484 and 2048 contributes 0.
                                accum0 += rawSample1 - 2048;
                                shortIndex++;
                                sampleIndex += 2;
                            }
                            // Mean of the run; centered values -4, 0, 2 and 6 with sampleRate 4
                            // average to 1.0.
                            accum0 /= sampleRate;

                            // The filtered mean and the raw mean go to the same position in their
                            // rows, and outIndex advances only on the second store so that both
                            // share one index.
                            engine.floatBuffers[channelOne][outIndex] = filter.computeSample(accum0);
                            // The short cast truncates toward zero, so a mean of -1.75 is stored
                            // as -1.
                            engine.shortBuffers[channelOne][outIndex++] = (short) accum0;
                        }
                        break;

                    case 6: // 16-bit samples

                        // Same size rule as the 12-bit mode, because each 16-bit value also takes
                        // two bytes.
                        frameCount = dataLength / 2 / sampleRate;
                        sampleIndex = 4;
                        while (sampleIndex < dataLength + 4) {
                            accum0 = 0;
                            shortIndex = 0;
                            while (shortIndex < sampleRate) {
                                // Unsigned little-endian 16-bit value in 0..65535 kept as an int;
                                // bytes 0x00, 0x80 give 32768, which centers to 0.
                                rawSample0 = ((rawData[sampleIndex + 1] & 0xFF) << 8) | (rawData[sampleIndex] & 0xFF);
                                accum0 += rawSample0 - 32768;
                                shortIndex++;
                                sampleIndex += 2;
                            }
                            accum0 /= sampleRate;

                            engine.floatBuffers[channelOne][outIndex] = filter.computeSample(accum0);
                            engine.shortBuffers[channelOne][outIndex++] = (short) accum0;
                        }
                        break;

                    case 2: // 8-bit samples

                        // One byte per raw value, so 300 bytes at sampleRate 3 give 100 frames.
                        frameCount = dataLength / sampleRate;
                        sampleIndex = 4;
                        while (sampleIndex < dataLength + 4) {
                            accum0 = 0;
                            shortIndex = 0;
                            while (shortIndex < sampleRate) {
                                // Masking with 0xFF reads the byte as unsigned 0..255, so 0x80
                                // becomes 128 and centers to 0, while 0x00 centers to -128.
                                rawSample1 = (short) (rawData[sampleIndex] & 0xFF);
                                accum0 += rawSample1 - 128;
                                shortIndex++;
                                sampleIndex += 1;
                            }
                            accum0 /= sampleRate;

                            engine.floatBuffers[channelOne][outIndex] = filter.computeSample(accum0);
                            engine.shortBuffers[channelOne][outIndex++] = (short) accum0;
                        }
                        break;

                    // Packed 10-bit samples, four in each block
                    case 3:

                        // Each complete 5-byte block yields four values, so a 500-byte payload
                        // gives 100 blocks, 400 values and, at sampleRate 4, 100 frames. The
                        // division runs left to right, so a partial block at the end is not
                        // counted.
                        frameCount = dataLength / RLE_PACKET_SIZE * 4 / sampleRate;

                        // Decompress to a buffer
                        sampleIndex = 4;
                        shortIndex = 0;
                        // Unpacks every block into samples before any averaging starts; shortIndex
                        // ends at four times the number of blocks read and bounds the averaging
                        // loop.
                        while (sampleIndex < dataLength + 4) {
                            // Byte 4 of each block holds the top two bits of all four values, two
                            // bits each, starting from its lowest pair. For the block 0x10, 0x20,
                            // 0x30, 0x40, 0xE4 this first value is 0 << 8 | 0x10 = 16.
                            samples[shortIndex++] = (short) (((rawData[sampleIndex + 4] & 0x03) << 8) | (rawData[sampleIndex] & 0xFF));
                            // Bits 2-3 of byte 4 shift up by 6 to become bits 8-9; in the example
                            // 0xE4 & 0x0C = 0x04 becomes 0x100, and with 0x20 the value is 288.
                            samples[shortIndex++] = (short) (((rawData[sampleIndex + 4] & 0x0C) << 6) | (rawData[sampleIndex + 1] & 0xFF));
                            // In the example 0xE4 & 0x30 = 0x20 shifts by 4 to 0x200, and with
                            // 0x30 the value is 560.
                            samples[shortIndex++] = (short) (((rawData[sampleIndex + 4] & 0x30) << 4) | (rawData[sampleIndex + 2] & 0xFF));
                            // In the example 0xE4 & 0xC0 = 0xC0 shifts by 2 to 0x300, and with
                            // 0x40 the value is 832; every unpacked value lies in 0..1023.
                            samples[shortIndex++] = (short) (((rawData[sampleIndex + 4] & 0xC0) << 2) | (rawData[sampleIndex + 3] & 0xFF));
                            // The cursor moves a whole block at a time, so the payload length
                            // should be a multiple of 5 for the last block to be complete.
                            sampleIndex += RLE_PACKET_SIZE;
                        }

                        // Process samples from the buffer
                        sampleIndex = 0;
                        // Runs until every unpacked value is consumed; each pass reads sampleRate
                        // values, so the loop ends exactly when shortIndex is a multiple of
                        // sampleRate.
                        while (sampleIndex < shortIndex) {

                            // Sum samples
                            accum0 = 0;
                            // Restarted for every output, because it counts only the values in the
                            // current run.
                            accumCount = 0;
                            while (accumCount < sampleRate) {
                                // Centers the 10-bit range on zero; in the example block 16
                                // becomes -496 and 832 becomes 320.
                                accum0 += samples[sampleIndex++] - 512;
                                accumCount++;
                            }

                            // Average
                            accum0 = accum0 / sampleRate;

                            engine.floatBuffers[channelOne][outIndex] = filter.computeSample(accum0);
                            engine.shortBuffers[channelOne][outIndex++] = (short) accum0;
                        }
                        break;
                }

                // Post-processing starts only after every output has been written, handing
                // frameCount first to the engine and then to the filter.
                engine.setParam(frameCount, 2);
                filter.computeStats(frameCount);
                // setSize runs only when a listener is present and reports isStopping.
                if (engine.listener != null && engine.listener.isStopping())
                    engine.listener.setSize(9);
                // Runs last, after the statistics, for the same filter.
                SoundEngine.autoAdjustBand(engine, filter, 0);
            } catch (NullPointerException nullPointerException) {
            }
        }
    }

    /**
     * Decodes a payload in which the two channels alternate value by value, first channel then
     * second, into the rows named by the two filters' channelIndex. Both filters must be non-null
     * or nothing happens; the steps match decodeSingle, with twice the bytes per frame.
     */
    public final void decodeDual(SoundEngine engine, ChannelState filter0, ChannelState filter1, int dataLength, int sampleMode, int sampleRate) {
        if (filter0 != null && filter1 != null) {
            channelOne = filter0.channelIndex;
            channelTwo = filter1.channelIndex;
            filter0.resetAccumulators();
            // Both filters are reset before any sample is computed for either of them.
            filter1.resetAccumulators();

            try {
                outIndex = 0;

                switch (sampleMode) {
                    case 0: // 12-bit samples

                        // One frame holds one two-byte value per channel, so a 1200-byte payload
                        // at sampleRate 3 gives 1200 / 2 / 6 = 100 output frames.
                        frameCount = dataLength / 2 / (sampleRate * 2);
                        sampleIndex = 4;
                        while (sampleIndex < dataLength + 4) {
                            accum0 = 0;
                            accum1 = 0;
                            shortIndex = 0;
                            // Each pass reads one interleaved frame, with bytes 0-1 for the first
                            // channel and bytes 2-3 for the second, so sampleIndex steps by 4.
                            while (shortIndex < sampleRate) {
                                rawSample0 = (short) (((rawData[sampleIndex + 1] & 0x0F) << 8) | (rawData[sampleIndex] & 0xFF));
                                rawSample1 = (short) (((rawData[sampleIndex + 3] & 0x0F) << 8) | (rawData[sampleIndex + 2] & 0xFF));
                                accum0 += rawSample0 - 2048;
                                accum1 += rawSample1 - 2048;
                                shortIndex++;
                                sampleIndex += 4;
                            }

                            accum0 = accum0 / sampleRate;
                            accum1 = accum1 / sampleRate;

                            // Both channels are written at the same outIndex, which advances once,
                            // after the second channel's short store.
                            engine.floatBuffers[channelOne][outIndex] = filter0.computeSample(accum0);
                            engine.shortBuffers[channelOne][outIndex] = (short) accum0;
                            engine.floatBuffers[channelTwo][outIndex] = filter1.computeSample(accum1);
                            engine.shortBuffers[channelTwo][outIndex++] = (short) accum1;
                        }
                        break;

                    case 6: // 16-bit samples

                        // Four bytes per interleaved frame, as in the 12-bit mode.
                        frameCount = dataLength / 2 / (sampleRate * 2);
                        sampleIndex = 4;
                        while (sampleIndex < dataLength + 4) {
                            accum0 = 0;
                            accum1 = 0;
                            shortIndex = 0;
                            while (shortIndex < sampleRate) {
                                // Two unsigned little-endian 16-bit values per frame; bytes 0xFF,
                                // 0xFF read as 65535 and center to 32767, which still fits the
                                // short cast below.
                                rawSample0 = ((rawData[sampleIndex + 1] & 0xFF) << 8) | (rawData[sampleIndex] & 0xFF);
                                rawSample1 = ((rawData[sampleIndex + 3] & 0xFF) << 8) | (rawData[sampleIndex + 2] & 0xFF);
                                accum0 += rawSample0 - 32768;
                                accum1 += rawSample1 - 32768;
                                shortIndex++;
                                sampleIndex += 4;
                            }

                            accum0 = accum0 / sampleRate;
                            accum1 = accum1 / sampleRate;

                            engine.floatBuffers[channelOne][outIndex] = filter0.computeSample(accum0);
                            engine.shortBuffers[channelOne][outIndex] = (short) accum0;
                            engine.floatBuffers[channelTwo][outIndex] = filter1.computeSample(accum1);
                            engine.shortBuffers[channelTwo][outIndex++] = (short) accum1;
                        }
                        break;

                    case 2: // 8-bit samples

                        // Two one-byte values per frame, so 800 bytes at sampleRate 4 give 100
                        // frames.
                        frameCount = dataLength / (sampleRate * 2);
                        sampleIndex = 4;
                        while (sampleIndex < dataLength + 4) {
                            accum0 = 0;
                            accum1 = 0;
                            shortIndex = 0;
                            while (shortIndex < sampleRate) {
                                // The first byte of each pair belongs to channelOne and the second
                                // to channelTwo.
                                rawSample0 = (short) (rawData[sampleIndex + 0] & 0xFF);
                                rawSample1 = (short) (rawData[sampleIndex + 1] & 0xFF);
                                accum0 += rawSample0 - 128;
                                accum1 += rawSample1 - 128;
                                shortIndex++;
                                sampleIndex += 2;
                            }

                            accum0 = accum0 / sampleRate;
                            accum1 = accum1 / sampleRate;

                            engine.floatBuffers[channelOne][outIndex] = filter0.computeSample(accum0);
                            engine.shortBuffers[channelOne][outIndex] = (short) accum0;
                            engine.floatBuffers[channelTwo][outIndex] = filter1.computeSample(accum1);
                            engine.shortBuffers[channelTwo][outIndex++] = (short) accum1;
                        }
                        break;

                    // Packed 10-bit samples, four in each block
                    case 3:

                        // Unpacked values alternate between the two channels, so each output
                        // consumes 2 * sampleRate of them; 100 payload bytes give 20 blocks, 80
                        // values and, at sampleRate 4, 10 frames.
                        frameCount = dataLength / RLE_PACKET_SIZE * 4 / (sampleRate * 2);

                        // Decompress to a buffer
                        sampleIndex = 4;
                        shortIndex = 0;
                        while (sampleIndex < dataLength + 4) {
                            // Unpacks as in the single-channel path; the two operands of the OR
                            // are in the other order, which gives the same value.
                            samples[shortIndex++] = (short) ((rawData[sampleIndex] & 0xFF) | ((rawData[sampleIndex + 4] & 0x03) << 8));
                            samples[shortIndex++] = (short) (((rawData[sampleIndex + 4] & 0x0C) << 6) | (rawData[sampleIndex + 1] & 0xFF));
                            samples[shortIndex++] = (short) (((rawData[sampleIndex + 4] & 0x30) << 4) | (rawData[sampleIndex + 2] & 0xFF));
                            samples[shortIndex++] = (short) (((rawData[sampleIndex + 4] & 0xC0) << 2) | (rawData[sampleIndex + 3] & 0xFF));
                            sampleIndex += RLE_PACKET_SIZE;
                        }

                        // Process samples from the buffer
                        readIndex = 4;
                        sampleIndex = 0;
                        // Even positions in samples feed accum0 and odd positions feed accum1,
                        // stepping by 2 per summed pair.
                        while (sampleIndex < shortIndex) {

                            // Sum samples
                            rawSample0 = 0;
                            accum0 = 0;
                            accum1 = 0;
                            accumCount = 0;
                            while (accumCount < sampleRate) {
                                accum0 += samples[sampleIndex] - 512;
                                accum1 += samples[sampleIndex + 1] - 512;
                                accumCount++;
                                sampleIndex += 2;
                            }

                            // Average
                            accum0 = accum0 / sampleRate;
                            accum1 = accum1 / sampleRate;

                            engine.floatBuffers[channelOne][outIndex] = filter0.computeSample(accum0);
                            engine.shortBuffers[channelOne][outIndex] = (short) accum0;
                            engine.floatBuffers[channelTwo][outIndex] = filter1.computeSample(accum1);
                            engine.shortBuffers[channelTwo][outIndex++] = (short) accum1;
                        }
                        break;
                }

                // Both filters receive the same frameCount, and each gets its own autoAdjustBand
                // call after the listener check.
                engine.setParam(frameCount, 2);
                filter0.computeStats(frameCount);
                filter1.computeStats(frameCount);
                if (engine.listener != null && engine.listener.isStopping())
                    engine.listener.setSize(9);
                SoundEngine.autoAdjustBand(engine, filter0, 0);
                SoundEngine.autoAdjustBand(engine, filter1, 0);
            } catch (NullPointerException nullPointerException) {
            }
        }
    }

    /**
     * Decodes three interleaved channels in the same way as decodeDual and also passes one value
     * per output frame to engine.analyzer. All three filters must be non-null or nothing happens.
     */
    public final void decodeTriple(SoundEngine engine, ChannelState filter0, ChannelState filter1, ChannelState filter2, int dataLength, int sampleMode, int sampleRate) {
        if (filter0 != null && filter1 != null && filter2 != null) {
            channelOne = filter0.channelIndex;
            channelTwo = filter1.channelIndex;
            channelThree = filter2.channelIndex;
            filter0.resetAccumulators();
            filter1.resetAccumulators();
            filter2.resetAccumulators();

            try {
                outIndex = 0;

                // Loaded once per block, before any processSample call, so the analyzer sees the
                // whole block with the same settings.
                engine.analyzer.loadSettings();

                switch (sampleMode) {
                    case 0: // 12-bit samples

                        // Six bytes per frame, one two-byte value per channel, so 1800 bytes at
                        // sampleRate 2 give 150 frames.
                        frameCount = dataLength / 6 / sampleRate;
                        sampleIndex = 4;
                        while (sampleIndex < dataLength + 4) {
                            accum0 = 0;
                            accum1 = 0;
                            accum2 = 0;
                            shortIndex = 0;
                            while (shortIndex < sampleRate) {
                                rawSample0 = (short) (((rawData[sampleIndex + 1] & 0x0F) << 8) | (rawData[sampleIndex] & 0xFF));
                                rawSample1 = (short) (((rawData[sampleIndex + 3] & 0x0F) << 8) | (rawData[sampleIndex + 2] & 0xFF));
                                rawSample2 = (short) (((rawData[sampleIndex + 5] & 0x0F) << 8) | (rawData[sampleIndex + 4] & 0xFF));
                                accum0 += rawSample0 - 2048;
                                accum1 += rawSample1 - 2048;
                                accum2 += rawSample2 - 2048;
                                shortIndex++;
                                // Steps over one full frame of three channels.
                                sampleIndex += 6;
                            }

                            accum0 = accum0 / sampleRate;
                            accum1 = accum1 / sampleRate;
                            accum2 = accum2 / sampleRate;

                            engine.floatBuffers[channelOne][outIndex] = filter0.computeSample(accum0);
                            engine.shortBuffers[channelOne][outIndex] = (short) accum0;
                            engine.floatBuffers[channelTwo][outIndex] = filter1.computeSample(accum1);
                            engine.shortBuffers[channelTwo][outIndex] = (short) accum1;
                            engine.floatBuffers[channelThree][outIndex] = filter2.computeSample(accum2);
                            engine.shortBuffers[channelThree][outIndex] = (short) accum2;

                            // Runs after all three rows have been written for this outIndex, so
                            // the row chosen by TriggerController.instance.index already holds the
                            // current value; that index must name a valid row of floatBuffers.
                            engine.analyzer.processSample(engine.floatBuffers[TriggerController.instance.index][outIndex]);
                            // Advanced separately here, after the analyzer has read the current
                            // position.
                            outIndex++;
                        }
                        break;

                    case 6: // 16-bit samples

                        // Same six-byte frame as the 12-bit mode, with each value 16 unsigned
                        // bits.
                        frameCount = dataLength / 6 / sampleRate;
                        sampleIndex = 4;
                        while (sampleIndex < dataLength + 4) {
                            accum0 = 0;
                            accum1 = 0;
                            accum2 = 0;
                            shortIndex = 0;
                            while (shortIndex < sampleRate) {
                                rawSample0 = ((rawData[sampleIndex + 1] & 0xFF) << 8) | (rawData[sampleIndex] & 0xFF);
                                rawSample1 = ((rawData[sampleIndex + 3] & 0xFF) << 8) | (rawData[sampleIndex + 2] & 0xFF);
                                rawSample2 = ((rawData[sampleIndex + 5] & 0xFF) << 8) | (rawData[sampleIndex + 4] & 0xFF);
                                accum0 += rawSample0 - 32768;
                                accum1 += rawSample1 - 32768;
                                accum2 += rawSample2 - 32768;
                                shortIndex++;
                                sampleIndex += 6;
                            }

                            accum0 = accum0 / sampleRate;
                            accum1 = accum1 / sampleRate;
                            accum2 = accum2 / sampleRate;

                            engine.floatBuffers[channelOne][outIndex] = filter0.computeSample(accum0);
                            engine.shortBuffers[channelOne][outIndex] = (short) accum0;
                            engine.floatBuffers[channelTwo][outIndex] = filter1.computeSample(accum1);
                            engine.shortBuffers[channelTwo][outIndex] = (short) accum1;
                            engine.floatBuffers[channelThree][outIndex] = filter2.computeSample(accum2);
                            engine.shortBuffers[channelThree][outIndex] = (short) accum2;

                            engine.analyzer.processSample(engine.floatBuffers[TriggerController.instance.index][outIndex]);
                            outIndex++;
                        }
                        break;

                    case 2: // 8-bit samples

                        // Three one-byte values per frame, so 600 bytes at sampleRate 2 give 100
                        // frames.
                        frameCount = dataLength / 3 / sampleRate;
                        sampleIndex = 4;
                        while (sampleIndex < dataLength + 4) {
                            accum0 = 0;
                            accum1 = 0;
                            accum2 = 0;
                            shortIndex = 0;
                            while (shortIndex < sampleRate) {
                                rawSample0 = (short) (rawData[sampleIndex + 0] & 0xFF);
                                rawSample1 = (short) (rawData[sampleIndex + 1] & 0xFF);
                                rawSample2 = (short) (rawData[sampleIndex + 2] & 0xFF);
                                accum0 += rawSample0 - 128;
                                accum1 += rawSample1 - 128;
                                accum2 += rawSample2 - 128;
                                shortIndex++;
                                sampleIndex += 3;
                            }

                            accum0 = accum0 / sampleRate;
                            accum1 = accum1 / sampleRate;
                            accum2 = accum2 / sampleRate;

                            engine.floatBuffers[channelOne][outIndex] = filter0.computeSample(accum0);
                            engine.shortBuffers[channelOne][outIndex] = (short) accum0;
                            engine.floatBuffers[channelTwo][outIndex] = filter1.computeSample(accum1);
                            engine.shortBuffers[channelTwo][outIndex] = (short) accum1;
                            engine.floatBuffers[channelThree][outIndex] = filter2.computeSample(accum2);
                            engine.shortBuffers[channelThree][outIndex] = (short) accum2;

                            engine.analyzer.processSample(engine.floatBuffers[TriggerController.instance.index][outIndex]);
                            outIndex++;
                        }
                        break;

                    // Packed 10-bit samples, four in each block
                    case 3:

                        // Four samples come out of each 5-byte block, divided by sampleRate times
                        // 3.
                        frameCount = dataLength / RLE_PACKET_SIZE * 4 / (sampleRate * 3);

                        // Decompress to a buffer
                        sampleIndex = 4;
                        shortIndex = 0;
                        // Same 5-byte unpacking; the values then cycle through the three channels
                        // in order, so the four values of a block do not line up with channel
                        // groups.
                        while (sampleIndex < dataLength + 4) {
                            samples[shortIndex++] = (short) (((rawData[sampleIndex + 4] & 0x03) << 8) | (rawData[sampleIndex] & 0xFF));
                            samples[shortIndex++] = (short) (((rawData[sampleIndex + 4] & 0x0C) << 6) | (rawData[sampleIndex + 1] & 0xFF));
                            samples[shortIndex++] = (short) (((rawData[sampleIndex + 4] & 0x30) << 4) | (rawData[sampleIndex + 2] & 0xFF));
                            samples[shortIndex++] = (short) (((rawData[sampleIndex + 4] & 0xC0) << 2) | (rawData[sampleIndex + 3] & 0xFF));
                            sampleIndex += RLE_PACKET_SIZE;
                        }

                        // Process samples from the buffer
                        readIndex = 0;
                        sampleIndex = 0;
                        // Each summed group takes three consecutive values, one per channel, so
                        // positions 0, 1 and 2 go to accum0, accum1 and accum2, and position 3
                        // starts the next group.
                        while (sampleIndex < shortIndex) {

                            // Sum samples
                            rawSample0 = 0;
                            accum0 = 0;
                            accum1 = 0;
                            accum2 = 0;
                            accumCount = 0;
                            while (accumCount < sampleRate) {
                                accum0 += samples[sampleIndex] - 512;
                                accum1 += samples[sampleIndex + 1] - 512;
                                accum2 += samples[sampleIndex + 2] - 512;
                                accumCount++;
                                sampleIndex += 3;
                            }

                            // Average
                            accum0 = accum0 / sampleRate / 1;
                            accum1 = accum1 / sampleRate / 1;
                            accum2 = accum2 / sampleRate / 1;

                            engine.floatBuffers[channelOne][outIndex] = filter0.computeSample(accum0);
                            engine.shortBuffers[channelOne][outIndex] = (short) accum0;
                            engine.floatBuffers[channelTwo][outIndex] = filter1.computeSample(accum1);
                            engine.shortBuffers[channelTwo][outIndex] = (short) accum1;
                            engine.floatBuffers[channelThree][outIndex] = filter2.computeSample(accum2);
                            engine.shortBuffers[channelThree][outIndex] = (short) accum2;

                            // As in the other modes, the analyzer reads the trigger row only after
                            // all three channels are written at this position.
                            engine.analyzer.processSample(engine.floatBuffers[TriggerController.instance.index][outIndex]);
                            outIndex++;
                        }
                        break;
                }

                // Statistics and band adjustment run for all three filters only after the analyzer
                // has seen every frame.
                engine.setParam(frameCount, 2);
                filter0.computeStats(frameCount);
                filter1.computeStats(frameCount);
                filter2.computeStats(frameCount);
                // Unlike the four-channel branch, this check does not consult analyzer.isReady.
                if (engine.listener != null && engine.listener.isStopping())
                    engine.listener.setSize(9);
                SoundEngine.autoAdjustBand(engine, filter0, 0);
                SoundEngine.autoAdjustBand(engine, filter1, 0);
                SoundEngine.autoAdjustBand(engine, filter2, 0);
            } catch (NullPointerException nullPointerException) {
            }
        }
    }

    /**
     * Entry point for one raw block: it limits the length, reads the mode from settings and routes
     * by channelCount. filters supplies one ChannelState per channel for counts 1 to 3, while
     * count 4 uses engine.channels instead.
     */
    public final void decodeBlock(SoundEngine engine, ChannelState[] filters, int dataLength, int channelCount, int sampleRate) {
        dataLength = (dataLength > settings.retryCount) ? settings.retryCount : dataLength;   // Clamp to the configured maximum

        // Header and trailer bytes (not used further)
        byte header0 = rawData[0];
        byte header1 = rawData[1];
        byte header2 = rawData[2];
        byte header3 = rawData[3];
        // rawData must hold at least the limited dataLength bytes, or these reads throw
        // ArrayIndexOutOfBoundsException outside any handler.
        byte trailer0 = rawData[dataLength - 2];
        byte trailer1 = rawData[dataLength - 1];

        // Mode 0, 6, 2 or 3 selects 12-bit, 16-bit, 8-bit or packed 10-bit decoding; any other
        // value writes no samples but still runs the chosen path's post-processing.
        int sampleMode = settings.selectedIndex;

        // A 1008-byte block becomes a 1000-byte payload that is read from rawData[4] through
        // rawData[1003].
        dataLength = dataLength - 8;        // Payload without the 4 leading and 4 trailing bytes

        switch (channelCount) {
            // The one- to three-channel decoders take their ChannelState objects from filters,
            // which must hold at least channelCount entries.
            case 1:
                decodeSingle(engine, filters[0], dataLength, sampleMode, sampleRate);
                break;
            case 2:
                decodeDual(engine, filters[0], filters[1], dataLength, sampleMode, sampleRate);
                break;
            case 3:
                decodeTriple(engine, filters[0], filters[1], filters[2], dataLength, sampleMode, sampleRate);
                break;
            case 4:
                // The four-channel branch decodes inline into fixed rows 0 to 3 using
                // engine.channels, and all four of them are reset before decoding starts.
                engine.channels[0].resetAccumulators();
                engine.channels[1].resetAccumulators();
                engine.channels[2].resetAccumulators();
                engine.channels[3].resetAccumulators();

                try {
                    outIndex = 0;

                    // Prepared once before the loop, as in decodeTriple, because every frame below
                    // is passed to processSample.
                    engine.analyzer.loadSettings();

                    switch (sampleMode) {
                        case 0: // 12-bit samples

                            // Eight bytes per frame, so 1600 bytes at sampleRate 2 give 1600 / 2 /
                            // 8 = 100 frames.
                            frameCount = dataLength / 2 / (sampleRate * 4);
                            sampleIndex = 4;
                            while (sampleIndex < dataLength + 4) {
                                accum0 = 0;
                                accum1 = 0;
                                accum2 = 0;
                                accum3 = 0;
                                shortIndex = 0;
                                while (shortIndex < sampleRate) {
                                    rawSample0 = (short) (((rawData[sampleIndex + 1] & 0x0F) << 8) | (rawData[sampleIndex] & 0xFF));
                                    rawSample1 = (short) (((rawData[sampleIndex + 3] & 0x0F) << 8) | (rawData[sampleIndex + 2] & 0xFF));
                                    rawSample2 = (short) (((rawData[sampleIndex + 5] & 0x0F) << 8) | (rawData[sampleIndex + 4] & 0xFF));
                                    // The fourth channel's value is held in a local, because there
                                    // is no rawSample3 field.
                                    short sample12_3 = (short) (((rawData[sampleIndex + 7] & 0x0F) << 8) | (rawData[sampleIndex + 6] & 0xFF));
                                    accum0 += rawSample0 - 2048;
                                    accum1 += rawSample1 - 2048;
                                    accum2 += rawSample2 - 2048;
                                    accum3 += sample12_3 - 2048;
                                    shortIndex++;
                                    // Steps over one frame of four two-byte values.
                                    sampleIndex += 8;
                                }

                                accum0 = accum0 / sampleRate / 1;
                                accum1 = accum1 / sampleRate / 1;
                                accum2 = accum2 / sampleRate / 1;
                                accum3 = accum3 / sampleRate / 1;

                                // The output of engine.channels[i] always lands in row i, whatever
                                // channelIndex that channel holds.
                                engine.floatBuffers[0][outIndex] = engine.channels[0].computeSample(accum0);
                                engine.shortBuffers[0][outIndex] = (short) accum0;
                                engine.floatBuffers[1][outIndex] = engine.channels[1].computeSample(accum1);
                                engine.shortBuffers[1][outIndex] = (short) accum1;
                                engine.floatBuffers[2][outIndex] = engine.channels[2].computeSample(accum2);
                                engine.shortBuffers[2][outIndex] = (short) accum2;
                                engine.floatBuffers[3][outIndex] = engine.channels[3].computeSample(accum3);
                                engine.shortBuffers[3][outIndex] = (short) accum3;

                                engine.analyzer.processSample(engine.floatBuffers[TriggerController.instance.index][outIndex]);
                                outIndex++;
                            }
                            break;

                        case 6: // 16-bit samples

                            // Same eight-byte frame as the 12-bit mode, with each value 16
                            // unsigned bits.
                            frameCount = dataLength / 2 / (sampleRate * 4);
                            sampleIndex = 4;
                            while (sampleIndex < dataLength + 4) {
                                accum0 = 0;
                                accum1 = 0;
                                accum2 = 0;
                                accum3 = 0;
                                shortIndex = 0;
                                while (shortIndex < sampleRate) {
                                    rawSample0 = ((rawData[sampleIndex + 1] & 0xFF) << 8) | (rawData[sampleIndex] & 0xFF);
                                    rawSample1 = ((rawData[sampleIndex + 3] & 0xFF) << 8) | (rawData[sampleIndex + 2] & 0xFF);
                                    rawSample2 = ((rawData[sampleIndex + 5] & 0xFF) << 8) | (rawData[sampleIndex + 4] & 0xFF);
                                    // Held in a local int for the same reason as the 12-bit fourth
                                    // channel; 0..65535 needs more than a short.
                                    int sample16_3 = ((rawData[sampleIndex + 7] & 0xFF) << 8) | (rawData[sampleIndex + 6] & 0xFF);
                                    accum0 += rawSample0 - 32768;
                                    accum1 += rawSample1 - 32768;
                                    accum2 += rawSample2 - 32768;
                                    accum3 += sample16_3 - 32768;
                                    shortIndex++;
                                    sampleIndex += 8;
                                }

                                accum0 = accum0 / sampleRate;
                                accum1 = accum1 / sampleRate;
                                accum2 = accum2 / sampleRate;
                                accum3 = accum3 / sampleRate;

                                engine.floatBuffers[0][outIndex] = engine.channels[0].computeSample(accum0);
                                engine.shortBuffers[0][outIndex] = (short) accum0;
                                engine.floatBuffers[1][outIndex] = engine.channels[1].computeSample(accum1);
                                engine.shortBuffers[1][outIndex] = (short) accum1;
                                engine.floatBuffers[2][outIndex] = engine.channels[2].computeSample(accum2);
                                engine.shortBuffers[2][outIndex] = (short) accum2;
                                engine.floatBuffers[3][outIndex] = engine.channels[3].computeSample(accum3);
                                engine.shortBuffers[3][outIndex] = (short) accum3;

                                engine.analyzer.processSample(engine.floatBuffers[TriggerController.instance.index][outIndex]);
                                outIndex++;
                            }
                            break;

                        case 2: // 8-bit samples

                            // Four one-byte values per frame, so 400 bytes at sampleRate 1 give
                            // 100 frames, with one output per input frame and no averaging.
                            frameCount = dataLength / (sampleRate * 4);
                            sampleIndex = 4;
                            while (sampleIndex < dataLength + 4) {
                                accum0 = 0;
                                accum1 = 0;
                                accum2 = 0;
                                accum3 = 0;
                                shortIndex = 0;
                                while (shortIndex < sampleRate) {
                                    rawSample0 = (short) (rawData[sampleIndex + 0] & 0xFF);
                                    rawSample1 = (short) (rawData[sampleIndex + 1] & 0xFF);
                                    rawSample2 = (short) (rawData[sampleIndex + 2] & 0xFF);
                                    short sample8_3 = (short) (rawData[sampleIndex + 3] & 0xFF);
                                    accum0 += rawSample0 - 128;
                                    accum1 += rawSample1 - 128;
                                    accum2 += rawSample2 - 128;
                                    accum3 += sample8_3 - 128;
                                    shortIndex++;
                                    // Steps over one frame of four bytes, one per channel.
                                    sampleIndex += 4;
                                }

                                accum0 = accum0 / sampleRate;
                                accum1 = accum1 / sampleRate;
                                accum2 = accum2 / sampleRate;
                                accum3 = accum3 / sampleRate;

                                engine.floatBuffers[0][outIndex] = engine.channels[0].computeSample(accum0);
                                engine.shortBuffers[0][outIndex] = (short) accum0;
                                engine.floatBuffers[1][outIndex] = engine.channels[1].computeSample(accum1);
                                engine.shortBuffers[1][outIndex] = (short) accum1;
                                engine.floatBuffers[2][outIndex] = engine.channels[2].computeSample(accum2);
                                engine.shortBuffers[2][outIndex] = (short) accum2;
                                engine.floatBuffers[3][outIndex] = engine.channels[3].computeSample(accum3);
                                engine.shortBuffers[3][outIndex] = (short) accum3;

                                engine.analyzer.processSample(engine.floatBuffers[TriggerController.instance.index][outIndex]);
                                outIndex++;
                            }
                            break;

                        // Packed 10-bit samples, four in each block
                        case 3:

                            // Four samples come out of each 5-byte block, divided by sampleRate
                            // times 4.
                            frameCount = dataLength / RLE_PACKET_SIZE * 4 / (sampleRate * 4);

                            // Decompress to a buffer
                            sampleIndex = 4;
                            shortIndex = 0;
                            // With four channels, each 5-byte block unpacks to exactly one value
                            // per channel in order, so block n supplies raw frame n.
                            while (sampleIndex < dataLength + 4) {
                                samples[shortIndex++] = (short) (((rawData[sampleIndex + 4] & 0x03) << 8) | (rawData[sampleIndex] & 0xFF));
                                samples[shortIndex++] = (short) (((rawData[sampleIndex + 4] & 0x0C) << 6) | (rawData[sampleIndex + 1] & 0xFF));
                                samples[shortIndex++] = (short) (((rawData[sampleIndex + 4] & 0x30) << 4) | (rawData[sampleIndex + 2] & 0xFF));
                                samples[shortIndex++] = (short) (((rawData[sampleIndex + 4] & 0xC0) << 2) | (rawData[sampleIndex + 3] & 0xFF));
                                sampleIndex += RLE_PACKET_SIZE;
                            }

                            // Process samples from the buffer
                            readIndex = 0;
                            sampleIndex = 0;
                            // Each summed group takes four consecutive values, so at sampleRate 2
                            // one output averages the values of two blocks.
                            while (sampleIndex < shortIndex) {

                                // Sum samples
                                rawSample0 = 0;
                                accum0 = 0;
                                accum1 = 0;
                                accum2 = 0;
                                accum3 = 0;
                                accumCount = 0;
                                while (accumCount < sampleRate) {
                                    accum0 += samples[sampleIndex] - 512;
                                    accum1 += samples[sampleIndex + 1] - 512;
                                    accum2 += samples[sampleIndex + 2] - 512;
                                    accum3 += samples[sampleIndex + 3] - 512;
                                    accumCount++;
                                    sampleIndex += 4;
                                }

                                // Average
                                accum0 = accum0 / sampleRate / 1;
                                accum1 = accum1 / sampleRate / 1;
                                accum2 = accum2 / sampleRate / 1;
                                accum3 = accum3 / sampleRate / 1;

                                // In packed mode all four channels are written to buffers 0 to 3.
                                engine.floatBuffers[0][outIndex] = engine.channels[0].computeSample(accum0);
                                engine.shortBuffers[0][outIndex] = (short) accum0;
                                engine.floatBuffers[1][outIndex] = engine.channels[1].computeSample(accum1);
                                engine.shortBuffers[1][outIndex] = (short) accum1;
                                engine.floatBuffers[2][outIndex] = engine.channels[2].computeSample(accum2);
                                engine.shortBuffers[2][outIndex] = (short) accum2;
                                engine.floatBuffers[3][outIndex] = engine.channels[3].computeSample(accum3);
                                engine.shortBuffers[3][outIndex] = (short) accum3;

                                // Fed after all four rows are filled at this position, matching
                                // the order used in decodeTriple.
                                engine.analyzer.processSample(engine.floatBuffers[TriggerController.instance.index][outIndex]);
                                outIndex++;
                            }
                            break;
                    }

                    // All four channels receive the same frameCount for their statistics.
                    engine.setParam(frameCount, 2);
                    engine.channels[0].computeStats(frameCount);
                    engine.channels[1].computeStats(frameCount);
                    engine.channels[2].computeStats(frameCount);
                    engine.channels[3].computeStats(frameCount);
                    // Only this branch also requires analyzer.isReady before calling setSize.
                    if (engine.listener != null && engine.listener.isStopping() && (engine.analyzer.isReady()))
                        engine.listener.setSize(9);
                    // Band adjustment runs for each channel in index order from 0 to 3.
                    SoundEngine.autoAdjustBand(engine, engine.channels[0], 0);
                    SoundEngine.autoAdjustBand(engine, engine.channels[1], 0);
                    SoundEngine.autoAdjustBand(engine, engine.channels[2], 0);
                    SoundEngine.autoAdjustBand(engine, engine.channels[3], 0);

                } catch (NullPointerException nullPointerException) {
                }
                // Leaves the switch; a channelCount outside 1 to 4 matches no case and returns
                // without touching the buffers.
                break;
        }
    }
}
