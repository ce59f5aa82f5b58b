package com.mideto;

public class AccelDevice extends SoundEngine implements SampleSink
{
    public final DeviceState battery;
    public final HeaderParser info;
    public volatile ScopeConnection3 link;

    public SlotTable labels;
    public final byte[] rxBuffer;
    public final short[] sampleBuffer;
    public int sampleCounter = 0;
    public volatile int pendingState;
    public final PeriodicTimer dataBuffer;

    public AccelDevice(ScopeController5 handle, DeviceState battery)
    {
        this.battery = battery;
        this.listener = handle;
        this.rxBuffer = new byte[1000];
        this.modelCode = 684366251;
        this.autoMode = false;
        this.maxLevel = 2;
        this.frameLength = 1000;
        this.gainEnabled = false;
        this.enabled = false;
        this.info = new HeaderParser(this);
        this.sampleBuffer = new short[1500];

        this.mainTask = new DelayedTask(5, new PacketReceiveTask(this, 0),50);
        this.pollTask = new DelayedTask(3, new PacketReceiveTask(this, 1),0);
        this.extraTask = new DelayedTask(4, new PacketReceiveTask(this, 2),0);

        this.link = new ScopeConnection3(handle.transport,this, this.battery);
        this.link.callback = new ApiCallback2(this,10);

        this.dataBuffer = new PeriodicTimer(this);
        this.link.open();
    }

    @Override
    public final void resetSettings() {
        double[][] zeros = {
                {0.0, 0.0, 0.0, 0.0},
                {0.0, 0.0, 0.0, 0.0},
                {0.0, 0.0, 0.0, 0.0}
        };

        settings.setPrimaryValues(new double[][]{

                {0.0, 0.0, 0.0, 0.0},
                {0.0, 0.0, 0.0, 0.0},
                {0.0, 0.0, 0.0, 0.0}}, zeros, zeros);

        settings.setScales(new double[][]{{1.0, 1.0, 1.0, 1.0},{1.0, 1.0, 1.0, 1.0},{1.0, 1.0, 1.0, 1.0}});
    }

    @Override
    public final void setChannelGain(int index, int value) {}

    @Override
    public final void setBand(int option, int value)
    {
        taskQueue.post(new CommandTask(this, option, value, 2));
    }

    @Override
    public final void setControl(int index, int value)
    {
        if (controls[index].selected == value) return;
        if (listener.isStopping()) listener.stopAcquisition();
        controls[index].selected = value;
        taskQueue.post(new DeviceStatusTask(this, index, 1));
    }

    @Override
    public final void setRange(int index)
    {
        if (!highResMode)
        {
            listener.setSize(200);
            return;
        }
        if (listener.isStopping()) taskQueue.enqueue(extraTask);
        taskQueue.post(new DeviceStatusTask(this, index, 0));
    }

    @Override
    public final void setTriggerLevel(double level)
    {
        if (getCurrentChannel() == null) return;
        int pixel = getCurrentChannel().toPixel(level, false);
        // keep the level inside the usable sample range
        if (pixel > 65527) pixel = 65527;
        int clamped = pixel < 8 ? 8 : pixel;
        super.setTriggerLevel(getCurrentChannel().computeSample(clamped - getCurrentChannel().halfCount));
    }

    @Override
    public final void setFilter(int optionValue) {
        if (getRanges() != null && getRanges()[rangeIndex].frequency < 4000.0 && optionValue != 0) optionValue = 0;
        if (optionValue != 0) {
            double triggerValue = TriggerController.instance.scale;
            int pixelPosition = this.getCurrentChannel().toPixel(triggerValue, false);
        }
        super.setFilter(optionValue);
    }

    @Override
    public final boolean canStart()
    {
        if ((info.lowNibble & 3) == 0) return false;
        if (notifyEnabled) taskQueue.enqueue(pollTask);
        return true;
    }

