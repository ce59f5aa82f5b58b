package com.mideto;

// --------------------------------------------------------------------------------
public class HsAccelDevice extends SoundEngine implements SampleSink {

    public final DeviceState deviceInfo;
    public SlotTable channelInfo;
    public volatile ScopeConnection3 connection;

    public final short[] samples;
    public final HeaderParser hardwareInfo;
    public byte[] rawBuffer;

    public volatile int bufferSize = 1600;
    public int sampleCount;
    public final PeriodicTimer keepAlive;
    public volatile int state2;
    public int readIndex;
    public double sumX, sumY, sumZ;


    // --------------------------------------------------------------------------------
    public HsAccelDevice(ScopeController5 listener, DeviceState deviceTag) {

        this.deviceInfo = deviceTag;
        this.listener = listener;
        UsbScopeDevice transport = listener.transport;
        this.modelCode = 684366251;
        this.mainTask = new DelayedTask(5, new DelayedAction(this, 0), 50);
        this.pollTask = new DelayedTask(3, new DelayedAction(this, 1), 0);
        this.extraTask = new DelayedTask(4, new DelayedAction(this, 2), 0);
        this.maxLevel = 2;
        this.frameLength = 1000;
        this.gainEnabled = false;
        this.autoMode = false;
        this.enabled = false;

        hardwareInfo = new HeaderParser(this);

        samples = new short[1500];

        connection = new ScopeConnection3(listener.transport, this, deviceTag);
        connection.callback = new ApiCallback2(this, 9);
        keepAlive = new PeriodicTimer(this);
        connection.open();
    }

    // --------------------------------------------------------------------------------
    @Override
    public final void onStop() {

        if ((this.taskQueue != null) && (this.extraTask != null))
            this.taskQueue.schedule(extraTask);
    }

    // --------------------------------------------------------------------------------
    @Override
    public final void setSize(int size) {

        switch (size) {
            case 23:
                connection.disconnect();
                if (listener != null)
                    listener.setSize(23);
                break;
            case 1901:
                listener.setSize(1901);
                break;
            case 1902:
            case 1903:
                resetSettings();
                break;
            case 1904: {
                int index = 16;
                for (double level : settings.getPrimaryRow(0)) {
                    short packed = DeviceHeader.toFixedShort(level);
                    connection.sendCommand('\n', packed, index, null);
                    index = index + 2;
                }
                for (double level : settings.getPrimaryRow(1)) {
                    short packed = DeviceHeader.toFixedShort(level);
                    connection.sendCommand('\n', packed, index, null);
                    index = index + 2;
                }
                connection.sendCommand('\n', 0, 512, null);
                break;
            }
            case 1905: {
                int channel = listener.sequencer.mode;
                double[] scaleRow = settings.getScaleRow(channel);
                double scaleValue = scaleRow[scaleRow.length - 1];
                settings.scaleValues[channel] = new double[]{scaleValue, scaleValue, scaleValue, scaleValue, scaleValue};
                settings.save();
                int addr = channel == 1 ? 46 : 36;
                int packed = (int) (settings.getScaledValue(channel) * 1024.0 * 16.0);
                connection.sendCommand('\n', (packed >> 16) & 0xFFFF, addr, null);
                connection.sendCommand('\n', packed & 0xFFFF, addr + 2, null);
                connection.sendCommand('\n', 0, 512, null);
                break;
            }
        }
        super.setSize(size);
    }

