/*
 * Turns a block of raw little-endian sample bytes into averaged per-channel points in a
 * SoundEngine's buffers. decodeBlock clamps the length and dispatches on the channel count: one,
 * two or three channels go to decodeSingle, decodePair or decodeTriple, and four are decoded
 * inline. Each path picks a byte layout from settings.resolutionCode: 0 is 12 bits in two bytes, 6
 * is 16 bits, 2 is 8 bits, and 3 packs four 10-bit samples into five bytes. Every path averages
 * baseScaler consecutive samples per channel after removing the mid-scale offset, then writes a
 * filtered float and a truncated short at outputIndex and feeds the analyzer once per point. After
 * the loop it sends frameCount to the engine only on change, computes filter stats, notifies the
 * listener and adjusts bands. Cursors and accumulators are instance fields shared by all four
 * methods, so calls on one instance must not overlap.
 */
package com.mideto;

public class AudioFrameDecoder {
   // Decoding settings: encoding mode and maximum block length
   public volatile DecoderSettings settings;

   // Raw data block to decode
   public volatile byte[] rawBytes;

   // Unpacked samples of the 10-bit packed encoding
   public short[] sampleBuffer;

   // Index into the output buffers
   public int outputIndex;

   // Index into rawBytes, and into sampleBuffer when reading unpacked samples
   public int byteOffset;

   // Read index into sampleBuffer
   public int packedIndex;

   // Counter of averaged samples when reading unpacked samples
   public int sampleCounter;

   // Counter of averaged samples, and write index into sampleBuffer while unpacking
   public int sampleIndex;

   // Number of output points produced from the block
   public volatile int frameCount;

   // Last value passed to the engine, so it is only updated on change
   public volatile int lastRate;

   // Channel indices of the filters being decoded
   public int channelA, channelB, channelC;

   // Last decoded raw samples and accumulators for each channel
   public int sampleA, sampleB, sampleC;
   /**
    * accumD is used only by the four-channel path. Each accumulator first sums centred samples,
    * then is overwritten in place by their mean before being written out.
    */
   public double accumA, accumB, accumC, accumD;

