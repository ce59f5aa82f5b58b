package com.mideto;

public final class AcquisitionTask4 implements Runnable {
    public final int mode;
    public final NetScopeDevice target;

    public AcquisitionTask4(NetScopeDevice target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                NetScopeDevice settingsDevice = this.target;
                if (settingsDevice.lastCommand == 7 && settingsDevice.listener.isStopping()) {
                    android.os.Process.setThreadPriority(-0x14);
                    int modelId = settingsDevice.modelId;
                    ChannelState[] channelStateArr = settingsDevice.channels;
                    if (modelId == 1) {
                        channelStateArr[0].resetAccumulators();
                        try {
                            settingsDevice.outIndex = 0;
                            settingsDevice.bytesRead = settingsDevice.usageStats.readBulk(settingsDevice.rawBuffer);
                            if (settingsDevice.bytesRead >= 1) {
                                settingsDevice.frameLength = settingsDevice.bytesRead / (settingsDevice.blockSize * 2);
                                settingsDevice.analyzer.loadSettings();
                                settingsDevice.inIndex = 0;
                                while (settingsDevice.inIndex < settingsDevice.bytesRead) {
                                    settingsDevice.blockOffset = 0;
                                    settingsDevice.peakA = 0.0d;
                                    settingsDevice.sampleIndex = 0;
                                    while (settingsDevice.sampleIndex < settingsDevice.blockSize) {
                                        settingsDevice.sample = (short) ((settingsDevice.rawBuffer[settingsDevice.inIndex + 1] & 0xF) << 8 | settingsDevice.rawBuffer[settingsDevice.inIndex] & 0xFF);
                                        settingsDevice.peakA += settingsDevice.sample - settingsDevice.offsetValue;
                                        settingsDevice.sampleIndex++;
                                        settingsDevice.inIndex += 2;
                                    }
                                    float[] channelA = settingsDevice.floatBuffers[0];
                                    settingsDevice.peakA = settingsDevice.peakA / settingsDevice.blockSize / settingsDevice.sampleDivisor;
                                    channelA[settingsDevice.outIndex] = settingsDevice.channels[0].computeSample(settingsDevice.peakA);
                                    settingsDevice.shortBuffers[0][settingsDevice.outIndex] = (short) settingsDevice.peakA;
                                    settingsDevice.analyzer.processSample(settingsDevice.floatBuffers[TriggerController.instance.index][settingsDevice.outIndex]);
                                    settingsDevice.outIndex++;
                                }
                                settingsDevice.channels[0].computeStats(settingsDevice.frameLength);
                                if (settingsDevice.listener != null && settingsDevice.listener.isStopping() && settingsDevice.analyzer.isReady()) {
                                    settingsDevice.listener.setSize(9);
                                }
                            } else if (settingsDevice.bytesRead == -1) {
                                Thread.sleep(20);
                            }
                        } catch (NullPointerException | InterruptedException ignored) {
                        }
                        SoundEngine.autoAdjustBand(settingsDevice, settingsDevice.channels[0], 0);
                    } else {
                        channelStateArr[0].resetAccumulators();
                        settingsDevice.channels[1].resetAccumulators();
                        try {
                            settingsDevice.outIndex = 0;
                            settingsDevice.bytesRead = settingsDevice.usageStats.readBulk(settingsDevice.rawBuffer);
                            if (settingsDevice.bytesRead >= 1) {
                                settingsDevice.frameLength = settingsDevice.bytesRead / (settingsDevice.blockSize * 4);
                                settingsDevice.analyzer.loadSettings();
                                settingsDevice.inIndex = 0;
                                while (settingsDevice.inIndex < settingsDevice.bytesRead) {
                                    settingsDevice.peakA = 0.0d;
                                    settingsDevice.peakB = 0.0d;
                                    settingsDevice.sampleIndex = 0;
                                    while (settingsDevice.sampleIndex < settingsDevice.blockSize) {
                                        short sampleA = (short) ((settingsDevice.rawBuffer[settingsDevice.inIndex + 1] & 0xF) << 8 | settingsDevice.rawBuffer[settingsDevice.inIndex] & 0xFF);
                                        settingsDevice.peakA = settingsDevice.peakA + (sampleA - settingsDevice.offsetValue);
                                        short sampleB = (short) ((settingsDevice.rawBuffer[settingsDevice.inIndex + 3] & 0xF) << 8 | settingsDevice.rawBuffer[settingsDevice.inIndex + 2] & 0xFF);
                                        settingsDevice.peakB = settingsDevice.peakB + (sampleB - settingsDevice.offsetValue);
                                        settingsDevice.sampleIndex++;
                                        settingsDevice.inIndex += 4;
                                    }
                                    float[] channelA = settingsDevice.floatBuffers[0];
                                    settingsDevice.peakA = settingsDevice.peakA / settingsDevice.blockSize / settingsDevice.sampleDivisor;
                                    settingsDevice.peakB = settingsDevice.peakB / settingsDevice.blockSize / settingsDevice.sampleDivisor;
                                    channelA[settingsDevice.outIndex] = settingsDevice.channels[0].computeSample(settingsDevice.peakA);
                                    settingsDevice.shortBuffers[0][settingsDevice.outIndex] = (short) settingsDevice.peakA;
                                    float[] channelB = settingsDevice.floatBuffers[1];
                                    channelB[settingsDevice.outIndex] = settingsDevice.channels[1].computeSample(settingsDevice.peakB);
                                    settingsDevice.shortBuffers[1][settingsDevice.outIndex] = (short) settingsDevice.peakB;
                                    settingsDevice.analyzer.processSample(settingsDevice.floatBuffers[TriggerController.instance.index][settingsDevice.outIndex]);
                                    settingsDevice.outIndex++;
                                }
                                settingsDevice.channels[0].computeStats(settingsDevice.frameLength);
                                settingsDevice.channels[1].computeStats(settingsDevice.frameLength);
                                if (settingsDevice.listener != null && settingsDevice.listener.isStopping() && settingsDevice.analyzer.isReady()) {
                                    settingsDevice.listener.setSize(9);
                                }
                            } else if (settingsDevice.bytesRead == -1) {
                                Thread.sleep(20);
                            }
                        } catch (NullPointerException | InterruptedException ignored) {
                        }
                        SoundEngine.autoAdjustBand(settingsDevice, settingsDevice.channels[0], 0);
                        SoundEngine.autoAdjustBand(settingsDevice, settingsDevice.channels[1], 0);
                    }

                    if (settingsDevice.listener.isStopping()) {
                        settingsDevice.taskQueue.schedule(settingsDevice.mainTask);
                    }
                }
                return;
            case 1:
                NetScopeDevice settingsDevice1 = this.target;
                settingsDevice1.protocolLink.sendCommand('\u0004', 0, 0, null);
                if (settingsDevice1.protocolLink.mode != 1) {
                    settingsDevice1.taskQueue.schedule(settingsDevice1.mainTask);
                }
                settingsDevice1.lastCommand = 7;
                return;
            default:
                NetScopeDevice settingsDevice2 = this.target;
                settingsDevice2.protocolLink.sendCommand('\u0005', 0, 0, null);
                if (settingsDevice2.protocolLink.mode != 1) {
                    UsbScopeDevice device = settingsDevice2.usageStats;
                    byte[] buffer = settingsDevice2.rawBuffer;
                    settingsDevice2.sampleIndex = device.bytesRead =
                            device.connection.bulkTransfer(device.usbInterface.getEndpoint(0), buffer, buffer.length, 100);
                }
                settingsDevice2.lastCommand = 6;
        }
    }
}
