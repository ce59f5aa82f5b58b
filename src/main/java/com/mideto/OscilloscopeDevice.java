package com.mideto;

import android.os.Process;

import java.util.Arrays;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;

public class OscilloscopeDevice extends SoundEngine implements SampleSink {

    public final DeviceState deviceState;
    public final short[] sampleBuffer;
    public byte[] transferBuffer;
    public volatile int timeDivision;
    public final PeriodicTimer heartbeat;
    public volatile UsbScopeDevice usbChannel;
    public volatile ScopeConnection3 controlLink;
    public final DeviceHeader firmware;
    public volatile int packetSize = 0;
    public volatile byte pendingByte;
    public final java.util.ArrayList<TimebaseControl> pending = new java.util.ArrayList<>();
    public volatile int acquireState;
    public boolean useFullRange = true;
    public volatile int averaging = 2;
    public volatile int zeroOffset2 = 0;
    public volatile boolean is12Bit = false;
    public final TimebaseControl voltageScale;
    public volatile double sampleSum, sampleSumB;
    public volatile int readCount, lastOffset, packedCount, resolution;
    public volatile short rawSample, rawSampleB;

    public OscilloscopeDevice(ScopeController5 eng, DeviceState state) {
        notifyEnabled = false;
        modelCode = 789943875;
        deviceState = state;
        listener = eng;
        usbChannel = eng.transport;

        autoMode = false;
        maxLevel = 6;
        frameLength = 1000;
        gainEnabled = true;
        enabled = false;

        firmware = new DeviceHeader(this);
        sampleBuffer = new short[6144];
        mainTask = new DelayedTask(5, new DataTask(this, 0), 0);
        pollTask = new DelayedTask(3, new DataTask(this, 4), 0);
        extraTask = new DelayedTask(4, new DataTask(this, 5), 0);

        controlLink = new ScopeConnection3(eng.transport, this, state);
        controlLink.callback = new ApiCallback2(this, 7);
        
        voltageScale = new TimebaseControl(controlLink,(double) 9600 * 10000);
        heartbeat = new PeriodicTimer(this);
        controlLink.open();
    }

    public static void setChannelRange(OscilloscopeDevice obj, int req, int channelIndex) {
        if (req > obj.channels[channelIndex].ranges.length - 1)
            req = obj.channels[channelIndex].ranges.length - 1;
        int msg = obj.channels[channelIndex].ranges[req].weight << 8;
        if (channelIndex == 0)
            msg += 0x01;
        else
            msg += 0x02;
        obj.controlLink.sendCommand('\u0001', msg, 0x00, null);
        obj.superSetChannelGain(channelIndex, req);
        if (obj.listener.isStopping())
            obj.taskQueue.schedule(obj.pollTask);
    }