    // --------------------------------------------------------------------------------
    @Override
    public final void writeBytes(byte[] data, int size, int tag) {

        keepAlive.touch();
        switch (size) {
            case 2: {
                if (data != null) {
                    byte value = data[0];
                    setParam(16.0d, 0);
                    setParam(10.0d, 1);
                    return;
                }
                return;
            }
            case 240:
                if (data == null || tag < 8)
                    return;
                deviceInfo.statusCode = ((data[6] << 8) & 0xFF00) | (data[7] & 255);
                return;
            case 0: {
                if (tag < 1)
                    return;
                this.controls[0] = null;
                this.controls[1] = null;
                this.controls[2] = null;
                this.controls[3] = null;
                if (!hardwareInfo.parseHeader(data) || data == null || tag < 16) {
                    listener.setSize(23);
                    return;
                }
                this.rawBuffer = new byte[bufferSize];
                if (hardwareInfo.highNibble == 0) {
                    this.bands = new ChannelRange[]{new ChannelRange(2.0d, 0), new ChannelRange(4.0d, 1), new ChannelRange(8.0d, 2), new ChannelRange(16.0d, 3)};

                    this.selectRange(new ChannelRange[]{new ChannelRange(400.0d, 12, 1, 1), new ChannelRange(800.0d, 13, 1, 1), new ChannelRange(1600.0d, 14, 1, 1), new ChannelRange(3200.0d, 15, 1, 1), new ChannelRange(3200.0d, 15)}, 0.0, 5000.0);
                }
                if ((hardwareInfo.lowNibble & 3) == 0 || (hardwareInfo.lowNibble & 3) == 1) {
                    super.init(this.listener, 3, 16, data, tag);
                    if (hardwareInfo.names[0].isEmpty())
                        this.getChannel(0).label = "CH-X";
                    else
                        this.getChannel(0).label = hardwareInfo.names[0];

                    if (hardwareInfo.names[1].isEmpty())
                        this.getChannel(1).label = "CH-Y";
                    else
                        this.getChannel(1).label = hardwareInfo.names[1];

                    if (hardwareInfo.names[2].isEmpty())
                        this.getChannel(2).label = "CH-Z";
                    else
                        this.getChannel(2).label = hardwareInfo.names[2];

                } else {
                    super.init(this.listener, 2, 16, data, tag);
                    if (hardwareInfo.names[0].isEmpty())
                        this.getChannel(0).label = "X1";
                    else
                        this.getChannel(0).label = hardwareInfo.names[0];

                    if (hardwareInfo.names[1].isEmpty())
                        this.getChannel(1).label = "X2";
                    else
                        this.getChannel(1).label = hardwareInfo.names[1];
                }
                this.channelInfo = new SlotTable(2, null);
                channelInfo.setSlotLabel(0, "L0");
                channelInfo.setSlotLabel(1, "L1");
                setParam(18.0, 11);
                setParam(10.0, 1);
                this.highResMode = (hardwareInfo.flags == 1);
                for (int i = 0; i < this.bandLimit; i++) {
                    setChannelGain(i, settings.maxIndices[i]);
                    setBand(i, settings.modes[i]);
                }
                this.setRange(settings.defaultIndex);
                this.taskQueue.post(new DelayedAction(this, 4));
                notifyEnabled = true;
                new TaskThread(this, 9).start();
                return;
            }
            case 5: {
                if (listener.isStopping()) {
                    listener.setState(6);
                    listener.sessionLog.stop();
                }
                return;
            }
        }
    }

    // --------------------------------------------------------------------------------
    @Override
    public final void writeShorts(short[] data, int size) {

    }

    // --------------------------------------------------------------------------------
    @Override
    public final void resetSettings() {

        double[][] zeroData = new double[][]{{0.0d, 0.0d, 0.0d, 0.0d}, {0.0d, 0.0d, 0.0d, 0.0d}, {0.0d, 0.0d, 0.0d, 0.0d}};
        settings.setPrimaryValues(new double[][]{{0.0d, 0.0d, 0.0d, 0.0d}, {0.0d, 0.0d, 0.0d, 0.0d}, {0.0d, 0.0d, 0.0d, 0.0d}}, zeroData, zeroData);
        settings.setScales(new double[][]{{1.0d, 1.0d, 1.0d, 1.0d}, {1.0d, 1.0d, 1.0d, 1.0d}, {1.0d, 1.0d, 1.0d, 1.0d}});
        connection.sendCommand('\n', 0, 256, null);
    }

    // --------------------------------------------------------------------------------
    @Override
    public final DeviceTransport getSource() {

        return connection;
    }

    // --------------------------------------------------------------------------------
    @Override
    public final void setFilter(int index) {

        // the filter is only allowed from 4000 upwards
        if (getRanges() != null)
        {
            double freq = this.getRanges()[this.rangeIndex].frequency;
            if ((freq < 4000.0) && (index != 0))
                index = 0;
        }

        if (index != 0)
        {
            double level = TriggerController.instance.scale;

            getCurrentChannel().toPixel(level, false);
        }

        super.setFilter(index);
    }

    // --------------------------------------------------------------------------------
    @Override
    public final void setBand(int band, int index) {

        if (listener.isStopping())
            this.taskQueue.schedule(extraTask);

        this.taskQueue.post(new EngineTask(this, band, index, 0));
    }

    // --------------------------------------------------------------------------------
    @Override
    public final void release() {

        connection.disconnect();

        if (keepAlive != null)
            keepAlive.stop();

        super.release();
    }

    // --------------------------------------------------------------------------------
    public final void startStreaming() {

        // return if no sensor was found
        if ((hardwareInfo.lowNibble & 3) == 0)
            return;

        connection.sendCommand('\u0004', 0, 0, null);
        connection.streamer.start();
        this.taskQueue.schedule(mainTask);
        state2 = 7;
    }