   /**
    * Decode a block of raw wave data
    *
    * Using the settings provided in the DecoderSettings object, decode the
    * data block from rawBytes[] into the correct vectors.
    *
    */
   public final void decodeBlock(SoundEngine engine, ChannelState[] filters, int totalLength, int activeChannels, int baseScaler) {
      int dataLength = totalLength > settings.sizeValue ? settings.sizeValue : totalLength; // Clamp total length to the configured maximum
      // Keeps reads inside the array: a cap of 100 with a 60-byte rawBytes gives dataLength 60.
      if (dataLength > this.rawBytes.length) dataLength = this.rawBytes.length;
      // Checked after clamping; a block without a full header writes nothing and leaves the
      // previous block's output and frameCount in place.
      if (this.rawBytes.length < 4) return;
      int bitsPerChannel = this.rawBytes[2];
      int divisorNibble = this.rawBytes[3];

      // Removes the 4 header bytes and the 4 trailing bytes; the sub-decoders loop while
      // byteOffset < usableLength + 4, which is dataLength - 4. For example, dataLength 1032 gives
      // usableLength 1024.
      int usableLength = dataLength - 8;

      // Any other channel count, including 0, decodes nothing and changes no state.
      switch (activeChannels) {
         case 1:
            // filters must hold at least activeChannels entries; indexing it here happens outside
            // any try, so a short array throws to the caller.
            decodeSingle(engine, filters[0], usableLength, settings.resolutionCode, baseScaler);
            break;

         case 2:
            decodePair(engine, filters[0], filters[1], usableLength, settings.resolutionCode, baseScaler);
            break;

         case 3:
            decodeTriple(engine, filters[0], filters[1], filters[2], usableLength, settings.resolutionCode, baseScaler);
            break;

         case 4:
            int mode = settings.resolutionCode;

            // These calls run before the try, so all four filters must be non-null and present.
            filters[0].resetAccumulators();
            filters[1].resetAccumulators();
            filters[2].resetAccumulators();
            filters[3].resetAccumulators();

            // An out-of-range index or null reference anywhere inside ends the block silently,
            // keeping the points written so far but skipping setParam, stats and band adjustment.
            try {
               outputIndex = 0;

               // Called once per block, before the first processSample.
               engine.analyzer.loadSettings();

               switch (mode) {
                  // 12 bit 4-channel encoding
                  case 0:
                     // Two bytes per sample and four samples per frame: usableLength 1024 with
                     // baseScaler 2 gives 1024 / 2 / 8 = 64 points. baseScaler must be positive,
                     // because 0 makes this division throw ArithmeticException, which the catch
                     // does not handle.
                     frameCount = usableLength / 2 / (baseScaler * 4);
                     byteOffset = 4;

                     // Tested only before each point, so one point still reads all baseScaler
                     // frames even when they reach beyond dataLength - 4.
                     while (byteOffset < dataLength - 4) {
                        accumA = accumB = accumC = accumD = 0;
                        sampleIndex = 0;

                        while (sampleIndex < baseScaler) {
                           // Low byte first, and only the low nibble of the high byte is kept,
                           // giving 0 to 4095; bytes 0x34 then 0x12 give 0x234 = 564.
                           sampleA = (short) (((this.rawBytes[byteOffset + 1] & 0x0F) << 8) | (this.rawBytes[byteOffset] & 0xFF));
                           sampleB = (short) (((this.rawBytes[byteOffset + 3] & 0x0F) << 8) | (this.rawBytes[byteOffset + 2] & 0xFF));
                           sampleC = (short) (((this.rawBytes[byteOffset + 5] & 0x0F) << 8) | (this.rawBytes[byteOffset + 4] & 0xFF));
                           short sampleD = (short) (((this.rawBytes[byteOffset + 7] & 0x0F) << 8) | (this.rawBytes[byteOffset + 6] & 0xFF));

                           // Subtracting 2048 centres the 12-bit range on zero, so 564 contributes
                           // -1484.
                           accumA += sampleA - 2048;
                           accumB += sampleB - 2048;
                           accumC += sampleC - 2048;
                           accumD += sampleD - 2048;

                           sampleIndex++;
                           // Each frame holds four 2-byte samples in channel order 0, 1, 2, 3.
                           byteOffset += 8;
                        }

                        // Sum over baseScaler gives the mean; the / 1.0 leaves it unchanged.
                        // Centred samples -1484 and -1481 with baseScaler 2 give -1482.5.
                        accumA = (accumA / baseScaler) / 1.0;
                        accumB = (accumB / baseScaler) / 1.0;
                        accumC = (accumC / baseScaler) / 1.0;
                        accumD = (accumD / baseScaler) / 1.0;

                        // The float row gets the filter's output for the mean, while the short row
                        // gets the unfiltered mean truncated toward zero, so -1482.5 becomes
                        // -1482.
                        engine.floatBuffers[0][outputIndex] =
                                filters[0].computeSample(accumA);
                        engine.shortBuffers[0][outputIndex] = (short) accumA;
                        engine.floatBuffers[1][outputIndex] =
                                filters[1].computeSample(accumB);
                        engine.shortBuffers[1][outputIndex] = (short) accumB;
                        engine.floatBuffers[2][outputIndex] = filters[2].computeSample(accumC);
                        engine.shortBuffers[2][outputIndex] = (short) accumC;
                        engine.floatBuffers[3][outputIndex] = filters[3].computeSample(accumD);
                        engine.shortBuffers[3][outputIndex] = (short) accumD;

                        // The analyzer is fed only from the channel chosen by
                        // TriggerController.instance.index, and it reads the float buffer after
                        // all channels for this point have been written.
                        engine.analyzer.processSample(engine.floatBuffers[TriggerController.instance.index][outputIndex]);
                        outputIndex++;
                     }

                     break;

                  // 16 bit 4-channel encoding
                  case 6:
                     // Same point count as mode 0, since both use two bytes per sample.
                     frameCount = usableLength / 2 / (baseScaler * 4);
                     byteOffset = 4;

                     while (byteOffset < dataLength - 4) {
                        accumA = accumB = accumC = accumD = 0;
                        sampleIndex = 0;

                        while (sampleIndex < baseScaler) {
                           // All 16 bits, low byte first, kept in an int so values up to 65535
                           // stay positive before centring.
                           sampleA = (this.rawBytes[byteOffset + 1] & 0xFF) << 8 | this.rawBytes[byteOffset] & 0xFF;
                           sampleB = (this.rawBytes[byteOffset + 3] & 0xFF) << 8 | this.rawBytes[byteOffset + 2] & 0xFF;
                           sampleC = (this.rawBytes[byteOffset + 5] & 0xFF) << 8 | this.rawBytes[byteOffset + 4] & 0xFF;
                           int sampleD = (this.rawBytes[byteOffset + 7] & 0xFF) << 8 | this.rawBytes[byteOffset + 6] & 0xFF;

                           // Subtracting 32768 maps 0..65535 onto -32768..32767; 0x8000 becomes 0.
                           accumA += sampleA - 32768;
                           accumB += sampleB - 32768;
                           accumC += sampleC - 32768;
                           accumD += sampleD - 32768;

                           sampleIndex++;
                           byteOffset += 8;
                        }

                        accumA = (accumA / baseScaler);
                        accumB = (accumB / baseScaler);
                        accumC = (accumC / baseScaler);
                        accumD = (accumD / baseScaler);

                        engine.floatBuffers[0][outputIndex] = filters[0].computeSample(accumA);
                        // The mean of centred 16-bit samples stays within -32768..32767, so the
                        // short cast only drops the fraction.
                        engine.shortBuffers[0][outputIndex] = (short) accumA;
                        engine.floatBuffers[1][outputIndex] = filters[1].computeSample(accumB);
                        engine.shortBuffers[1][outputIndex] = (short) accumB;
                        engine.floatBuffers[2][outputIndex] = filters[2].computeSample(accumC);
                        engine.shortBuffers[2][outputIndex] = (short) accumC;
                        engine.floatBuffers[3][outputIndex] = filters[3].computeSample(accumD);
                        engine.shortBuffers[3][outputIndex] = (short) accumD;

                        engine.analyzer.processSample(engine.floatBuffers[TriggerController.instance.index][outputIndex]);
                        outputIndex++;
                     }

                     break;

                  // 8 bit 4-channel encoding
                  case 2:
                     // One byte per sample and four per frame: usableLength 1024 with baseScaler 4
                     // gives 1024 / 16 = 64 points.
                     frameCount = usableLength / (baseScaler * 4);
                     byteOffset = 4;

                     while (byteOffset < dataLength - 4) {
                        accumA = accumB = accumC = accumD = 0;
                        sampleIndex = 0;

                        while (sampleIndex < baseScaler) {
                           // Unsigned byte value 0..255, centred below by its midpoint 128.
                           sampleA = (short) (this.rawBytes[byteOffset] & 0xFF);
                           sampleB = (short) (this.rawBytes[byteOffset + 1] & 0xFF);
                           sampleC = (short) (this.rawBytes[byteOffset + 2] & 0xFF);
                           short sampleD = (short) (this.rawBytes[byteOffset + 3] & 0xFF);

                           accumA += sampleA - 128;
                           accumB += sampleB - 128;
                           accumC += sampleC - 128;
                           accumD += sampleD - 128;

                           sampleIndex++;
                           byteOffset += 4;
                        }

                        accumA = (accumA / baseScaler);
                        accumB = (accumB / baseScaler);
                        accumC = (accumC / baseScaler);
                        accumD = (accumD / baseScaler);

                        engine.floatBuffers[0][outputIndex] = filters[0].computeSample(accumA);
                        engine.shortBuffers[0][outputIndex] = (short) accumA;
                        engine.floatBuffers[1][outputIndex] = filters[1].computeSample(accumB);
                        engine.shortBuffers[1][outputIndex] = (short) accumB;
                        engine.floatBuffers[2][outputIndex] = filters[2].computeSample(accumC);
                        engine.shortBuffers[2][outputIndex] = (short) accumC;
                        engine.floatBuffers[3][outputIndex] = filters[3].computeSample(accumD);
                        engine.shortBuffers[3][outputIndex] = (short) accumD;

                        engine.analyzer.processSample(engine.floatBuffers[TriggerController.instance.index][outputIndex]);
                        outputIndex++;
                     }

                     break;

                  // 10 bit 4-channel packed encoding
                  case 3:
                     // Five bytes carry four 10-bit samples, so 1020 usable bytes unpack to 816
                     // samples; with baseScaler 2 that is 816 / 8 = 102 points.
                     frameCount = usableLength / 5 * 4 / (baseScaler * 4);
                     byteOffset = 4;
                     // Here sampleIndex is the write position in sampleBuffer, and it ends as the
                     // number of unpacked samples that bounds the averaging loop.
                     sampleIndex = 0;

                     while (byteOffset < dataLength - 4) {
                        // Bytes 0 to 3 hold the low 8 bits of four samples and byte 4 holds their
                        // top bits, two per sample starting from the least significant pair; byte
                        // 4 = 0x06 gives sample 0 a high part of 0x200 and sample 1 a high part of
                        // 0x100.
                        sampleBuffer[sampleIndex++] = (short) (((this.rawBytes[byteOffset + 4] & 0x03) << 8) | (this.rawBytes[byteOffset] & 0xFF));
                        sampleBuffer[sampleIndex++] = (short) (((this.rawBytes[byteOffset + 4] & 0x0C) << 6) | (this.rawBytes[byteOffset + 1] & 0xFF));
                        sampleBuffer[sampleIndex++] = (short) (((this.rawBytes[byteOffset + 4] & 0x30) << 4) | (this.rawBytes[byteOffset + 2] & 0xFF));
                        sampleBuffer[sampleIndex++] = (short) (((this.rawBytes[byteOffset + 4] & 0xC0) << 2) | (this.rawBytes[byteOffset + 3] & 0xFF));
                        // Only the start of each group is tested, so a final partial group still
                        // reads all five bytes.
                        byteOffset += 5;
                     }

                     packedIndex = 0;
                     // From here byteOffset indexes sampleBuffer, not rawBytes.
                     byteOffset = 0;

                     // Unpacking runs first over the whole block, then this loop averages groups
                     // of baseScaler four-sample frames from the flat buffer.
                     while (byteOffset < sampleIndex) {
                        sampleA = 0;
                        accumA = accumB = accumC = accumD = 0;
                        sampleCounter = 0;

                        while (sampleCounter < baseScaler) {
                           // Channel k sits at offset k of each four-sample frame.
                           accumA += this.sampleBuffer[byteOffset] - 512;
                           accumB += this.sampleBuffer[byteOffset + 1] - 512;
                           accumC += this.sampleBuffer[byteOffset + 2] - 512;
                           accumD += this.sampleBuffer[byteOffset + 3] - 512;
                           sampleCounter++;
                           byteOffset += 4;
                        }

                        accumA = (accumA / baseScaler) / 1.0;
                        accumB = (accumB / baseScaler) / 1.0;
                        accumC = (accumC / baseScaler) / 1.0;
                        accumD = (accumD / baseScaler) / 1.0;

                        engine.floatBuffers[0][outputIndex] = filters[0].computeSample(accumA);
                        engine.shortBuffers[0][outputIndex] = (short) accumA;
                        engine.floatBuffers[1][outputIndex] = filters[1].computeSample(accumB);
                        engine.shortBuffers[1][outputIndex] = (short) accumB;
                        engine.floatBuffers[2][outputIndex] = filters[2].computeSample(accumC);
                        engine.shortBuffers[2][outputIndex] = (short) accumC;
                        engine.floatBuffers[3][outputIndex] = filters[3].computeSample(accumD);
                        engine.shortBuffers[3][outputIndex] = (short) accumD;
                        engine.analyzer.processSample(engine.floatBuffers[TriggerController.instance.index][outputIndex]);
                        outputIndex++;
                     }

                     break;
               }

               // The engine hears the point count only when it differs from the last one sent,
               // with 2 as the second argument. For a mode outside 0, 2, 3 and 6, no case runs and
               // frameCount keeps the previous block's value.
               if (frameCount != this.lastRate) {
                  engine.setParam(frameCount, 2);
                  this.lastRate = frameCount;
               }

               // Each filter gets the computed frameCount, not outputIndex.
               filters[0].computeStats(frameCount);
               filters[1].computeStats(frameCount);
               filters[2].computeStats(frameCount);
               filters[3].computeStats(frameCount);

               // A null listener only skips this notification.
               if (engine.listener != null) {
                  // isReady is queried after every point of the block has gone through
                  // processSample.
                  if (engine.listener.isStopping() && engine.analyzer.isReady()) {
                     engine.listener.setSize(9);
                  }
               }

               // Band adjustment runs only after the stats for this block have been computed.
               SoundEngine.autoAdjustBand(engine, filters[0], 0);
               SoundEngine.autoAdjustBand(engine, filters[1], 0);
               SoundEngine.autoAdjustBand(engine, filters[2], 0);
               SoundEngine.autoAdjustBand(engine, filters[3], 0);
            } catch (NullPointerException | ArrayIndexOutOfBoundsException ignored) {
            } // Intentionally left blank
      }
   }