    @Override
    public final void onStop()
    {
        if (taskQueue != null && extraTask != null) taskQueue.enqueue(extraTask);
    }

    public final void decodeThreeAxis(byte[] buffer, int frameLength)
    {
        try {
            int subType;
            int sum10 = 0, sum11 = 0, sum12 = 0, sum13 = 0;
            this.outIndex = 0;
            subType = info.highNibble;
            switch (subType)
            {
                case 2:
                    this.frameLength = (int) (frameLength / 12);
                    this.analyzer.loadSettings();
                    ChannelState float1, float2, float3, float4;
                    float1 = this.channels[0]; float1.resetAccumulators();
                    float2 = this.channels[1]; float2.resetAccumulators();
                    float3 = this.channels[2]; float3.resetAccumulators();
                    float4 = this.channels[3]; float4.resetAccumulators();
                    byte[] dataOut = this.labels.buffer;
                    this.sampleIndex = 0;
                    // 12-byte frames: four little-endian axis words, tag bits in the top of byte 1
                    for (this.mode = 2; this.mode < frameLength; this.mode += 12)
                    {
                        sum10 = (((buffer[this.mode + 1] & 0xFF) << 8) | (buffer[this.mode] & 0xFF));
                        this.peakA = (short) ((short) (sum10 << 3) & 0xFFFF);
                        this.floatBuffers[0][this.outIndex] = float1.computeSample((short) this.peakA);
                        this.shortBuffers[0][this.outIndex] = (short) this.peakA;
                        sum11 = (((buffer[this.mode + 3] & 0xFF) << 8) | (buffer[this.mode + 2] & 0xFF));
                        this.peakB = (short) ((short) (sum11 << 3) & 0xFFFF);
                        this.floatBuffers[1][this.outIndex] = float2.computeSample((short) this.peakB);
                        this.shortBuffers[1][this.outIndex] = (short) this.peakB;

                        sum12 = (((buffer[this.mode + 7] & 0xFF) << 8) | (buffer[this.mode + 6] & 0xFF));
                        this.peakC = (short) ((short) (sum12 << 3) & 0xFFFF);
                        this.floatBuffers[2][this.outIndex] = float3.computeSample((short) this.peakC);
                        this.shortBuffers[2][this.outIndex] = (short) this.peakC;

                        sum13 = (((buffer[this.mode + 9] & 0xFF) << 8) | (buffer[this.mode + 8] & 0xFF));
                        this.peakC = (short) ((short) (sum13 << 3) & 0xFFFF);
                        this.floatBuffers[3][this.outIndex] = float4.computeSample((short) this.peakC);
                        this.shortBuffers[3][this.outIndex] = (short) this.peakC;
                        dataOut[this.outIndex] = (byte) ((buffer[this.mode+1] & 0xC0)>>6);
                        this.analyzer.processSample(this.floatBuffers[TriggerController.instance.index][this.outIndex]);
                        this.outIndex++;
                    }

                    this.channels[0].computeStats(this.frameLength);
                    this.channels[1].computeStats(this.frameLength);
                    this.channels[2].computeStats(this.frameLength);
                    this.channels[3].computeStats(this.frameLength);
                    if (this.listener != null && this.listener.isStopping() && this.analyzer.isReady()) {
                        this.listener.setSize(9);
                    }
                    break;
                default:
                    break;
            }
        } catch (NullPointerException ex) {  }
    }

