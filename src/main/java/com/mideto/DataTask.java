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
        if (st.acquireState != 7 || !st.listener.isActive()) return;
        android.os.Process.setThreadPriority(-20);
        byte[] frame = st.controlLink.receiver.frames.poll();
        if (frame == null) {
            if (st.listener.isActive()) st.taskQueue.schedule(st.mainTask);
            return;
        }
        st.heartbeat.reset();
        int n = st.controlLink.receiver.available();
        try {
            if (st.is12Bit || n == 60000) {
                st.outIndex = 0;
                st.frameLength = n / (st.blockSize * 4);
                System.arraycopy(frame, 0, st.transferBuffer, 0, n);
                st.count = n;
                st.analyzer.clear();
                st.channels[0].beginFrame();
                st.channels[1].beginFrame();
                if (st.is12Bit) {
                    st.inIndex = 0;
                    st.sampleIndex = 0;
                    // every 6 bytes hold four 12-bit samples
                    while (st.inIndex < st.count) {
                        st.sampleBuffer[st.sampleIndex++] = (short) (((st.transferBuffer[st.inIndex + 1] & 0xF0) << 4) | (st.transferBuffer[st.inIndex + 3] & 0xFF));
                        st.sampleBuffer[st.sampleIndex++] = (short) (((st.transferBuffer[st.inIndex + 1] & 0x0F) << 8) | (st.transferBuffer[st.inIndex + 2] & 0xFF));
                        st.sampleBuffer[st.sampleIndex++] = (short) (((st.transferBuffer[st.inIndex] & 0xF0) << 4) | (st.transferBuffer[st.inIndex + 5] & 0xFF));
                        st.sampleBuffer[st.sampleIndex++] = (short) (((st.transferBuffer[st.inIndex] & 0x0F) << 8) | (st.transferBuffer[st.inIndex + 4] & 0xFF));
                        st.inIndex += 6;
                    }
                    if (st.pendingByte == 3) {
                        st.frameLength = (st.count * 4 / 3) / (st.blockSize * 4);
                        st.inIndex = 0;
                        while (st.inIndex < st.sampleIndex) {
                            st.sumA = 0.0;
                            st.sumB = 0.0;
                            st.count = 0;
                            while (st.count < st.blockSize) {
                                st.sumA += st.sampleBuffer[st.inIndex] - st.zeroOffset2;
                                st.sumB += st.sampleBuffer[st.inIndex + 1] - st.zeroOffset2;
                                st.count++;
                                st.inIndex += 2;
                            }
                            st.sumA = st.sumA / st.blockSize / st.averaging;
                            st.sumB = st.sumB / st.blockSize / st.averaging;
                            st.values[0][st.outIndex] = st.channels[0].convert(st.sumA);
                            st.raw[0][st.outIndex] = (short) st.sumA;
                            st.values[1][st.outIndex] = st.channels[1].convert(st.sumB);
                            st.raw[1][st.outIndex] = (short) st.sumB;
                            st.analyzer.add(st.values[TriggerController.instance.sourceChannel][st.outIndex]);
                            st.outIndex++;
                        }
                    } else {
                        int ch = st.pendingByte - 1;
                        st.frameLength = (st.count * 4 / 3) / (st.blockSize * 2);
                        st.count = 0;
                        st.inIndex = 0;
                        while (st.inIndex < st.sampleIndex) {
                            st.sampleA = 0;
                            st.sumA = 0.0;
                            st.innerIndex = 0;
                            while (st.innerIndex < st.blockSize) {
                                st.sumA += st.sampleBuffer[st.count++] - st.zeroOffset2;
                                st.innerIndex++;
                                st.inIndex++;
                            }
                            st.sumA = st.sumA / st.blockSize / st.averaging;
                            st.values[ch][st.outIndex] = st.channels[ch].convert(st.sumA);
                            st.raw[ch][st.outIndex] = (short) st.sumA;
                            st.analyzer.add(st.values[TriggerController.instance.sourceChannel][st.outIndex]);
                            st.outIndex++;
                        }
                    }
                } else if (st.sampleWidth == 8) {
                    if (st.pendingByte == 3) {
                        st.frameLength = st.count / (st.blockSize * 2);
                        st.inIndex = 0;
                        while (st.inIndex < st.count) {
                            st.sumA = 0.0;
                            st.sumB = 0.0;
                            st.sampleIndex = 0;
                            while (st.sampleIndex < st.blockSize) {
                                st.sampleA = (short) (st.transferBuffer[st.inIndex] & 0xFF);
                                st.sampleB = (short) (st.transferBuffer[st.inIndex + 1] & 0xFF);
                                st.sumA += st.sampleA - st.zeroOffset2;
                                st.sumB += st.sampleB - st.zeroOffset2;
                                st.sampleIndex++;
                                st.inIndex += 2;
                            }
                            st.sumA = st.sumA / st.blockSize / st.averaging;
                            st.sumB = st.sumB / st.blockSize / st.averaging;
                            st.values[0][st.outIndex] = st.channels[0].convert(st.sumA);
                            st.raw[0][st.outIndex] = (short) st.sumA;
                            st.values[1][st.outIndex] = st.channels[1].convert(st.sumB);
                            st.raw[1][st.outIndex] = (short) st.sumB;
                            st.analyzer.add(st.values[TriggerController.instance.sourceChannel][st.outIndex]);
                            st.outIndex++;
                        }
                    } else {
                        int ch = st.pendingByte - 1;
                        st.frameLength = st.count / st.blockSize;
                        st.inIndex = 0;
                        while (st.inIndex < st.count) {
                            st.sumA = 0.0;
                            st.sampleIndex = 0;
                            while (st.sampleIndex < st.blockSize) {
                                st.sampleB = (short) (st.transferBuffer[st.inIndex] & 0xFF);
                                st.sumA += st.sampleB - st.zeroOffset2;
                                st.sampleIndex++;
                                st.inIndex++;
                            }
                            st.sumA = st.sumA / st.blockSize / st.averaging;
                            st.values[ch][st.outIndex] = st.channels[ch].convert(st.sumA);
                            st.raw[ch][st.outIndex] = (short) st.sumA;
                            st.analyzer.add(st.values[TriggerController.instance.sourceChannel][st.outIndex]);
                            st.outIndex++;
                        }
                    }
                } else if (st.pendingByte == 3) {
                    st.inIndex = 0;
                    while (st.inIndex < n) {
                        st.sumA = 0.0;
                        st.sumB = 0.0;
                        st.sampleIndex = 0;
                        while (st.sampleIndex < st.blockSize) {
                            st.sampleA = (short) (((st.transferBuffer[st.inIndex + 1] & 0x0F) << 8) | (st.transferBuffer[st.inIndex] & 0xFF));
                            st.sampleB = (short) (((st.transferBuffer[st.inIndex + 3] & 0x0F) << 8) | (st.transferBuffer[st.inIndex + 2] & 0xFF));
                            st.sumA += st.sampleA - st.zeroOffset2;
                            st.sumB += st.sampleB - st.zeroOffset2;
                            st.sampleIndex++;
                            st.inIndex += 4;
                        }
                        st.sumA = st.sumA / st.blockSize / st.averaging;
                        st.sumB = st.sumB / st.blockSize / st.averaging;
                        st.values[0][st.outIndex] = st.channels[0].convert(st.sumA);
                        st.raw[0][st.outIndex] = (short) st.sumA;
                        st.values[1][st.outIndex] = st.channels[1].convert(st.sumB);
                        st.raw[1][st.outIndex] = (short) st.sumB;
                        st.analyzer.add(st.values[TriggerController.instance.sourceChannel][st.outIndex]);
                        st.outIndex++;
                    }
                } else {
                    int ch = st.pendingByte - 1;
                    st.frameLength = st.count / (st.blockSize * 2);
                    st.inIndex = 0;
                    while (st.inIndex < st.count) {
                        st.sampleA = 0;
                        st.sumA = 0.0;
                        st.sampleIndex = 0;
                        while (st.sampleIndex < st.blockSize) {
                            st.sampleB = (short) (((st.transferBuffer[st.inIndex + 1] & 0x0F) << 8) | (st.transferBuffer[st.inIndex] & 0xFF));
                            st.sumA += st.sampleB - st.zeroOffset2;
                            st.sampleIndex++;
                            st.inIndex += 2;
                        }
                        st.sumA = st.sumA / st.blockSize / st.averaging;
                        st.values[ch][st.outIndex] = st.channels[ch].convert(st.sumA);
                        st.raw[ch][st.outIndex] = (short) st.sumA;
                        st.analyzer.add(st.values[TriggerController.instance.sourceChannel][st.outIndex]);
                        st.outIndex++;
                    }
                }
                st.channels[0].endFrame(st.frameLength);
                st.channels[1].endFrame(st.frameLength);
                if (st.listener != null && st.listener.isActive() && st.analyzer.isTriggered()) st.listener.postEvent(9);
                SoundEngine.autoAdjustBand(st, st.channels[0], 0);
                SoundEngine.autoAdjustBand(st, st.channels[1], 0);
            } else if (TriggerController.isState(2)) {
                st.controlLink.sendCommand('\u0004');
            }
        } catch (NullPointerException ignored) {
        }
        st.controlLink.receiver.release();
        if (st.listener.isActive()) st.taskQueue.schedule(st.mainTask);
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
                if (st.acquireState != 7 || !st.listener.isActive()) break;
                android.os.Process.setThreadPriority(-20);
                st.channels[0].beginFrame();
                st.channels[1].beginFrame();
                transfer:
                try {
                    st.outIndex = 0;
                    st.frameLength = st.packetSize / (st.blockSize * 4);
                    if (st.is12Bit) {
                        st.count = st.usbChannel.connection.bulkTransfer(st.usbChannel.usbInterface.getEndpoint(0), st.transferBuffer, 0xC00, 1000);
                    } else {
                        st.count = st.usbChannel.readBulk(st.transferBuffer);
                    }
                    if (st.count < 1) {
                        if (st.count == -1) {
                            Thread.sleep(20L);
                            break transfer;
                        }
                        break transfer;
                    }
                    st.analyzer.clear();
                    if (!st.is12Bit) {
                        if (st.sampleWidth == 8) {
                            st.frameLength = st.count / (st.blockSize * 2);
                            st.inIndex = 0;
                            while (st.inIndex < st.count) {
                                st.sumA = 0.0;
                                st.sumB = 0.0;
                                st.sampleIndex = 0;
                                while (st.sampleIndex < st.blockSize) {
                                    st.sampleA = (short) (st.transferBuffer[st.inIndex] & 0xFF);
                                    st.sampleB = (short) (st.transferBuffer[st.inIndex + 1] & 0xFF);
                                    st.sumA += st.sampleA - st.zeroOffset2;
                                    st.sumB += st.sampleB - st.zeroOffset2;
                                    st.sampleIndex++;
                                    st.inIndex += 2;
                                }
                                st.sumA = st.sumA / st.blockSize / st.averaging;
                                st.sumB = st.sumB / st.blockSize / st.averaging;
                                st.values[0][st.outIndex] = st.channels[0].convert(st.sumA);
                                st.raw[0][st.outIndex] = (short) st.sumA;
                                st.values[1][st.outIndex] = st.channels[1].convert(st.sumB);
                                st.raw[1][st.outIndex] = (short) st.sumB;
                                st.analyzer.add(st.values[TriggerController.instance.sourceChannel][st.outIndex]);
                                st.outIndex++;
                            }
                        } else {
                            st.inIndex = 0;
                            while (st.inIndex < st.packetSize) {
                                st.sumA = 0.0;
                                st.sumB = 0.0;
                                st.sampleIndex = 0;
                                while (st.sampleIndex < st.blockSize) {
                                    st.sampleA = (short) (((st.transferBuffer[st.inIndex + 1] & 0x0F) << 8) | (st.transferBuffer[st.inIndex] & 0xFF));
                                    st.sampleB = (short) (((st.transferBuffer[st.inIndex + 3] & 0x0F) << 8) | (st.transferBuffer[st.inIndex + 2] & 0xFF));
                                    st.sumA += st.sampleA - st.zeroOffset2;
                                    st.sumB += st.sampleB - st.zeroOffset2;
                                    st.sampleIndex++;
                                    st.inIndex += 4;
                                }
                                st.sumA = st.sumA / st.blockSize / st.averaging;
                                st.sumB = st.sumB / st.blockSize / st.averaging;
                                st.values[0][st.outIndex] = st.channels[0].convert(st.sumA);
                                st.raw[0][st.outIndex] = (short) st.sumA;
                                st.values[1][st.outIndex] = st.channels[1].convert(st.sumB);
                                st.raw[1][st.outIndex] = (short) st.sumB;
                                st.analyzer.add(st.values[TriggerController.instance.sourceChannel][st.outIndex]);
                                st.outIndex++;
                            }
                        }
                    } else {
                    st.frameLength = (st.count * 4 / 3) / (st.blockSize * 4);
                    st.inIndex = 0;
                    st.sampleIndex = 0;
                    // every 6 bytes hold four 12-bit samples
                    while (st.inIndex < st.count) {
                        st.sampleBuffer[st.sampleIndex++] = (short) (((st.transferBuffer[st.inIndex + 1] & 0xF0) << 4) | (st.transferBuffer[st.inIndex + 3] & 0xFF));
                        st.sampleBuffer[st.sampleIndex++] = (short) (((st.transferBuffer[st.inIndex + 1] & 0x0F) << 8) | (st.transferBuffer[st.inIndex + 2] & 0xFF));
                        st.sampleBuffer[st.sampleIndex++] = (short) (((st.transferBuffer[st.inIndex] & 0xF0) << 4) | (st.transferBuffer[st.inIndex + 5] & 0xFF));
                        st.sampleBuffer[st.sampleIndex++] = (short) (((st.transferBuffer[st.inIndex] & 0x0F) << 8) | (st.transferBuffer[st.inIndex + 4] & 0xFF));
                        st.inIndex += 6;
                    }
                    st.inIndex = 0;
                    while (st.inIndex < st.sampleIndex) {
                        st.sumA = 0.0;
                        st.sumB = 0.0;
                        st.count = 0;
                        while (st.count < st.blockSize) {
                            st.sumA += st.sampleBuffer[st.inIndex] - st.zeroOffset2;
                            st.sumB += st.sampleBuffer[st.inIndex + 1] - st.zeroOffset2;
                            st.count++;
                            st.inIndex += 2;
                        }
                        st.sumA = st.sumA / st.blockSize / st.averaging;
                        st.sumB = st.sumB / st.blockSize / st.averaging;
                        st.values[0][st.outIndex] = st.channels[0].convert(st.sumA);
                        st.raw[0][st.outIndex] = (short) st.sumA;
                        st.values[1][st.outIndex] = st.channels[1].convert(st.sumB);
                        st.raw[1][st.outIndex] = (short) st.sumB;
                        st.analyzer.add(st.values[TriggerController.instance.sourceChannel][st.outIndex]);
                        st.outIndex++;
                    }
                    }
                    st.channels[0].endFrame(st.frameLength);
                    st.channels[1].endFrame(st.frameLength);
                    if (st.listener != null && st.listener.isActive() && st.analyzer.isTriggered()) st.listener.postEvent(9);
                    SoundEngine.autoAdjustBand(st, st.channels[0], 0);
                    SoundEngine.autoAdjustBand(st, st.channels[1], 0);
                } catch (NullPointerException | InterruptedException ignored) {
                }
                if (st.listener.isActive()) st.taskQueue.schedule(st.mainTask);
                break;
            }
            default: owner.readSamples(0); break;
        }
    }
}
