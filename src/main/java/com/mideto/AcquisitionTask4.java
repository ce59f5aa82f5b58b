package com.mideto;

public final class AcquisitionTask4 implements Runnable {
    public final int mode;
    public final SettingsDevice target;

    public AcquisitionTask4(SettingsDevice target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                SettingsDevice settingsDevice = this.target;
                if (settingsDevice.lastCommand == 7 && settingsDevice.listener.isActive()) {
                    android.os.Process.setThreadPriority(-0x14);
                    int modelId = settingsDevice.modelId;
                    ChannelState[] channelStateArr = settingsDevice.channelStates;
                    if (modelId == 1) {
                        channelStateArr[0].resetAccumulators();
                        try {
                            settingsDevice.writeIndex = 0;
                            settingsDevice.bytesRead = settingsDevice.usageStats.readBulk(settingsDevice.rawBuffer);
                            if (settingsDevice.bytesRead >= 1) {
                                settingsDevice.frameLength = settingsDevice.bytesRead / (settingsDevice.blockSize * 2);
                                settingsDevice.analyzer.reset();
                                settingsDevice.readIndex = 0;
                                while (settingsDevice.readIndex < settingsDevice.bytesRead) {
                                    settingsDevice.sampleSlot = 0;
                                    settingsDevice.sumA = 0.0d;
                                    settingsDevice.sampleCounter = 0;
                                    while (settingsDevice.sampleCounter < settingsDevice.blockSize) {
                                        settingsDevice.sample = (short) ((settingsDevice.rawBuffer[settingsDevice.readIndex + 1] & 0xF) << 8 | settingsDevice.rawBuffer[settingsDevice.readIndex] & 0xFF);
                                        settingsDevice.sumA += settingsDevice.sample - settingsDevice.offsetValue;
                                        settingsDevice.sampleCounter++;
                                        settingsDevice.readIndex += 2;
                                    }
                                    double[] channelA = settingsDevice.values[0];
                                    settingsDevice.sumA = settingsDevice.sumA / settingsDevice.blockSize / settingsDevice.sampleDivisor;
                                    channelA[settingsDevice.writeIndex] = settingsDevice.channelStates[0].computeSample(settingsDevice.sumA);
                                    settingsDevice.rawValues[0][settingsDevice.writeIndex] = (short) settingsDevice.sumA;
                                    settingsDevice.analyzer.addSample(settingsDevice.values[TriggerController.instance.index][settingsDevice.writeIndex]);
                                    settingsDevice.writeIndex++;
                                }
                                settingsDevice.channelStates[0].computeStats(settingsDevice.frameLength);
                                if (settingsDevice.listener != null && settingsDevice.listener.isActive() && settingsDevice.analyzer.isTriggered()) {
                                    settingsDevice.listener.notifyEvent(9);
                                }
                            } else if (settingsDevice.bytesRead == -1) {
                                Thread.sleep(20);
                            }
                        } catch (NullPointerException | InterruptedException ignored) {
                        }
                        SoundEngine.autoAdjustBand(settingsDevice, settingsDevice.channelStates[0], 0);
                    } else {
                        channelStateArr[0].resetAccumulators();
                        settingsDevice.channelStates[1].resetAccumulators();
                        try {
                            settingsDevice.writeIndex = 0;
                            settingsDevice.bytesRead = settingsDevice.usageStats.readBulk(settingsDevice.rawBuffer);
                            if (settingsDevice.bytesRead >= 1) {
                                settingsDevice.frameLength = settingsDevice.bytesRead / (settingsDevice.blockSize * 4);
                                settingsDevice.analyzer.reset();
                                settingsDevice.readIndex = 0;
                                while (settingsDevice.readIndex < settingsDevice.bytesRead) {
                                    settingsDevice.sumA = 0.0d;
                                    settingsDevice.sumB = 0.0d;
                                    settingsDevice.sampleCounter = 0;
                                    while (settingsDevice.sampleCounter < settingsDevice.blockSize) {
                                        short sampleA = (short) ((settingsDevice.rawBuffer[settingsDevice.readIndex + 1] & 0xF) << 8 | settingsDevice.rawBuffer[settingsDevice.readIndex] & 0xFF);
                                        settingsDevice.sumA = settingsDevice.sumA + (sampleA - settingsDevice.offsetValue);
                                        short sampleB = (short) ((settingsDevice.rawBuffer[settingsDevice.readIndex + 3] & 0xF) << 8 | settingsDevice.rawBuffer[settingsDevice.readIndex + 2] & 0xFF);
                                        settingsDevice.sumB = settingsDevice.sumB + (sampleB - settingsDevice.offsetValue);
                                        settingsDevice.sampleCounter++;
                                        settingsDevice.readIndex += 4;
                                    }
                                    double[] channelA = settingsDevice.values[0];
                                    settingsDevice.sumA = settingsDevice.sumA / settingsDevice.blockSize / settingsDevice.sampleDivisor;
                                    settingsDevice.sumB = settingsDevice.sumB / settingsDevice.blockSize / settingsDevice.sampleDivisor;
                                    channelA[settingsDevice.writeIndex] = settingsDevice.channelStates[0].computeSample(settingsDevice.sumA);
                                    settingsDevice.rawValues[0][settingsDevice.writeIndex] = (short) settingsDevice.sumA;
                                    double[] channelB = settingsDevice.values[1];
                                    channelB[settingsDevice.writeIndex] = settingsDevice.channelStates[1].computeSample(settingsDevice.sumB);
                                    settingsDevice.rawValues[1][settingsDevice.writeIndex] = (short) settingsDevice.sumB;
                                    settingsDevice.analyzer.addSample(settingsDevice.values[TriggerController.instance.index][settingsDevice.writeIndex]);
                                    settingsDevice.writeIndex++;
                                }
                                settingsDevice.channelStates[0].computeStats(settingsDevice.frameLength);
                                settingsDevice.channelStates[1].computeStats(settingsDevice.frameLength);
                                if (settingsDevice.listener != null && settingsDevice.listener.isActive() && settingsDevice.analyzer.isTriggered()) {
                                    settingsDevice.listener.notifyEvent(9);
                                }
                            } else if (settingsDevice.bytesRead == -1) {
                                Thread.sleep(20);
                            }
                        } catch (NullPointerException | InterruptedException ignored) {
                        }
                        SoundEngine.autoAdjustBand(settingsDevice, settingsDevice.channelStates[0], 0);
                        SoundEngine.autoAdjustBand(settingsDevice, settingsDevice.channelStates[1], 0);
                    }

                    if (settingsDevice.listener.isActive()) {
                        settingsDevice.taskQueue.schedule(settingsDevice.mainTask);
                    }
                }
                return;
            case 1:
                SettingsDevice settingsDevice1 = this.target;
                settingsDevice1.protocolLink.sendCommand('\u0004', 0, 0, null);
                if (settingsDevice1.protocolLink.status != 1) {
                    settingsDevice1.taskQueue.schedule(settingsDevice1.mainTask);
                }
                settingsDevice1.lastCommand = 7;
                return;
            default:
                SettingsDevice settingsDevice2 = this.target;
                settingsDevice2.protocolLink.sendCommand('\u0005', 0, 0, null);
                if (settingsDevice2.protocolLink.status != 1) {
                    UsbScopeDevice device = settingsDevice2.usageStats;
                    byte[] buffer = settingsDevice2.rawBuffer;
                    settingsDevice2.sampleCounter = device.bytesTransferred =
                            device.connection.bulkTransfer(device.usbInterface.getEndpoint(0), buffer, buffer.length, 100);
                }
                settingsDevice2.lastCommand = 6;
        }
    }
}