    public final void decodeLegacy(byte[] buffer, int frameLength) {
        try {
            int sum1 = 0, subType;
            byte[] dataOut;
            outIndex = 0;
            subType = info.highNibble;
            switch (subType) {
                case 2: // S304 sensor
                    this.frameLength = (int) (frameLength / 6);
                    analyzer.loadSettings();
                    for (int i = 0; i < 3; i++) {
                        channels[i].resetAccumulators();
                    }
                    dataOut = labels.buffer;
                    sampleIndex = 0;
                    for (mode = 2; mode < frameLength; mode += 6) {
                        sum1 = (((buffer[mode + 1] & 0xFF) << 8) | (buffer[mode] & 0xFF));
                        peakA = (short) ((short) (sum1 << 3) & 0xFFFF);
                        floatBuffers[0][outIndex] = channels[0].computeSample((short) peakA);
                        shortBuffers[0][outIndex] = (short) peakA;
                        sum1 = (((buffer[mode + 3] & 0xFF) << 8) | (buffer[mode + 2] & 0xFF));
                        peakB = (short) ((short) (sum1 << 3) & 0xFFFF);
                        floatBuffers[1][outIndex] = channels[1].computeSample((short) peakB);
                        shortBuffers[1][outIndex] = (short) peakB;
                        sum1 = (((buffer[mode + 5] & 0xFF) << 8) | (buffer[mode + 4] & 0xFF));
                        peakC = (short) ((short) (sum1 << 3) & 0xFFFF);
                        floatBuffers[2][outIndex] = channels[2].computeSample((short) peakC);
                        shortBuffers[2][outIndex] = (short) peakC;
                        dataOut[outIndex] = (byte) ((buffer[mode+1] & 0xC0)>>6);
                        analyzer.processSample(floatBuffers[TriggerController.instance.index][outIndex]);
                        outIndex++;
                    }
                    for (int i = 0; i < 3; i++)
                    {
                        channels[i].computeStats(this.frameLength);
                    }
                    if (listener != null && listener.isStopping() && analyzer.isReady())
                        listener.setSize(9);
                    break;
                case 0: // ADXL345 sensor
                    this.frameLength = (int) (frameLength / (this.blockSize * 4));
                    this.analyzer.loadSettings();
                    this.channels[0].resetAccumulators();
                    this.channels[1].resetAccumulators();
                    this.channels[2].resetAccumulators();
                    this.sampleIndex = 0;
                    // unpack 4-byte groups: three 10-bit axes plus a 2-bit tag
                    for (this.mode = 0; this.mode < frameLength; this.mode += 4)
                    {
                        this.sampleBuffer[this.sampleIndex++] = (short) ((short) ((((buffer[this.mode] & 3) << 8) | (buffer[this.mode + 1] & 0xFF)) << 6) & 0xFFFF);
                        this.sampleBuffer[this.sampleIndex++] = (short) ((((buffer[this.mode] & 12) << 6) | (buffer[this.mode + 2] & 0xFF)) << 6);
                        this.sampleBuffer[this.sampleIndex++] = (short) ((((buffer[this.mode] & 48) << 4) | (buffer[this.mode + 3] & 0xFF)) << 6);
                        this.sampleBuffer[this.sampleIndex++] = (short) ((buffer[this.mode] & 0xC0) >> 6);
                    }
                    dataOut = labels.buffer;
                    // average blockSize consecutive groups into one output sample
                    for (this.mode = 0; this.mode < frameLength - ((this.blockSize - 1) * 4); )
                    {
                        this.peakA = 0.0D;
                        this.peakB = 0.0D;
                        this.peakC = 0.0D;
                        for (this.zeroOffset = 0; this.zeroOffset < this.blockSize; this.zeroOffset++, this.mode += 4)
                        {
                            this.peakA += this.sampleBuffer[this.mode];
                            this.peakB += this.sampleBuffer[this.mode + 1];
                            this.peakC += this.sampleBuffer[this.mode + 2];
                        }
                        this.peakA /= this.blockSize;
                        this.peakB /= this.blockSize;
                        this.peakC /= this.blockSize;
                        this.floatBuffers[0][this.outIndex] = this.channels[0].computeSample(this.peakA);
                        this.shortBuffers[0][this.outIndex] = (short) this.peakA;
                        this.floatBuffers[1][this.outIndex] = this.channels[1].computeSample(this.peakB);
                        this.shortBuffers[1][this.outIndex] = (short) this.peakB;
                        this.floatBuffers[2][this.outIndex] = this.channels[2].computeSample(this.peakC);
                        this.shortBuffers[2][this.outIndex] = (short) this.peakC;
                        dataOut[this.outIndex] = (byte) this.sampleBuffer[mode - 1];
                        this.analyzer.processSample(this.floatBuffers[TriggerController.instance.index][this.outIndex]);
                        this.outIndex++;
                    }

                    this.channels[0].computeStats(this.frameLength);
                    this.channels[1].computeStats(this.frameLength);
                    this.channels[2].computeStats(this.frameLength);
                    if (this.listener != null && this.listener.isStopping() && this.analyzer.isReady()) {
                        this.listener.setSize(9);
                    }

                    break;
                default:
                    return;
            }
        } catch (NullPointerException e) { return;
        }
    }