   /**
    * Decodes one channel into row filter.channelIndex of the engine buffers; usableLength + 4 as
    * the loop bound equals the clamped dataLength - 4 from decodeBlock.
    */
   public final void decodeSingle(SoundEngine engine, ChannelState filter, int usableLength, int mode, int baseScaler) {
      // Returns before any state changes, so frameCount and the buffers keep the previous block's
      // values.
      if (filter == null) return;

      channelA = filter.channelIndex;
      filter.resetAccumulators();

      try {
         outputIndex = 0;

         engine.analyzer.loadSettings();

         switch (mode) {
            // 12-bit single-channel encoding
            case 0:
               // Two bytes per sample: usableLength 1024 with baseScaler 4 gives 128 points.
               frameCount = usableLength / 2 / baseScaler;
               byteOffset = 4;

               while (byteOffset < usableLength + 4) {
                  accumA = 0.0;
                  sampleIndex = 0;

                  while (sampleIndex < baseScaler) {
                     // sampleB serves as scratch for the single channel, unpacked the same 12-bit
                     // way as the four-channel path.
                     sampleB = (short) (((this.rawBytes[byteOffset + 1] & 0x0F) << 8) | (this.rawBytes[byteOffset] & 0xFF));
                     accumA += sampleB - 2048;
                     sampleIndex++;
                     byteOffset += 2;
                  }

                  accumA = accumA / baseScaler;
                  // The analyzer reads the row chosen by the trigger index; it holds this block's
                  // data only when that index equals channelA.
                  engine.floatBuffers[channelA][outputIndex] = filter.computeSample(accumA);
                  engine.shortBuffers[channelA][outputIndex] = (short) accumA;
                  engine.analyzer.processSample(engine.floatBuffers[TriggerController.instance.index][outputIndex]);
                  outputIndex++;
               }

               break;

            // 16-bit single-channel encoding
            case 6:
               frameCount = usableLength / 2 / baseScaler;
               byteOffset = 4;

               while (byteOffset < usableLength + 4) {
                  accumA = 0.0;
                  sampleIndex = 0;

                  while (sampleIndex < baseScaler) {
                     // Full 16-bit value, low byte first, centred below by 32768.
                     sampleA = (this.rawBytes[byteOffset + 1] & 0xFF) << 8 | this.rawBytes[byteOffset] & 0xFF;
                     accumA += sampleA - 32768;
                     sampleIndex++;
                     byteOffset += 2;
                  }

                  accumA = accumA / baseScaler;
                  engine.floatBuffers[channelA][outputIndex] = filter.computeSample(accumA);
                  engine.shortBuffers[channelA][outputIndex] = (short) accumA;
                  engine.analyzer.processSample(engine.floatBuffers[TriggerController.instance.index][outputIndex]);
                  outputIndex++;
               }

               break;

            // 8-bit single-channel encoding
            case 2:
               // One byte per sample: 1024 bytes with baseScaler 8 give 128 points.
               frameCount = usableLength / baseScaler;
               byteOffset = 4;

               while (byteOffset < usableLength + 4) {
                  accumA = 0.0;
                  sampleIndex = 0;

                  while (sampleIndex < baseScaler) {
                     sampleB = (short) (this.rawBytes[byteOffset] & 0xFF);
                     accumA += sampleB - 128;
                     sampleIndex++;
                     byteOffset++;
                  }

                  accumA = accumA / baseScaler;
                  engine.floatBuffers[channelA][outputIndex] = filter.computeSample(accumA);
                  engine.shortBuffers[channelA][outputIndex] = (short) accumA;
                  engine.analyzer.processSample(engine.floatBuffers[TriggerController.instance.index][outputIndex]);
                  outputIndex++;
               }

               break;

            // 10-bit single-channel packed encoding
            case 3:
               // Evaluated left to right: 1023 / 5 = 204, times 4 = 816 samples, so a trailing
               // partial group does not count toward frameCount.
               frameCount = usableLength / 5 * 4 / baseScaler;
               byteOffset = 4;
               sampleIndex = 0;

               // Every started five-byte group adds four samples to sampleBuffer.
               while (byteOffset < usableLength + 4) {
                  sampleBuffer[sampleIndex++] = (short) (((this.rawBytes[byteOffset + 4] & 0x03) << 8) | (this.rawBytes[byteOffset] & 0xFF));
                  sampleBuffer[sampleIndex++] = (short) (((this.rawBytes[byteOffset + 4] & 0x0C) << 6) | (this.rawBytes[byteOffset + 1] & 0xFF));
                  sampleBuffer[sampleIndex++] = (short) (((this.rawBytes[byteOffset + 4] & 0x30) << 4) | (this.rawBytes[byteOffset + 2] & 0xFF));
                  sampleBuffer[sampleIndex++] = (short) (((this.rawBytes[byteOffset + 4] & 0xC0) << 2) | (this.rawBytes[byteOffset + 3] & 0xFF));
                  byteOffset += 5;
               }

               // byteOffset now indexes sampleBuffer, starting at its first sample.
               byteOffset = 0;

               // With one channel, each point consumes baseScaler consecutive unpacked samples.
               while (byteOffset < sampleIndex) {
                  accumA = 0.0;
                  sampleCounter = 0;

                  while (sampleCounter < baseScaler) {
                     // Unpacked samples run 0..1023, so subtracting 512 centres them on zero.
                     accumA += this.sampleBuffer[byteOffset++] - 512;
                     sampleCounter++;
                  }

                  accumA = (accumA / baseScaler) / 1.0;
                  engine.floatBuffers[channelA][outputIndex] = filter.computeSample(accumA);
                  engine.shortBuffers[channelA][outputIndex] = (short) accumA;
                  engine.analyzer.processSample(engine.floatBuffers[TriggerController.instance.index][outputIndex]);
                  outputIndex++;
               }

               break;
         }

         // Same change-only update as in decodeBlock, so an unchanged point count makes no engine
         // call.
         if (frameCount != this.lastRate) {
            engine.setParam(frameCount, 2);
            this.lastRate = frameCount;
         }

         // Runs only when decoding finished without an exception.
         filter.computeStats(frameCount);

         if (engine.listener != null) {
            if (engine.listener.isStopping() && engine.analyzer.isReady()) {
               engine.listener.setSize(9);
            }
         }

         // The last step, reached only after stats and the listener check succeeded.
         SoundEngine.autoAdjustBand(engine, filter, 0);
      } catch (NullPointerException | ArrayIndexOutOfBoundsException ignored) {
      } // Intentionally kept empty
   }