    // --------------------------------------------------------------------------------
    public final void processData() {

        if ((state2 == 7) && listener.isStopping()) {

            android.os.Process.setThreadPriority(-20);

            // take the bytes buffered from the stream
            byte[] data = connection.streamer.buffer.acquireReady();
            if (data != null) {
                keepAlive.touch();

                if ((hardwareInfo.lowNibble & 3) == 1) {

                    // single mode --------------------------------

                    int size = connection.streamer.currentSample();

                    try {
                        outIndex = 0;
                        if ((hardwareInfo.highNibble != 0) && (hardwareInfo.highNibble != 2)) {

                            // two bytes per sample
                            frameLength = size / (this.blockSize * 2);

                            // copy data to rawBuffer
                            System.arraycopy(data, 0, rawBuffer, 0, size);

                            analyzer.loadSettings();
                            channels[0].resetAccumulators();

                            sampleCount = 0;
                            readIndex = 0;

                            // prepare raw data for processing
                            while (readIndex < size) {

                                // high byte first, both bytes unsigned
                                int sample = (rawBuffer[readIndex] & 0xFF) << 8;

                                sample |= rawBuffer[readIndex + 1] & 0xFF;

                                samples[sampleCount++] = (short) (sample & 0xFFFF);
                                readIndex += 2;
                            }

                            byte[] triggerLevels = channelInfo.buffer;
                            readIndex = 0;

                            // average blockSize samples into one output point
                            while (readIndex < sampleCount - (blockSize - 1) * 2) {
                                sumX = 0.0;
                                averageCount = 0;
                                while (averageCount < blockSize) {
                                    // low 12 bits, centred on 2048
                                    sumX = (samples[readIndex] & 0xFFF) - 2048.0 + sumX;
                                    averageCount++;
                                    readIndex++;
                                }
                                sumX = sumX / blockSize;

                                floatBuffers[0][outIndex] = channels[0].computeSample(sumX);
                                shortBuffers[0][outIndex] = (short) sumX;
                                // top two bits of the last sample
                                triggerLevels[outIndex] = (byte) ((samples[readIndex - 1] & 0xC000) >> 14);

                                analyzer.processSample(floatBuffers[TriggerController.instance.index][outIndex]);

                                outIndex++;
                            }
                            channels[0].computeStats(frameLength);

                            if (listener != null) {
                                if (listener.isStopping() && analyzer.isReady())
                                    listener.setSize(9);
                            }

                        } else {

                            // four bytes per sample group
                            frameLength = size / (this.blockSize * 4);

                            // copy data to rawBuffer
                            System.arraycopy(data, 0, rawBuffer, 0, size);

                            analyzer.loadSettings();
                            channels[0].resetAccumulators();
                            channels[1].resetAccumulators();
                            channels[2].resetAccumulators();

                            readIndex = 0;
                            sampleIndex = 0;

                            // prepare raw data for processing
                            while (readIndex < size) {

                                // the first byte carries the two high bits of each channel
                                int sample1 = ((rawBuffer[readIndex] & 0x03) << 8);
                                sample1 |= (rawBuffer[readIndex + 1] & 0xFF);
                                samples[sampleIndex++] = (short) ((sample1 << 6) & 0xFFFF);

                                int sample2 = ((rawBuffer[readIndex] & 0x0C) << 6);
                                sample2 |= (rawBuffer[readIndex + 2] & 0xFF);
                                samples[sampleIndex++] = (short) ((sample2 << 6) & 0xFFFF);

                                int sample3 = ((rawBuffer[readIndex] & 0x30) << 4);
                                sample3 |= (rawBuffer[readIndex + 3] & 0xFF);
                                samples[sampleIndex++] = (short) ((sample3 << 6) & 0xFFFF);

                                int sample4 = ((rawBuffer[readIndex] & 0xC0) >> 6);
                                samples[sampleIndex++] = (short) ((sample4 << 0) & 0xFFFF);
                                readIndex += 4;
                            }
                            byte[] triggerLevels = channelInfo.buffer;
                            readIndex = 0;

                            // average blockSize sample groups into one output point
                            while (readIndex < size - (blockSize - 1) * 4) {
                                sumX = 0.0;
                                sumY = 0.0;
                                sumZ = 0.0;
                                averageCount = 0;
                                while (averageCount < blockSize) {
                                    sumX = sumX + samples[readIndex];
                                    sumY = sumY + samples[readIndex + 1];
                                    sumZ = sumZ + samples[readIndex + 2];
                                    averageCount++;
                                    readIndex += 4;
                                }
                                sumX = sumX / blockSize;
                                sumY = sumY / blockSize;
                                sumZ = sumZ / blockSize;

                                floatBuffers[0][outIndex] = channels[0].computeSample(sumX);
                                shortBuffers[0][outIndex] = (short) sumX;

                                floatBuffers[1][outIndex] = channels[1].computeSample(sumY);
                                shortBuffers[1][outIndex] = (short) sumY;

                                floatBuffers[2][outIndex] = channels[2].computeSample(sumZ);
                                shortBuffers[2][outIndex] = (short) sumZ;

                                triggerLevels[outIndex] = (byte)samples[readIndex - 1];

                                analyzer.processSample(floatBuffers[TriggerController.instance.index][outIndex]);

                                outIndex++;
                            }
                            channels[0].computeStats(frameLength);
                            channels[1].computeStats(frameLength);
                            channels[2].computeStats(frameLength);

                            if (listener != null) {
                                if (listener.isStopping() && analyzer.isReady())
                                    listener.setSize(9);
                            }
                        }
                    } catch (NullPointerException e) {
                    }

                }

                if ((hardwareInfo.lowNibble & 3) == 2) {

                    // dual mode ----------------------------------

                    int size = connection.streamer.currentSample();

                    try {
                        outIndex = 0;
                        frameLength = size / (this.blockSize * 4);

                        // copy data to rawBuffer
                        System.arraycopy(data, 0, rawBuffer, 0, size);

                        analyzer.loadSettings();
                        channels[0].resetAccumulators();
                        channels[1].resetAccumulators();

                        // prepare raw data for processing
                        for (int i = 0, j = 0; i < size; i += 4, j += 4) {

                            // shift rawBuffer[0] byte
                            int sampleX = ((rawBuffer[i] & 0x03) << 8);

                            // Add rawBuffer[1] byte (unsigned)
                            sampleX |= (rawBuffer[i + 1] & 0xFF);
                            samples[j] = (short) ((sampleX << 6) & 0xFFFF);

                            // shift rawBuffer[0] byte
                            int sampleY = ((rawBuffer[i] & 0x0C) << 6);

                            // Add rawBuffer[2] byte (unsigned)
                            sampleY |= (rawBuffer[i + 2] & 0xFF);
                            samples[j + 1] = (short) ((sampleY << 6) & 0xFFFF);

                            // shift rawBuffer[0] byte
                            int sampleZ = ((rawBuffer[i] & 0x30) << 4);

                            // Add rawBuffer[3] byte (unsigned)
                            sampleZ |= (rawBuffer[i + 3] & 0xFF);
                            samples[j + 2] = (short) ((sampleZ << 6) & 0xFFFF);

                            samples[j + 3] = (short) (((rawBuffer[i] & 0xC0) >> 6) & 0xFFFF);
                        }
                        byte[] triggerLevels = channelInfo.buffer;

                        int index = 0;
                        while (index < size - (blockSize - 1) * 4) {
                            sumX = 0.0;
                            sumY = 0.0;
                            sumZ = 0.0;
                            averageCount = 0;
                            while (averageCount < blockSize) {
                                sumX += samples[index];
                                sumY += samples[index + 1];
                                sumZ += samples[index + 2];
                                averageCount++;
                                index += 4;
                            }
                            sumX = sumX / blockSize;
                            sumY = sumY / blockSize;
                            sumZ = sumZ / blockSize;

                            floatBuffers[0][outIndex] = channels[0].computeSample(sumX);
                            shortBuffers[0][outIndex] = (short) sumX;

                            floatBuffers[1][outIndex] = channels[1].computeSample(sumY);
                            shortBuffers[1][outIndex] = (short) sumY;

                            triggerLevels[outIndex] = (byte)samples[index - 1];

                            analyzer.processSample(floatBuffers[TriggerController.instance.index][outIndex]);

                            outIndex++;
                        }
                        channels[0].computeStats(frameLength);
                        channels[1].computeStats(frameLength);

                        if (listener != null) {
                            if (listener.isStopping() && analyzer.isReady())
                                listener.setSize(9);
                        }

                    } catch (NullPointerException e) {
                    }
                }
                // release the stream buffer
                connection.streamer.releaseBuffer();
            }
            // reschedule for later
            if (listener.isStopping())
                this.taskQueue.schedule(mainTask);
        }
    }