    public final void configureChannels()
    {
        switch (info.lowNibble & 3)
        {
            case 1:
                getChannel(0).label = "CH-X";
                getChannel(1).label = "CH-Y";
                getChannel(2).label = "CH-Z";
                getChannel(0).enabled = true;
                getChannel(1).enabled = true;
                getChannel(2).enabled = true;
                getChannel(3).enabled = false;
                bandLimit = 3;
                break;
            case 2:
                getChannel(0).label = "X1";
                getChannel(1).label = "Y1";
                getChannel(2).label = "X2";
                getChannel(3).label = "Y2";
                getChannel(0).enabled = true;
                getChannel(1).enabled = true;
                getChannel(2).enabled = true;
                getChannel(3).enabled = true;
                bandLimit = 4;
                break;
            case 0:
                getChannel(0).enabled = false;
                getChannel(1).enabled = false;
                getChannel(2).enabled = false;
                getChannel(3).enabled = false;
                bandLimit = 0;
                break;
        }
    }

    public final void setSampleRate(int index)
    {
        DataForwarder2 forwarder = new DataForwarder2(this, 0);
        if (index < 0) index = 0;
        if (index >= getRanges().length) index = getRanges().length - 1;
        int measureDelayUs = getRanges()[index].weight;
        this.link.readControl('\u0002', measureDelayUs, forwarder);
        super.setRange(index);
        super.setFilter(0);
    }

    public final void stopSampling()
    {
        if ((this.info.lowNibble & 3) == 0) return;

        this.link.sendCommand('\u0004',0,0, null);
        this.link.streamer.resetBuffer();
        this.pendingState = 7;
    }

    @Override
    public final void setSize(int paramInt)
    {
        switch (paramInt)
        {
            case 1901:
                listener.setSize(1901);
                break;
            case 1902:
            case 1903:
                resetSettings();
                break;
            case 1905: {
                int channelIndex = listener.sequencer.mode;
                double[] scaleRow = settings.getScaleRow(channelIndex);
                double d = scaleRow[scaleRow.length - 1];
                double[] row = {d, d, d, d, d};
                settings.scaleValues[channelIndex] = row;
                settings.save();
                int offset = channelIndex == 1 ? 46 : 36;
                int packed = (int) (settings.getScaledValue(channelIndex) * 1024.0 * 16.0);
                link.sendCommand('\n', (packed >> 16) & 0xFFFF, offset, null);
                link.sendCommand('\n', packed & 0xFFFF, offset + 2, null);
                link.sendCommand('\n', 0, 512, null);
                break;
            }
            case 1904: { // send both primary rows as fixed-point words
                int off = 16;
                for (double g : settings.getPrimaryRow(0)) {
                    short fix = DeviceHeader.toFixedShort(g);
                    link.sendCommand('\n', fix, off, null);
                    off += 2;
                }
                for (double g2 : settings.getPrimaryRow(1)) {
                    short fix2 = DeviceHeader.toFixedShort(g2);
                    link.sendCommand('\n', fix2, off, null);
                    off += 2;
                }
                link.sendCommand('\n', 0, 512, null);
                break;
            }
        }

        if (paramInt == 23) {
            this.link.disconnect();
            if (this.listener != null) this.listener.setSize(23);
        }
        super.setSize(paramInt);
    }