    public static void applyRangeResponse(OscilloscopeDevice obj, int rangeIndex, byte[] value) {
        if (value == null) {
            obj.listener.setSize(200);
            return;
        }
        switch (value[0] & 0xFF) {
        case 0:
            obj.zeroOffset2 = 2048;
            obj.setParam(12.0D, 0);
            break;
        case 1:
            obj.zeroOffset2 = 512;
            obj.setParam(10.0D, 0);
            break;
        case 2:
            obj.zeroOffset2 = 128;
            obj.setParam(8.0D, 0);
            obj.setParam(8.0D, 1);
            break;
        case 240:
            // Device rejected the request: ask again for the same range
            obj.selectRange(rangeIndex);
            return;
        }
        if ((value[1] & 0xFF) == 1) obj.is12Bit = true; else obj.is12Bit = false;
        try {
            Thread.sleep(50L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        obj.superSetRange(rangeIndex);
        if (obj.getRanges()[rangeIndex].step != 0)
            obj.blockSize = obj.getRanges()[rangeIndex].step;
        if (obj.getRanges()[rangeIndex].frequency > 200000.0D)
            obj.setParam(9.0D, 1);
        else if (obj.getRanges()[rangeIndex].frequency > 12000.0D)
            obj.setParam(10.0D, 1);
        else
            obj.setParam(11.0D, 1);
        if (obj.getCurrentRange().flag == 0)
            obj.mainTask.attempts = 15000;
        else
            obj.mainTask.attempts = 0;
        obj.superSetFilter(0);
        obj.sendChannelConfig(false);
        if (obj.listener.isStopping() && obj.acquireState == 6)
            obj.startStreaming();
    }

    @Override
    public final void resetSettings() {
        final double[][] a = {{0.0D, 0.0D, 0.0D, 0.0D, 0.0D}, {0.0D, 0.0D, 0.0D, 0.0D, 0.0D}};
        settings.setPrimaryValues(new double[][] {{0.0D, 0.0D, 0.0D, 0.0D, 0.0D}, {0.0D, 0.0D, 0.0D, 0.0D, 0.0D}}, a, a);
        double[][] b = {{1.0D, 1.0D, 1.0D, 1.0D, 1.0D}, {1.0D, 1.0D, 1.0D, 1.0D, 1.0D}};
        settings.setScales(b);
        controlLink.sendCommand('\n', 0, 0x0100, null);
    }

    @Override
    public final void setChannelGain(int channelIndex, int gainIndex) {
        if (gainIndex < 0) return;
        if (listener.isStopping())
            taskQueue.schedule(extraTask);
        taskQueue.enqueue(new ScopeTask4(this, gainIndex, channelIndex, 0));
    }

    @Override
    public final void setBand(int channelIndex, int bandIndex) {
        if (listener.isStopping())
            taskQueue.schedule(extraTask);
        taskQueue.enqueue(new ScopeTask4(this, channelIndex, bandIndex, 2));
    }

    @Override
    public final void setControl(int controlIndex, int value) {
        if (controls[controlIndex].selected == value) return;
        if (listener.isStopping())
            listener.stopAcquisition();
        taskQueue.enqueue(new ScopeTask4(this, controlIndex, value, 1));
    }

    @Override
    public final void setParam(double param, int index) {
        if (voltageScale.onParameter(param, index)) return;
        super.setParam(param, index);
    }

    @Override
    public final void setRange(int req) {
        taskQueue.enqueue(new DeferredTask(req, 7, this));
    }

    @Override
    public final void setViewIndex(int viewIndex) {
        super.setViewIndex(viewIndex);
        sendChannelConfig(true);
    }

    @Override
    public final void setLevel(double level) {
        if (getCurrentChannel() == null) return;
        applyTimeBase(level);
        super.setLevel(useFullRange
                ? getCurrentChannel().computeSample(timeDivision / 2)
                : getCurrentChannel().computeSample(timeDivision - getCurrentChannel().halfCount));
        sendChannelConfig(true);
    }

    @Override
    public final void setFilter(int filterMode) {
        if (filterMode != 0) applyTimeBase(TriggerController.instance.scale);
        super.setFilter(filterMode);
        sendChannelConfig(true);
    }

    @Override
    public final void setScale(int scale) {
        super.setScale(scale);
        sendChannelConfig(true);
    }

    @Override
    public final boolean canStart() {
        if (notifyEnabled)
            taskQueue.schedule(pollTask);
        return true;
    }

    @Override
    public final void onStop() {
        if (taskQueue == null || extraTask == null) return;
        taskQueue.schedule(extraTask);
    }

    public final void applyTimeBase(double level) {
        timeDivision = getCurrentChannel().toPixel(level, useFullRange);
        if (resolution == 8) {
            if (timeDivision > 250) timeDivision = 250;
            if (timeDivision < 5) timeDivision = 5;
        } else {
            if (timeDivision > 4088) timeDivision = 4088;
            if (timeDivision < 8) timeDivision = 8;
        }
    }

    public final void readSamples(final int channelIndex) {
        if (acquireState != 7 || !listener.isStopping())
            return;

        Process.setThreadPriority(-20);
        channels[channelIndex].resetAccumulators();

        try {
            outIndex = 0;
            frameLength = packetSize / (blockSize * 2);

            if (is12Bit) {
                readCount = usbChannel.connection.bulkTransfer(usbChannel.usbInterface.getEndpoint(0), transferBuffer, 3072, 1000);
            } else {
                readCount = usbChannel.readBulk(transferBuffer);
            }

            if (readCount < 1) {
                if (readCount == -1) Thread.sleep(10L);
            } else {
                HexCodec.toHex(transferBuffer);

                analyzer.loadSettings();

                if (is12Bit) {
                    // Convert 12-bit packed data to 16-bit samples
                    frameLength = readCount * 4 / 3 / (blockSize * 2);
                    sampleIndex = 0;
                    lastOffset = 0;
                    while (sampleIndex < readCount) {
                        sampleBuffer[lastOffset++] = (short) (((transferBuffer[sampleIndex + 1] & 0xF0) << 4) | transferBuffer[sampleIndex + 3] & 0xFF);
                        sampleBuffer[lastOffset++] = (short) (((transferBuffer[sampleIndex + 1] & 0x0F) << 8) | transferBuffer[sampleIndex + 2] & 0xFF);
                        sampleBuffer[lastOffset++] = (short) (((transferBuffer[sampleIndex] & 0xF0) << 4) | transferBuffer[sampleIndex + 5] & 0xFF);
                        sampleBuffer[lastOffset++] = (short) (((transferBuffer[sampleIndex] & 0x0F) << 8) | transferBuffer[sampleIndex + 4] & 0xFF);
                        sampleIndex += 6;
                    }

                    readCount = 0;
                    sampleIndex = 0;
                    while (sampleIndex < lastOffset) {
                        blockOffset = 0;
                        sampleSum = 0.0;
                        packedCount = 0;
                        while (packedCount < blockSize) {
                            sampleSum += sampleBuffer[readCount++] - zeroOffset2;
                            ++packedCount;
                            ++sampleIndex;
                        }

                        sampleSum /= blockSize;
                        sampleSum /= averaging;
                        floatBuffers[channelIndex][outIndex] = channels[channelIndex].computeSample(sampleSum);
                        shortBuffers[channelIndex][outIndex] = (short) sampleSum;
                        analyzer.processSample(floatBuffers[TriggerController.instance.index][outIndex]);
                        ++outIndex;
                    }
                } else if (resolution == 8) {
                    frameLength = readCount / blockSize;
                    sampleIndex = 0;
                    while (sampleIndex < readCount) {
                        blockOffset = 0;
                        sampleSum = 0.0;
                        lastOffset = 0;
                        while (lastOffset < blockSize) {
                            rawSample = (short) (transferBuffer[sampleIndex] & 255);
                            sampleSum += rawSample - zeroOffset2;
                            ++lastOffset;
                            ++sampleIndex;
                        }

                        sampleSum /= blockSize;
                        sampleSum /= averaging;
                        floatBuffers[channelIndex][outIndex] = channels[channelIndex].computeSample(sampleSum);
                        shortBuffers[channelIndex][outIndex] = (short) sampleSum;
                        analyzer.processSample(floatBuffers[TriggerController.instance.index][outIndex]);
                        ++outIndex;
                    }
                } else {
                    frameLength = readCount / (blockSize * 2);
                    sampleIndex = 0;
                    while (sampleIndex < readCount) {
                        blockOffset = 0;
                        sampleSum = 0.0;
                        lastOffset = 0;
                        while (lastOffset < blockSize) {
                            rawSample = (short) (((transferBuffer[sampleIndex + 1] & 15) << 8) | (transferBuffer[sampleIndex] & 255));
                            sampleSum += rawSample - zeroOffset2;
                            ++lastOffset;
                            sampleIndex += 2;
                        }

                        sampleSum /= blockSize;
                        sampleSum /= averaging;
                        floatBuffers[channelIndex][outIndex] = channels[channelIndex].computeSample(sampleSum);
                        shortBuffers[channelIndex][outIndex] = (short) sampleSum;
                        analyzer.processSample(floatBuffers[TriggerController.instance.index][outIndex]);
                        ++outIndex;
                    }
                }

                channels[channelIndex].computeStats(frameLength);
                if (listener != null && listener.isStopping()) listener.setSize(9);

                autoAdjustBand(this, channels[channelIndex], 0);
            }

        } catch (NullPointerException | InterruptedException npe) {
            npe.printStackTrace();
        }

        if (listener.isStopping())
            taskQueue.schedule(mainTask);
    }

    public final void sendChannelConfig(boolean restart) {
        byte couplingCode = 0;
        switch (TriggerController.instance.mode) {
        case 1:
            couplingCode = 1;
            break;
        case 2:
            couplingCode = 2;
            break;
        }
        byte filterCode = 0;
        if (TriggerController.instance.flags != 0)
            filterCode = 1;
        if (restart) {
            if (listener.isStopping() && acquireState == 7)
                taskQueue.schedule(extraTask);
            taskQueue.enqueue(new EngineRunnable(this, couplingCode, filterCode));
            return;
        }
        int msg = couplingCode | (filterCode << 8) | (TriggerController.instance.index << 9);
        controlLink.sendCommand('\u0003', msg, timeDivision, null);
    }

    public final void selectRange(int req) {
        if (req < 0) req = 0;
        if (req >= getRanges().length) req = getRanges().length - 1;
        int msg = getRanges()[req].weight;
        controlLink.readControl('\u0002', msg, new ServerResponseHandler(req, this, 1));
    }

    public final void startStreaming() {
        if (controlLink.isSupported()) {
            if (activeCount == 1) {
                if (channels[0].isActive())
                    mainTask = new DelayedTask(5, new DataTask(this, 6), 0);
                else
                    mainTask = new DelayedTask(5, new DataTask(this, 1), 0);
            }
            if (activeCount == 2)
                mainTask = new DelayedTask(5, new DataTask(this, 2), 0);
            if (getCurrentRange().flag == 0)
                mainTask.attempts = 15000;
            else
                mainTask.attempts = 0;
        } else {
            if (controlLink.isConnected()) mainTask = new DelayedTask(5, new DataTask(this, 3), 50);
        }
        controlLink.sendCommand('\u0004', 0, 0, null);
        if (controlLink.isConnected()) controlLink.streamer.start();
        taskQueue.schedule(mainTask);
        acquireState = 7;
    }

    public final void stopStreaming() {
        controlLink.sendCommand('\u0005', 0, 0, null);
        try {
            Thread.sleep(50L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (controlLink.isSupported()) {
            lastOffset = 0;
            while (lastOffset >= 0) {
                try {
                    Thread.sleep(50L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                lastOffset = usbChannel.connection.bulkTransfer(usbChannel.usbInterface.getEndpoint(0), transferBuffer, 3072, 100);
            }
        }
        acquireState = 6;
    }

    @Override
    public final void writeShorts(short[] values, int length) {}

    @Override
    public final void writeBytes(byte[] value, int command, int length) {
        heartbeat.touch();
        switch (command) {
        case 0:
            if (length >= 1) {
                if (notifyEnabled) {
                    firmware.parseHeader(value, true);
                    return;
                }
                controls = new OptionGroup[10];
                controls[0] = new OptionGroup(R.string.settingsTitleModel, new String[] { hexToString("4853343032") }, 0);
                controls[1] = new OptionGroup(R.string.settingsTitleHWInput, new String[] { "0-V (Polar)", "±V (Bypolar)", "PRO", "V/A" }, 0);
                controls[3] = new OptionGroup(R.string.settingsTitleHWINEnable, new String[] { "N", "Y" }, 0);
                if (!firmware.parseHeader(value, true) || value == null || length < 16) {
                    listener.setSize(23);
                    return;
                }

                packetSize = firmware.bufferSize;
                transferBuffer = new byte[packetSize];

                modelCode = 789943875;
                deviceId = hexToString("4853343032");

                switch (firmware.inputRange) {
                case 0:
                    useFullRange = true;
                    averaging = 1;
                    zeroOffset2 = 0;
                    bands = new ChannelRange[] { new ChannelRange(5.0, 3) };
                    break;
                case 1:
                    useFullRange = false;
                    averaging = 1;
                    zeroOffset2 = 2048;
                    bands = new ChannelRange[] { new ChannelRange(5.0, 3) };
                    break;
                case 2:
                case 3:
                    useFullRange = false;
                    averaging = 1;
                    zeroOffset2 = 2048;
                    bands = new ChannelRange[] { new ChannelRange(0.520625, 8), new ChannelRange(1.666, 6), new ChannelRange(4.165, 3),
                            new ChannelRange(8.33, 2), new ChannelRange(16.66, 1) };
                    break;
                case 4:
                    useFullRange = false;
                    averaging = 1;
                    zeroOffset2 = 2048;
                    bands = new ChannelRange[] { new ChannelRange(0.520625, 8), new ChannelRange(1.666, 6), new ChannelRange(4.165, 3),
                            new ChannelRange(8.33, 2), new ChannelRange(16.66, 1) };
                }
                autoMode = true;

                if (value.length > 16 && value[16] != 0) {
                    int var = MainActivity.getInstance().c11(Arrays.copyOfRange(value, 16, 24), 8) + 1;
                    controlLink.sendCommand('\0', var >> 16 & 0xFFFF, var & 0xFFFF, null);
                }

                init(listener, firmware.channels, 12, value, length);

                if (firmware.inputRange == 4) {
                    channels[1].ranges = new ChannelRange[] { new ChannelRange(1.71321875, 8), new ChannelRange(5.4823, 6) };
                    channels[1].rangeLabels = new ChannelRange[channels[1].ranges.length];
                    for (channels[1].loopIndex = 0; channels[1].loopIndex < channels[1].ranges.length; channels[1].loopIndex++)
                        channels[1].rangeLabels[channels[1].loopIndex] = new ChannelRange((new StringBuilder("±")).append(channels[1].ranges[channels[1].loopIndex].frequency).append("V").toString(), channels[1].ranges[channels[1].loopIndex].frequency);
                    channels[1].precision = 7;
                    channels[1].setRangeIndex(0);
                }

                pending.add(voltageScale);

                // Read calibration / settings from firmware
                if (firmware.payload != null) {
                    byte[] p = firmware.payload;
                    double scale0 = DeviceHeader.readIntAsDouble(p, 20);
                    double scale1 = DeviceHeader.readIntAsDouble(p, 30);
                    if (scale0 > 100.0D) scale0 = 1.0D;
                    if (scale1 > 100.0D) scale1 = 1.0D;

                    double[][] zeros = { {0.0D, 0.0D, 0.0D, 0.0D, 0.0D}, {0.0D, 0.0D, 0.0D, 0.0D, 0.0D} };
                    double[][] offsets = { {DeviceHeader.readVoltage(p, 0), DeviceHeader.readVoltage(p, 2), DeviceHeader.readVoltage(p, 4), DeviceHeader.readVoltage(p, 6), DeviceHeader.readVoltage(p, 8)},
                                           {DeviceHeader.readVoltage(p, 10), DeviceHeader.readVoltage(p, 12), DeviceHeader.readVoltage(p, 14), DeviceHeader.readVoltage(p, 16), DeviceHeader.readVoltage(p, 18)} };
                    double[][] scales = { {scale0, scale0, scale0, scale0, scale0}, {scale1, scale1, scale1, scale1, scale1} };
                    ((SoundEngine) firmware.host).settings.setPrimaryValues(offsets, zeros, zeros);
                    ((SoundEngine) firmware.host).settings.setScales(scales);
                }
                new TaskThread(this, 7).start();
                return;
            }
            break;
        case 2:
            if (value == null) break;
            switch (value[0] & 0xFF) {
            case 1:
                zeroOffset2 = 512;
                setParam(10.0D, 0);
                break;
            case 0:
                zeroOffset2 = 2048;
                setParam(12.0D, 0);
                break;
            case 2:
                zeroOffset2 = 128;
                setParam(8.0D, 0);
                setParam(8.0D, 1);
            }
            if ((value[1] & 0xFF) == 1) is12Bit = true; else is12Bit = false;
            break;
        case 240:
            if (value == null || length < 8) break;
            short eventType = (short) (255 - value[1] & 0xFF);
            deviceState.statusCode = value[6] << 8 & 0xFF00 | value[7] & 0xFF;
            if (eventType == 1) {
                listener.setSize(1813);
            } else if (eventType == 2) {
                listener.setSize(1809);
            } else if (eventType == 4) {
                listener.setSize(1810);
            } else if (eventType == 8) {
                listener.setSize(1800);
            }
        }
    }

    @Override
    public final DeviceTransport getSource() {
        return controlLink;
    }

    @Override
    public final void setSize(int taskId) {
        switch (taskId) {
        case 23:
            controlLink.disconnect();
            if (listener != null) listener.setSize(23);
            break;
        case 1901:
            listener.setSize(1901);
            break;
        case 1902:
        case 1903:
            resetSettings();
            break;
        case 1904:
            int wIndex = 0x10;
            double[] voltages = settings.getPrimaryRow(0);
            for (double b : voltages) {
                short code = DeviceHeader.toFixedShort(b);
                controlLink.sendCommand('\n', code, wIndex, null);
                wIndex += 2;
            }
            voltages = settings.getPrimaryRow(1);
            for (double b : voltages) {
                short code = DeviceHeader.toFixedShort(b);
                controlLink.sendCommand('\n', code, wIndex, null);
                wIndex += 2;
            }
            controlLink.sendCommand('\n', 0, 0x200, null);
            break;
        case 1905:
            final int ioChannelIndex = listener.sequencer.index;
            if (firmware.model == 1 || firmware.inputRange == 3) {
                double val = settings.getScaleRow(ioChannelIndex)[4];
                double[] new_val = { val, val, val, val, val };
                settings.scaleValues[ioChannelIndex] = new_val;
                settings.save();
            }
            int idx = ioChannelIndex == 1 ? 46 : 36;
            int d = (int) (settings.getScaledValue(ioChannelIndex) * 1024.0D * 16.0D);
            controlLink.sendCommand('\n', (d >> 16) & 0xFFFF, idx, null);
            controlLink.sendCommand('\n', d & 0xFFFF, idx += 2, null);
            controlLink.sendCommand('\n', 0, 0x200, null);
            break;
        }
        super.setSize(taskId);
    }

    @Override
    public final void release() {
        controlLink.disconnect();
        if (heartbeat != null) heartbeat.stop();
        super.release();
    }

    @Override
    public final String getInfoText() {
        String info = deviceId + " Oscilloscope" +
                "<br/>Firmware v." + firmware.firmwareMajor + "." + firmware.firmwareMinor +
                "<br/>MCU: ";
        switch (firmware.hwGen) {
        case 1:
            info = info + "STM32F401";
            break;
        case 2:
            info = info + "STM32F411";
        }
        info = info + " (0x" + Integer.toHexString(firmware.recordLength) + ")";
        if (controlLink.isConnected())
            info = info + "<br/>Battery: " + deviceState.statusCode / 10 / 100.0F + "V";
        return info;
    }

    @Override
    public final double getBandValue(int index) {
        double val = voltageScale.getValue(index);
        if (val >= 0.0D) return val;
        return super.getBandValue(index);
    }

    private void superSetChannelGain(int channelIndex, int gainIndex) {
        super.setChannelGain(channelIndex, gainIndex);
    }

    private void superSetRange(int req) {
        super.setRange(req);
    }

    private void superSetFilter(int filterMode) {
        super.setFilter(filterMode);
    }
}