   /**
    * Frames alternate a filterA sample and a filterB sample; each goes to the row given by that
    * filter's channelIndex.
    */
   public final void decodePair(SoundEngine engine, ChannelState filterA, ChannelState filterB, int usableLength, int mode, int baseScaler) {
      // Returns before touching any state when either filter is missing.
      if (filterA == null || filterB == null) return;

      channelA = filterA.channelIndex;
      channelB = filterB.channelIndex;

      filterA.resetAccumulators();
      filterB.resetAccumulators();

      try {
         outputIndex = 0;

         engine.analyzer.loadSettings();

         switch (mode) {
            // 12-bit dual-channel encoding
            case 0:
               // Four bytes per frame: 1024 bytes with baseScaler 2 give 1024 / 2 / 4 = 128
               // points.
               frameCount = usableLength / 2 / (baseScaler * 2);
               byteOffset = 4;

               while (byteOffset < usableLength + 4) {
                  accumA = 0.0;
                  accumB = 0.0;
                  sampleIndex = 0;

                  while (sampleIndex < baseScaler) {
                     // Both samples use the 12-bit little-endian layout, the first two bytes for
                     // filterA and the next two for filterB.
                     sampleA = (short) (((this.rawBytes[byteOffset + 1] & 0x0F) << 8) | (this.rawBytes[byteOffset] & 0xFF));
                     sampleB = (short) (((this.rawBytes[byteOffset + 3] & 0x0F) << 8) | (this.rawBytes[byteOffset + 2] & 0xFF));
                     accumA += sampleA - 2048;
                     accumB += sampleB - 2048;
                     sampleIndex++;
                     // Moves past one two-channel frame.
                     byteOffset += 4;
                  }

                  accumA = (accumA / baseScaler) / 1.0;
                  accumB = (accumB / baseScaler) / 1.0;

                  engine.floatBuffers[channelA][outputIndex] =
                          filterA.computeSample(accumA);
                  engine.shortBuffers[channelA][outputIndex] = (short) accumA;
                  engine.floatBuffers[channelB][outputIndex] =
                          filterB.computeSample(accumB);
                  engine.shortBuffers[channelB][outputIndex] = (short) accumB;
                  engine.analyzer.processSample(engine.floatBuffers[TriggerController.instance.index][outputIndex]);
                  outputIndex++;
               }

               break;

            // 16-bit dual-channel encoding
            case 6:
               frameCount = usableLength / 2 / (baseScaler * 2);
               byteOffset = 4;

               while (byteOffset < usableLength + 4) {
                  accumA = 0.0;
                  accumB = 0.0;
                  sampleIndex = 0;

                  while (sampleIndex < baseScaler) {
                     // Full 16-bit little-endian values, held in ints so they stay positive before
                     // centring.
                     sampleA = (this.rawBytes[byteOffset + 1] & 0xFF) << 8 | this.rawBytes[byteOffset] & 0xFF;
                     sampleB = (this.rawBytes[byteOffset + 3] & 0xFF) << 8 | this.rawBytes[byteOffset + 2] & 0xFF;
                     accumA += sampleA - 32768;
                     accumB += sampleB - 32768;
                     sampleIndex++;
                     byteOffset += 4;
                  }

                  accumA = accumA / baseScaler;
                  accumB = accumB / baseScaler;

                  engine.floatBuffers[channelA][outputIndex] = filterA.computeSample(accumA);
                  engine.shortBuffers[channelA][outputIndex] = (short) accumA;
                  engine.floatBuffers[channelB][outputIndex] = filterB.computeSample(accumB);
                  engine.shortBuffers[channelB][outputIndex] = (short) accumB;
                  engine.analyzer.processSample(engine.floatBuffers[TriggerController.instance.index][outputIndex]);
                  outputIndex++;
               }

               break;

            // 8-bit dual-channel encoding
            case 2:
               // Two bytes per frame: 1024 / (2 * 2) = 256 points with baseScaler 2.
               frameCount = usableLength / (baseScaler * 2);
               byteOffset = 4;

               while (byteOffset < usableLength + 4) {
                  accumA = 0.0;
                  accumB = 0.0;
                  sampleIndex = 0;

                  while (sampleIndex < baseScaler) {
                     sampleA = (short) (this.rawBytes[byteOffset] & 0xFF);
                     sampleB = (short) (this.rawBytes[byteOffset + 1] & 0xFF);
                     accumA += sampleA - 128;
                     accumB += sampleB - 128;
                     sampleIndex++;
                     // Moves past one byte for each of the two channels.
                     byteOffset += 2;
                  }

                  accumA = (accumA / baseScaler) / 1.0;
                  accumB = (accumB / baseScaler) / 1.0;
                  engine.floatBuffers[channelA][outputIndex] = filterA.computeSample(accumA);
                  engine.shortBuffers[channelA][outputIndex] = (short) accumA;
                  engine.floatBuffers[channelB][outputIndex] = filterB.computeSample(accumB);
                  engine.shortBuffers[channelB][outputIndex] = (short) accumB;
                  engine.analyzer.processSample(engine.floatBuffers[TriggerController.instance.index][outputIndex]);
                  outputIndex++;
               }

               break;

            // 10-bit dual-channel packed encoding
            case 3:
               // 1020 bytes unpack to 816 samples, which is 408 frames; baseScaler 4 gives 816 / 8
               // = 102 points.
               frameCount = usableLength / 5 * 4 / (baseScaler * 2);
               byteOffset = 4;
               sampleIndex = 0;

               while (byteOffset < usableLength + 4) {
                  sampleBuffer[sampleIndex++] = (short) (((this.rawBytes[byteOffset + 4] & 0x03) << 8) | (this.rawBytes[byteOffset] & 0xFF));
                  sampleBuffer[sampleIndex++] = (short) (((this.rawBytes[byteOffset + 4] & 0x0C) << 6) | (this.rawBytes[byteOffset + 1] & 0xFF));
                  sampleBuffer[sampleIndex++] = (short) (((this.rawBytes[byteOffset + 4] & 0x30) << 4) | (this.rawBytes[byteOffset + 2] & 0xFF));
                  sampleBuffer[sampleIndex++] = (short) (((this.rawBytes[byteOffset + 4] & 0xC0) << 2) | (this.rawBytes[byteOffset + 3] & 0xFF));
                  byteOffset += 5;
               }

               packedIndex = 4;
               byteOffset = 0;

               // Reads the flat sampleBuffer in two-sample frames, even offsets for filterA and
               // odd offsets for filterB.
               while (byteOffset < sampleIndex) {
                  sampleA = 0;
                  accumA = 0.0;
                  accumB = 0.0;
                  sampleCounter = 0;

                  while (sampleCounter < baseScaler) {
                     accumA += this.sampleBuffer[byteOffset] - 512;
                     accumB += sampleBuffer[byteOffset + 1] - 512;
                     sampleCounter++;
                     byteOffset += 2;
                  }

                  accumA = (accumA / baseScaler) / 1.0;
                  accumB = (accumB / baseScaler) / 1.0;

                  engine.floatBuffers[channelA][outputIndex] = filterA.computeSample(accumA);
                  engine.shortBuffers[channelA][outputIndex] = (short) accumA;
                  engine.floatBuffers[channelB][outputIndex] = filterB.computeSample(accumB);
                  engine.shortBuffers[channelB][outputIndex] = (short) accumB;
                  engine.analyzer.processSample(engine.floatBuffers[TriggerController.instance.index][outputIndex]);
                  outputIndex++;
               }
         }

         // A mode outside 0, 2, 3 and 6 writes nothing and keeps the earlier frameCount.
         if (frameCount != this.lastRate) {
            engine.setParam(frameCount, 2);
            this.lastRate = frameCount;
         }

         // Both filters get the same computed point count.
         filterA.computeStats(frameCount);
         filterB.computeStats(frameCount);

         if (engine.listener != null) {
            if (engine.listener.isStopping() && engine.analyzer.isReady()) {
               engine.listener.setSize(9);
            }
         }

         // Adjusts filterA before filterB, after both have fresh stats.
         SoundEngine.autoAdjustBand(engine, filterA, 0);
         SoundEngine.autoAdjustBand(engine, filterB, 0);
      } catch (NullPointerException | ArrayIndexOutOfBoundsException ignored) {
      } // Intentionally kept empty
   }