    // --------------------------------------------------------------------------------
    @Override
    public final SlotTable getProvider() {

        return channelInfo;
    }

    // --------------------------------------------------------------------------------
    @Override
    public final String getInfoText() {

        String info = "<span style=\"color:#00BFFF\">HS-ACCEL</span>";
        if ((hardwareInfo.lowNibble & 3) != 0 && hardwareInfo.flags != 1)
            info += "<span style=\"color:#F03030\"> - UNLINCENSED</span>";

        info += "<br/>Sensor: ";

        if ((hardwareInfo.lowNibble & 3) != 0) {

            switch (hardwareInfo.highNibble) {
                case 0:
                    info += "ADXL345";
                    break;
                case 2:
                    info += "S304";
                    break;
            }
        }

        switch (hardwareInfo.lowNibble & 3) {
            case 0:
                info += "<span style=\"color:#fe4646\">not found - check the hardware</span>";
                break;
            case 1:
                info += " (Single)";
                break;
            case 2:
                info += " (Dual)";
                break;
            default:
                info += "";
                break;
        }

        info += "<br/>Firmware: v.";
        info += hardwareInfo.typeCode;
        info += ".";
        info += hardwareInfo.subtype;
        info += "<br/>";

        info += "Battery: ";
        float mV = deviceInfo.statusCode / 10;
        info += mV / 100F;
        info += " V";

        return info;
    }