    @Override
    public final void writeShorts(short[] data, int count) {}

    @Override
    public final void writeBytes(byte[] data, int callerSize, int status)
    {
        if (status > 0) this.dataBuffer.touch();
        switch (callerSize)
        {
            case 0: {
                if (status < 1) break;
                this.controls[0] = null;
                this.controls[1] = null;
                this.controls[2] = null;
                this.controls[3] = null;
                if (!this.info.parseHeader(data) || data == null || status < 16) {
                    this.listener.setSize(23);
                    return;
                }
                this.bands = new ChannelRange[] {new ChannelRange(4.0D, 3)};

                selectRange(new ChannelRange[] {
                        new ChannelRange(100.0D, 10, 1, 1),
                        new ChannelRange(200.0D, 11, 1, 1),
                        new ChannelRange(400.0D, 12, 1, 1),
                        new ChannelRange(800.0D, 13, 1, 1), new ChannelRange(800.0D, 13),
                        new ChannelRange(1600.0D, 14, 1, 1), new ChannelRange(1600.0D, 14),
                        new ChannelRange(3200.0D, 15, 1, 1), new ChannelRange(3200.0D, 15)}, 0.0D, 5000.0D);

                init(this.listener, 4, 16, data, status);
                getChannel(0).setInverted(false);
                getChannel(1).setInverted(false);
                getChannel(2).setInverted(false);
                getChannel(3).setInverted(false);
                configureChannels();
                this.labels = new SlotTable(2, null);
                this.labels.setSlotLabel(0, "L0");
                this.labels.setSlotLabel(1, "L1");

                setParam(18, 11);
                setParam(12, 1);
                this.highResMode = this.info.flags == 1;
                for (int parameterIndex = 0; parameterIndex < this.bandLimit; parameterIndex++) setBand(parameterIndex, this.settings.modes[parameterIndex]);
                setSampleRate(this.settings.defaultIndex);
                this.notifyEnabled = true;
                (new TaskThread(this, 10)).start();
                break;
            }
            case 2: {
                if (data == null) return;
                byte info = data[0];
                setParam(16, 0);
                setParam(12, 1);
                break;
            }
            case 5: {
                if (this.listener.isStopping()) {
                    listener.setState(6);
                    this.listener.sessionLog.stop();
                }
                break;
            }
        }
    }


    @Override
    public final DeviceTransport getSource()
    {
        return this.link;
    }

    @Override
    public final void release()
    {
        this.link.disconnect();
        if (this.dataBuffer != null) this.dataBuffer.stop();
        super.release();
    }

    @Override
    public final SlotTable getProvider() {
        return this.labels;
    }

    @Override
    public final String getInfoText() {
        int i = this.info.lowNibble & 3;
        int j = this.info.highNibble;
        String text = "<span style=\"color:#00BFFF\">HS-ACCEL PRO</span><br/>Sensor: ";
        if (i != 0) {
            switch (j) {
                case 0:
                    text = text + "ADXL345";
                    break;
                case 2:
                    text = text + "S304";
                    break;
            }
        }
        switch (this.info.lowNibble & 3) {
            case 0:
                text = text + "<span style=\"color:#fe4646\">not found - check the hardware</span>";
                break;
            case 1:
                text = text+" (Single)";
                break;
            case 2:
                text = text + " (Dual)";
                break;
        }
        text =  text + "<br/>FW version: "+this.info.typeCode+"."+ this.info.subtype+"<br/>";
        text += "Battery: " + (this.battery.statusCode) / 10 / 100.0f + " V";
        return text;
    }

    @Override
    public final double getBandValue(int paramInt) {
        return paramInt == 5 ? this.labels.size : super.getBandValue(paramInt);
    }
}