   /**
    * Frames hold three samples in filterA, filterB, filterC order; each goes to the row given by
    * that filter's channelIndex.
    */
   public final void decodeTriple(SoundEngine engine, ChannelState filterA, ChannelState filterB, ChannelState filterC, int usableLength, int mode, int baseScaler) {
      // Returns before touching any state when any of the three filters is missing.
      if (filterA == null || filterB == null || filterC == null) return;

      channelA = filterA.channelIndex;
      channelB = filterB.channelIndex;
      channelC = filterC.channelIndex;

      filterA.resetAccumulators();
      filterB.resetAccumulators();
      filterC.resetAccumulators();

      try {
         outputIndex = 0;

         engine.analyzer.loadSettings();

         switch (mode) {
            // 12-bit triple-channel encoding
            case 0:
               // Six bytes per frame of three 2-byte samples: 1020 / 6 / 2 = 85 points with
               // baseScaler 2.
               frameCount = usableLength / 6 / baseScaler;
               byteOffset = 4;

               while (byteOffset < usableLength + 4) {
                  accumA = 0.0;
                  accumB = 0.0;
                  accumC = 0.0;
                  sampleIndex = 0;

                  while (sampleIndex < baseScaler) {
                     // Each of the three samples keeps only the low nibble of its high byte,
                     // giving 0 to 4095 before centring.
                     sampleA = (short) (((this.rawBytes[byteOffset + 1] & 0x0F) << 8) | (this.rawBytes[byteOffset] & 0xFF));
                     sampleB = (short) (((this.rawBytes[byteOffset + 3] & 0x0F) << 8) | (this.rawBytes[byteOffset + 2] & 0xFF));
                     sampleC = (short) (((this.rawBytes[byteOffset + 5] & 0x0F) << 8) | (this.rawBytes[byteOffset + 4] & 0xFF));

                     accumA += sampleA - 2048;
                     accumB += sampleB - 2048;
                     accumC += sampleC - 2048;
                     sampleIndex++;
                     // Moves past one three-channel frame.
                     byteOffset += 6;
                  }

                  accumA = accumA / baseScaler;
                  accumB = accumB / baseScaler;
                  accumC = accumC / baseScaler;

                  engine.floatBuffers[channelA][outputIndex] = filterA.computeSample(accumA);
                  engine.shortBuffers[channelA][outputIndex] = (short) accumA;
                  engine.floatBuffers[channelB][outputIndex] = filterB.computeSample(accumB);
                  engine.shortBuffers[channelB][outputIndex] = (short) accumB;
                  engine.floatBuffers[channelC][outputIndex] = filterC.computeSample(accumC);
                  engine.shortBuffers[channelC][outputIndex] = (short) accumC;
                  engine.analyzer.processSample(engine.floatBuffers[TriggerController.instance.index][outputIndex]);
                  outputIndex++;
               }

               break;

            // 16-bit triple-channel encoding
            case 6:
               // Same point count as the 12-bit layout, since both use two bytes per sample.
               frameCount = usableLength / 6 / baseScaler;
               byteOffset = 4;

               while (byteOffset < usableLength + 4) {
                  accumA = 0.0;
                  accumB = 0.0;
                  accumC = 0.0;
                  sampleIndex = 0;

                  while (sampleIndex < baseScaler) {
                     // Full 16-bit little-endian values, held in ints so they stay positive before
                     // centring.
                     sampleA = (this.rawBytes[byteOffset + 1] & 0xFF) << 8 | this.rawBytes[byteOffset] & 0xFF;
                     sampleB = (this.rawBytes[byteOffset + 3] & 0xFF) << 8 | this.rawBytes[byteOffset + 2] & 0xFF;
                     sampleC = (this.rawBytes[byteOffset + 5] & 0xFF) << 8 | this.rawBytes[byteOffset + 4] & 0xFF;
                     accumA += sampleA - 32768;
                     accumB += sampleB - 32768;
                     accumC += sampleC - 32768;
                     sampleIndex++;
                     byteOffset += 6;
                  }

                  accumA = accumA / baseScaler;
                  accumB = accumB / baseScaler;
                  accumC = accumC / baseScaler;

                  engine.floatBuffers[channelA][outputIndex] = filterA.computeSample(accumA);
                  engine.shortBuffers[channelA][outputIndex] = (short) accumA;
                  engine.floatBuffers[channelB][outputIndex] = filterB.computeSample(accumB);
                  engine.shortBuffers[channelB][outputIndex] = (short) accumB;
                  engine.floatBuffers[channelC][outputIndex] = filterC.computeSample(accumC);
                  engine.shortBuffers[channelC][outputIndex] = (short) accumC;
                  engine.analyzer.processSample(engine.floatBuffers[TriggerController.instance.index][outputIndex]);
                  outputIndex++;
               }

               break;

            // 8-bit triple-channel encoding
            case 2:
               // Three bytes per frame: 1020 / 3 / 5 = 68 points with baseScaler 5.
               frameCount = usableLength / 3 / baseScaler;
               byteOffset = 4;

               while (byteOffset < usableLength + 4) {
                  accumA = 0.0;
                  accumB = 0.0;
                  accumC = 0.0;
                  sampleIndex = 0;

                  while (sampleIndex < baseScaler) {
                     sampleA = (short) (this.rawBytes[byteOffset] & 0xFF);
                     sampleB = (short) (this.rawBytes[byteOffset + 1] & 0xFF);
                     sampleC = (short) (this.rawBytes[byteOffset + 2] & 0xFF);
                     accumA += sampleA - 128;
                     accumB += sampleB - 128;
                     accumC += sampleC - 128;
                     sampleIndex++;
                     // Moves past one byte for each of the three channels.
                     byteOffset += 3;
                  }

                  accumA = accumA / baseScaler;
                  accumB = accumB / baseScaler;
                  accumC = accumC / baseScaler;

                  engine.floatBuffers[channelA][outputIndex] =
                          filterA.computeSample(accumA);
                  engine.shortBuffers[channelA][outputIndex] = (short) accumA;
                  engine.floatBuffers[channelB][outputIndex] =
                          filterB.computeSample(accumB);
                  engine.shortBuffers[channelB][outputIndex] = (short) accumB;
                  engine.floatBuffers[channelC][outputIndex] =
                          filterC.computeSample(accumC);
                  engine.shortBuffers[channelC][outputIndex] = (short) accumC;
                  engine.analyzer.processSample(engine.floatBuffers[TriggerController.instance.index][outputIndex]);
                  outputIndex++;
               }

               break;

            // 10-bit triple-channel packed encoding
            case 3:
               // 1020 bytes give 816 samples, which is 272 frames; baseScaler 4 gives 816 / 12 =
               // 68 points.
               frameCount = usableLength / 5 * 4 / (baseScaler * 3);
               byteOffset = 4;
               sampleIndex = 0;

               // Unpacking ignores channels and emits four samples per group into one flat
               // sequence.
               while (byteOffset < usableLength + 4) {
                  sampleBuffer[sampleIndex++] = (short) (((this.rawBytes[byteOffset + 4] & 0x03) << 8) | (this.rawBytes[byteOffset] & 0xFF));
                  sampleBuffer[sampleIndex++] = (short) (((this.rawBytes[byteOffset + 4] & 0x0C) << 6) | (this.rawBytes[byteOffset + 1] & 0xFF));
                  sampleBuffer[sampleIndex++] = (short) (((this.rawBytes[byteOffset + 4] & 0x30) << 4) | (this.rawBytes[byteOffset + 2] & 0xFF));
                  sampleBuffer[sampleIndex++] = (short) (((this.rawBytes[byteOffset + 4] & 0xC0) << 2) | (this.rawBytes[byteOffset + 3] & 0xFF));
                  byteOffset += 5;
               }

               packedIndex = 0;
               byteOffset = 0;

               // Three-sample frames do not line up with the four-sample groups, so a frame can
               // span two groups; only the order of the flat sampleBuffer matters here.
               while (byteOffset < sampleIndex) {
                  sampleA = 0;
                  accumA = accumB = accumC = 0.0;
                  sampleCounter = 0;

                  while (sampleCounter < baseScaler) {
                     // Offsets 0, 1 and 2 of each frame belong to filterA, filterB and filterC.
                     accumA += this.sampleBuffer[byteOffset] - 512;
                     accumB += this.sampleBuffer[byteOffset + 1] - 512;
                     accumC += this.sampleBuffer[byteOffset + 2] - 512;
                     sampleCounter++;
                     byteOffset += 3;
                  }

                  accumA = (accumA / baseScaler) / 1.0;
                  accumB = (accumB / baseScaler) / 1.0;
                  accumC = (accumC / baseScaler) / 1.0;

                  engine.floatBuffers[channelA][outputIndex] = filterA.computeSample(accumA);
                  engine.shortBuffers[channelA][outputIndex] = (short) accumA;
                  engine.floatBuffers[channelB][outputIndex] = filterB.computeSample(accumB);
                  engine.shortBuffers[channelB][outputIndex] = (short) accumB;
                  engine.floatBuffers[channelC][outputIndex] = filterC.computeSample(accumC);
                  engine.shortBuffers[channelC][outputIndex] = (short) accumC;
                  engine.analyzer.processSample(engine.floatBuffers[TriggerController.instance.index][outputIndex]);
                  outputIndex++;
               }

               break;
         }

         // Sends the point count only when it changed since the last block sent to the engine.
         if (frameCount != this.lastRate) {
            engine.setParam(frameCount, 2);
            this.lastRate = frameCount;
         }

         // All three filters get the computed point count, not outputIndex.
         filterA.computeStats(frameCount);
         filterB.computeStats(frameCount);
         filterC.computeStats(frameCount);

         if (engine.listener != null) {
            // As in the other decoders, event 9 fires only when the listener is enabled and the
            // analyzer reports a trigger during this block.
            if (engine.listener.isStopping() && engine.analyzer.isReady()) {
               engine.listener.setSize(9);
            }
         }

         // Adjusts the filters in A, B, C order after their stats are up to date.
         SoundEngine.autoAdjustBand(engine, filterA, 0);
         SoundEngine.autoAdjustBand(engine, filterB, 0);
         SoundEngine.autoAdjustBand(engine, filterC, 0);
      } catch (NullPointerException | ArrayIndexOutOfBoundsException ignored) {
      } // Intentionally kept empty
   }
}