    // --------------------------------------------------------------------------------
    @Override
    public final double getBandValue(int index) {

        switch (index) {
            case 5:
                return channelInfo.size;
            default:
                return super.getBandValue(index);
        }
    }

    // --------------------------------------------------------------------------------
    @Override
    public final boolean canStart() {

        // return if no sensor was found
        if ((hardwareInfo.lowNibble & 3) == 0)
            return false;

        // create task
        mainTask = new DelayedTask(5, new DelayedAction(this, 3), 50);

        if (notifyEnabled) {
            this.taskQueue.schedule(pollTask);
        }
        return true;
    }

    // --------------------------------------------------------------------------------
    @Override
    public final void setRange(int index) {

        if (highResMode) {

            if (listener.isStopping()) {
                this.taskQueue.schedule(extraTask);
            }
            this.taskQueue.post(new DeviceReconnectTask(this, index, 0));
        } else {
            listener.setSize(200);
        }
    }

    // --------------------------------------------------------------------------------
    @Override
    public final void setControl(int id, int index) {

        if (this.controls[id].selected == index)
            return;

        if (listener.isStopping()) {
            listener.stopAcquisition();
        }
        this.controls[id].selected = index;
        this.taskQueue.post(new DeviceReconnectTask(this, id, 1));
    }

    public static void selectChannel(HsAccelDevice device, int channel, int source) {
        int value = device.bands[channel].weight;

        // dual mode with source 1 sets bit 8
        if (((device.hardwareInfo.lowNibble & 3) == 2) && (source == 1))
            value = value | 0x100;

        device.connection.sendCommand('\u0001', value, 0, null);
        if ((device.hardwareInfo.lowNibble & 3) == 1) {
            // single mode
            device.sampleIndex = 0;
            while (device.sampleIndex < device.bandLimit) {
                device.channels[device.sampleIndex].setValue(channel);
                ++device.sampleIndex;
            }
        }
        device.superSetChannelGain(source, channel);
        if (device.listener.isStopping())
            device.taskQueue.schedule(device.pollTask);
    }


    public static void applyRange(HsAccelDevice device, int index) {

        if (index < 0)
            index = 0;

        if (index >= device.getRanges().length)
            index = device.getRanges().length - 1;

        int value = device.getRanges()[index].weight;

        device.connection.readControl('\u0002', value, new DataForwarder(device, 2));

        device.superSetRange(index);
        // filter
        device.superSetFilter(0);

        if (device.listener.isStopping() && (device.state2 == 6)) {
            device.startStreaming();
        }
    }


    @Override
    public final void setChannelGain(int band, int index)
    {
        if ((index >=0) && (index < this.bands.length)) {
            if (!highResMode) {
                listener.setSize(202);
                return;
                }

            if (listener.isStopping()) {
                    this.taskQueue.schedule(extraTask);
            }

            this.taskQueue.post(new EngineTask(this, index, band, 1));
        }
    }

    @Override
    public final void setLevel(double level)
    {
        if (getCurrentChannel() == null) return;
        int pixel = getCurrentChannel().toPixel(level, false);

        // keep the pixel inside 8..65527
        if (pixel > 0xFFF7) pixel = 0xFFF7;

        if (pixel < 0x8) pixel = 0x8;

        int value = pixel - getCurrentChannel().halfCount;

        super.setLevel(getCurrentChannel().computeSample(value));
    }

    private void superSetChannelGain(int band, int index) {
        super.setChannelGain(band, index);
    }

    private void superSetRange(int index) {
        super.setRange(index);
    }

    private void superSetFilter(int index) {
        super.setFilter(index);
    }

}
