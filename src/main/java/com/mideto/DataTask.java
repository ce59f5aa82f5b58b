package com.mideto;

public final class DataTask implements Runnable {
    public final int kind;
    public final OscilloscopeDevice owner;

    public DataTask(OscilloscopeDevice owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    private void decodeFrame() {
        OscilloscopeDevice st = this.owner;
        if (st.acquireState != 7 || !st.listener.isStopping()) return;
        android.os.Process.setThreadPriority(-20);
        byte[] frame = st.controlLink.streamer.buffer.acquireReady();
        if (frame == null) {
            if (st.listener.isStopping()) st.taskQueue.schedule(st.mainTask);
            return;
        }
        st.heartbeat.touch();
        int n = st.controlLink.streamer.currentSample();
        try {
            if (st.is12Bit || n == 60000) {
                st.outIndex = 0;
                st.frameLength = n / (st.blockSize * 4);
                System.arraycopy(frame, 0, st.transferBuffer, 0, n);
                st.readCount = n;
                st.analyzer.loadSettings();
                st.channels[0].resetAccumulators();
                st.channels[1].resetAccumulators();
                if (st.is12Bit) {
                    st.inIndex = 0;
                    st.sampleIndex = 0;
                    // every 6 bytes hold four 12-bit samples
                    while (st.inIndex < st.readCount) {
                        st.sampleBuffer[st.sampleIndex++] = (short) (((st.transferBuffer[st.inIndex + 1] & 0xF0) << 4) | (st.transferBuffer[st.inIndex + 3] & 0xFF));
                        st.sampleBuffer[st.sampleIndex++] = (short) (((st.transferBuffer[st.inIndex + 1] & 0x0F) << 8) | (st.transferBuffer[st.inIndex + 2] & 0xFF));
                        st.sampleBuffer[st.sampleIndex++] = (short) (((st.transferBuffer[st.inIndex] & 0xF0) << 4) | (st.transferBuffer[st.inIndex + 5] & 0xFF));
                        st.sampleBuffer[st.sampleIndex++] = (short) (((st.transferBuffer[st.inIndex] & 0x0F) << 8) | (st.transferBuffer[st.inIndex + 4] & 0xFF));
                        st.inIndex += 6;
                    }
                    if (st.pendingByte == 3) {
                        st.frameLength = (st.readCount * 4 / 3) / (st.blockSize * 4);
                        st.inIndex = 0;
                        while (st.inIndex < st.sampleIndex) {
                            st.sampleSum = 0.0;
                            st.sampleSumB = 0.0;
                            st.readCount = 0;
                            while (st.readCount < st.blockSize) {
                                st.sampleSum += st.sampleBuffer[st.inIndex] - st.zeroOffset2;
                                st.sampleSumB += st.sampleBuffer[st.inIndex + 1] - st.zeroOffset2;
                                st.readCount++;
                                st.inIndex += 2;
                            }
                            st.sampleSum = st.sampleSum / st.blockSize / st.averaging;
                            st.sampleSumB = st.sampleSumB / st.blockSize / st.averaging;
                            st.floatBuffers[0][st.outIndex] = st.channels[0].computeSample(st.sampleSum);
                            st.shortBuffers[0][st.outIndex] = (short) st.sampleSum;
                            st.floatBuffers[1][st.outIndex] = st.channels[1].computeSample(st.sampleSumB);
                            st.shortBuffers[1][st.outIndex] = (short) st.sampleSumB;
                            st.analyzer.processSample(st.floatBuffers[TriggerController.instance.index][st.outIndex]);
                            st.outIndex++;
                        }
                    } else {
                        int ch = st.pendingByte - 1;
                        st.frameLength = (st.readCount * 4 / 3) / (st.blockSize * 2);
                        st.readCount = 0;
                        st.inIndex = 0;
                        while (st.inIndex < st.sampleIndex) {
                            st.rawSample = 0;
                            st.sampleSum = 0.0;
                            st.packedCount = 0;
                            while (st.packedCount < st.blockSize) {
                                st.sampleSum += st.sampleBuffer[st.readCount++] - st.zeroOffset2;
                                st.packedCount++;
                                st.inIndex++;
                            }
                            st.sampleSum = st.sampleSum / st.blockSize / st.averaging;
                            st.floatBuffers[ch][st.outIndex] = st.channels[ch].computeSample(st.sampleSum);
                            st.shortBuffers[ch][st.outIndex] = (short) st.sampleSum;
                            st.analyzer.processSample(st.floatBuffers[TriggerController.instance.index][st.outIndex]);
                            st.outIndex++;
                        }
                    }
                } else if (st.resolution == 8) {
                    if (st.pendingByte == 3) {
                        st.frameLength = st.readCount / (st.blockSize * 2);
                        st.inIndex = 0;
                        while (st.inIndex < st.readCount) {
                            st.sampleSum = 0.0;
                            st.sampleSumB = 0.0;
                            st.sampleIndex = 0;
                            while (st.sampleIndex < st.blockSize) {
                                st.rawSample = (short) (st.transferBuffer[st.inIndex] & 0xFF);
                                st.rawSampleB = (short) (st.transferBuffer[st.inIndex + 1] & 0xFF);
                                st.sampleSum += st.rawSample - st.zeroOffset2;
                                st.sampleSumB += st.rawSampleB - st.zeroOffset2;
                                st.sampleIndex++;
                                st.inIndex += 2;
                            }
                            st.sampleSum = st.sampleSum / st.blockSize / st.averaging;
                            st.sampleSumB = st.sampleSumB / st.blockSize / st.averaging;
                            st.floatBuffers[0][st.outIndex] = st.channels[0].computeSample(st.sampleSum);
                            st.shortBuffers[0][st.outIndex] = (short) st.sampleSum;
                            st.floatBuffers[1][st.outIndex] = st.channels[1].computeSample(st.sampleSumB);
                            st.shortBuffers[1][st.outIndex] = (short) st.sampleSumB;
                            st.analyzer.processSample(st.floatBuffers[TriggerController.instance.index][st.outIndex]);
                            st.outIndex++;
                        }
                    } else {
                        int ch = st.pendingByte - 1;
                        st.frameLength = st.readCount / st.blockSize;
                        st.inIndex = 0;
                        while (st.inIndex < st.readCount) {
                            st.sampleSum = 0.0;
                            st.sampleIndex = 0;
                            while (st.sampleIndex < st.blockSize) {
                                st.rawSampleB = (short) (st.transferBuffer[st.inIndex] & 0xFF);
                                st.sampleSum += st.rawSampleB - st.zeroOffset2;
                                st.sampleIndex++;
                                st.inIndex++;
                            }
                            st.sampleSum = st.sampleSum / st.blockSize / st.averaging;
                            st.floatBuffers[ch][st.outIndex] = st.channels[ch].computeSample(st.sampleSum);
                            st.shortBuffers[ch][st.outIndex] = (short) st.sampleSum;
                            st.analyzer.processSample(st.floatBuffers[TriggerController.instance.index][st.outIndex]);
                            st.outIndex++;
                        }
                    }
                } else if (st.pendingByte == 3) {
                    st.inIndex = 0;
                    while (st.inIndex < n) {
                        st.sampleSum = 0.0;
                        st.sampleSumB = 0.0;
                        st.sampleIndex = 0;
                        while (st.sampleIndex < st.blockSize) {
                            st.rawSample = (short) (((st.transferBuffer[st.inIndex + 1] & 0x0F) << 8) | (st.transferBuffer[st.inIndex] & 0xFF));
                            st.rawSampleB = (short) (((st.transferBuffer[st.inIndex + 3] & 0x0F) << 8) | (st.transferBuffer[st.inIndex + 2] & 0xFF));
                            st.sampleSum += st.rawSample - st.zeroOffset2;
                            st.sampleSumB += st.rawSampleB - st.zeroOffset2;
                            st.sampleIndex++;
                            st.inIndex += 4;
                        }
                        st.sampleSum = st.sampleSum / st.blockSize / st.averaging;
                        st.sampleSumB = st.sampleSumB / st.blockSize / st.averaging;
                        st.floatBuffers[0][st.outIndex] = st.channels[0].computeSample(st.sampleSum);
                        st.shortBuffers[0][st.outIndex] = (short) st.sampleSum;
                        st.floatBuffers[1][st.outIndex] = st.channels[1].computeSample(st.sampleSumB);
                        st.shortBuffers[1][st.outIndex] = (short) st.sampleSumB;
                        st.analyzer.processSample(st.floatBuffers[TriggerController.instance.index][st.outIndex]);
                        st.outIndex++;
                    }
                } else {
                    int ch = st.pendingByte - 1;
                    st.frameLength = st.readCount / (st.blockSize * 2);
                    st.inIndex = 0;
                    while (st.inIndex < st.readCount) {
                        st.rawSample = 0;
                        st.sampleSum = 0.0;
                        st.sampleIndex = 0;
                        while (st.sampleIndex < st.blockSize) {
                            st.rawSampleB = (short) (((st.transferBuffer[st.inIndex + 1] & 0x0F) << 8) | (st.transferBuffer[st.inIndex] & 0xFF));
                            st.sampleSum += st.rawSampleB - st.zeroOffset2;
                            st.sampleIndex++;
                            st.inIndex += 2;
                        }
                        st.sampleSum = st.sampleSum / st.blockSize / st.averaging;
                        st.floatBuffers[ch][st.outIndex] = st.channels[ch].computeSample(st.sampleSum);
                        st.shortBuffers[ch][st.outIndex] = (short) st.sampleSum;
                        st.analyzer.processSample(st.floatBuffers[TriggerController.instance.index][st.outIndex]);
                        st.outIndex++;
                    }
                }
                st.channels[0].computeStats(st.frameLength);
                st.channels[1].computeStats(st.frameLength);
                if (st.listener != null && st.listener.isStopping() && st.analyzer.isReady()) st.listener.setSize(9);
                SoundEngine.autoAdjustBand(st, st.channels[0], 0);
                SoundEngine.autoAdjustBand(st, st.channels[1], 0);
            } else if (TriggerController.isState(2)) {
                st.controlLink.sendCommand('\u0004', 0, 0, null);
            }
        } catch (NullPointerException ignored) {
        }
        st.controlLink.streamer.releaseBuffer();
        if (st.listener.isStopping()) st.taskQueue.schedule(st.mainTask);
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: owner.readSamples(0); break;
            case 1: owner.readSamples(1); break;
            case 3: decodeFrame(); break;
            case 4: owner.startStreaming(); break;
            case 5: owner.stopStreaming(); break;
            case 2: {
                OscilloscopeDevice st = this.owner;
                if (st.acquireState != 7 || !st.listener.isStopping()) break;
                android.os.Process.setThreadPriority(-20);
                st.channels[0].resetAccumulators();
                st.channels[1].resetAccumulators();
                transfer:
                try {
                    st.outIndex = 0;
                    st.frameLength = st.packetSize / (st.blockSize * 4);
                    if (st.is12Bit) {
                        st.readCount = st.usbChannel.connection.bulkTransfer(st.usbChannel.usbInterface.getEndpoint(0), st.transferBuffer, 0xC00, 1000);
                    } else {
                        st.readCount = st.usbChannel.readBulk(st.transferBuffer);
                    }
                    if (st.readCount < 1) {
                        if (st.readCount == -1) {
                            Thread.sleep(20L);
                            break transfer;
                        }
                        break transfer;
                    }
                    st.analyzer.loadSettings();
                    if (!st.is12Bit) {
                        if (st.resolution == 8) {
                            st.frameLength = st.readCount / (st.blockSize * 2);
                            st.inIndex = 0;
                            while (st.inIndex < st.readCount) {
                                st.sampleSum = 0.0;
                                st.sampleSumB = 0.0;
                                st.sampleIndex = 0;
                                while (st.sampleIndex < st.blockSize) {
                                    st.rawSample = (short) (st.transferBuffer[st.inIndex] & 0xFF);
                                    st.rawSampleB = (short) (st.transferBuffer[st.inIndex + 1] & 0xFF);
                                    st.sampleSum += st.rawSample - st.zeroOffset2;
                                    st.sampleSumB += st.rawSampleB - st.zeroOffset2;
                                    st.sampleIndex++;
                                    st.inIndex += 2;
                                }
                                st.sampleSum = st.sampleSum / st.blockSize / st.averaging;
                                st.sampleSumB = st.sampleSumB / st.blockSize / st.averaging;
                                st.floatBuffers[0][st.outIndex] = st.channels[0].computeSample(st.sampleSum);
                                st.shortBuffers[0][st.outIndex] = (short) st.sampleSum;
                                st.floatBuffers[1][st.outIndex] = st.channels[1].computeSample(st.sampleSumB);
                                st.shortBuffers[1][st.outIndex] = (short) st.sampleSumB;
                                st.analyzer.processSample(st.floatBuffers[TriggerController.instance.index][st.outIndex]);
                                st.outIndex++;
                            }
                        } else {
                            st.frameLength = st.readCount / (st.blockSize * 4);
                            st.inIndex = 0;
                            while (st.inIndex < st.readCount) {
                                st.sampleSum = 0.0;
                                st.sampleSumB = 0.0;
                                st.sampleIndex = 0;
                                while (st.sampleIndex < st.blockSize) {
                                    st.rawSample = (short) (((st.transferBuffer[st.inIndex + 1] & 0x0F) << 8) | (st.transferBuffer[st.inIndex] & 0xFF));
                                    st.rawSampleB = (short) (((st.transferBuffer[st.inIndex + 3] & 0x0F) << 8) | (st.transferBuffer[st.inIndex + 2] & 0xFF));
                                    st.sampleSum += st.rawSample - st.zeroOffset2;
                                    st.sampleSumB += st.rawSampleB - st.zeroOffset2;
                                    st.sampleIndex++;
                                    st.inIndex += 4;
                                }
                                st.sampleSum = st.sampleSum / st.blockSize / st.averaging;
                                st.sampleSumB = st.sampleSumB / st.blockSize / st.averaging;
                                st.floatBuffers[0][st.outIndex] = st.channels[0].computeSample(st.sampleSum);
                                st.shortBuffers[0][st.outIndex] = (short) st.sampleSum;
                                st.floatBuffers[1][st.outIndex] = st.channels[1].computeSample(st.sampleSumB);
                                st.shortBuffers[1][st.outIndex] = (short) st.sampleSumB;
                                st.analyzer.processSample(st.floatBuffers[TriggerController.instance.index][st.outIndex]);
                                st.outIndex++;
                            }
                        }
                    } else {
                    st.frameLength = (st.readCount * 4 / 3) / (st.blockSize * 4);
                    st.inIndex = 0;
                    st.sampleIndex = 0;
                    // every 6 bytes hold four 12-bit samples
                    while (st.inIndex < st.readCount) {
                        st.sampleBuffer[st.sampleIndex++] = (short) (((st.transferBuffer[st.inIndex + 1] & 0xF0) << 4) | (st.transferBuffer[st.inIndex + 3] & 0xFF));
                        st.sampleBuffer[st.sampleIndex++] = (short) (((st.transferBuffer[st.inIndex + 1] & 0x0F) << 8) | (st.transferBuffer[st.inIndex + 2] & 0xFF));
                        st.sampleBuffer[st.sampleIndex++] = (short) (((st.transferBuffer[st.inIndex] & 0xF0) << 4) | (st.transferBuffer[st.inIndex + 5] & 0xFF));
                        st.sampleBuffer[st.sampleIndex++] = (short) (((st.transferBuffer[st.inIndex] & 0x0F) << 8) | (st.transferBuffer[st.inIndex + 4] & 0xFF));
                        st.inIndex += 6;
                    }
                    st.inIndex = 0;
                    while (st.inIndex < st.sampleIndex) {
                        st.sampleSum = 0.0;
                        st.sampleSumB = 0.0;
                        st.readCount = 0;
                        while (st.readCount < st.blockSize) {
                            st.sampleSum += st.sampleBuffer[st.inIndex] - st.zeroOffset2;
                            st.sampleSumB += st.sampleBuffer[st.inIndex + 1] - st.zeroOffset2;
                            st.readCount++;
                            st.inIndex += 2;
                        }
                        st.sampleSum = st.sampleSum / st.blockSize / st.averaging;
                        st.sampleSumB = st.sampleSumB / st.blockSize / st.averaging;
                        st.floatBuffers[0][st.outIndex] = st.channels[0].computeSample(st.sampleSum);
                        st.shortBuffers[0][st.outIndex] = (short) st.sampleSum;
                        st.floatBuffers[1][st.outIndex] = st.channels[1].computeSample(st.sampleSumB);
                        st.shortBuffers[1][st.outIndex] = (short) st.sampleSumB;
                        st.analyzer.processSample(st.floatBuffers[TriggerController.instance.index][st.outIndex]);
                        st.outIndex++;
                    }
                    }
                    st.channels[0].computeStats(st.frameLength);
                    st.channels[1].computeStats(st.frameLength);
                    if (st.listener != null && st.listener.isStopping() && st.analyzer.isReady()) st.listener.setSize(9);
                    SoundEngine.autoAdjustBand(st, st.channels[0], 0);
                    SoundEngine.autoAdjustBand(st, st.channels[1], 0);
                } catch (NullPointerException | InterruptedException ignored) {
                }
                if (st.listener.isStopping()) st.taskQueue.schedule(st.mainTask);
                break;
            }
            default: owner.readSamples(0); break;
        }
    }
}
