/*
 * Drives the acquisition hardware by filling numbered command blocks and raw register packets from
 * channel state and calibration data, then sending them through the shared DeviceProtocol session.
 * Blocks live in a 256-slot table built once by the singleton's constructor; update methods fetch
 * a slot, set bit fields in it, and flush it as a packet. Many paths end with flushBlockDelay,
 * which writes block 240 with a fresh frame counter after the registers it accompanies. Static
 * caches of the last gain, delays, mode and coefficient range let applyGain and reloadAdCoef skip
 * repeated writes, and the flag/bEnMask pair can override which channels count as enabled.
 */
package com.mideto;

import java.nio.ByteBuffer;

public final class FpgaController {
    /**
     * Last values written by applyGain; -1 is not among the gain or delay values applyGain
     * computes, so its first call always writes the registers.
     */
    public static volatile int _lastGainCode = -1;
    public static volatile int _lastGainLow = -1;
    public static volatile int _lastGainHigh = -1;
    public static volatile int _lastGainMode = -1;
    public static volatile FpgaController _fpgaInstance;
    public static volatile short[] activeWaveTable;
    /**
     * Last range index applied per analog channel by reloadAdCoef, so channel indexes must be 0 to
     * 3; the -1 start makes the first comparison for each channel differ.
     */
    public static volatile int[] _lastCoefs = {-1, -1, -1, -1};

    /**
     * Indexed by block number; slots the constructor leaves empty stay null, which flushBlock and
     * sendBlockAt ignore.
     */
    public final BaseDevice[] commandBlocks = new BaseDevice[256];
    public volatile boolean initialized = false;
    /**
     * When true, applyGain, updateFilterCoefs and calcOffsetCode take the enabled channels from
     * bEnMask instead of the device and treat the mode as 0.
     */
    public volatile boolean flag = false;
    public final boolean[] bEnMask = new boolean[4];

    public final DeviceProtocol _session = DeviceProtocol.getInstance();
    public final DeviceController channelState = DeviceController.instance;
    public final CalibrationData2 _calData = CalibrationData2.instance;
    public final GainCalibration calibration = GainCalibration.defaults;

    /**
     * Reads the calibrated gain for the channel's current range index and widens it to double;
     * getChannelOffset and updateOffsetBlocks divide a channel offset by this value to turn it
     * into counts.
     */
    public static double getCoefficient(int channel) {
        ScopeController4 state = ChannelManager.getAnalogChannel(channel);
        int rangeIndex = state.buffer.rangeIndex;
        boolean bipolarFlag = DeviceController.instance.running;
        float gainValue = CalibrationData2.instance.getChannelGains(channel)[rangeIndex];
        return DecimalMath.Float2Double(gainValue);
    }

    public static void reloadAdCoef(int channel) {
        int[] coefs = _lastCoefs;
        if (ChannelManager.isAnalogIndex(channel)) {
            ScopeController4 state = ChannelManager.getAnalogChannel(channel);
            int rangeIndex = state.buffer.rangeIndex;
            // Any positive range index folds to 10, so switching between two positive ranges
            // leaves the cached value equal and triggers nothing; 0 and negative indexes are kept
            // as they are.
            if (rangeIndex > 0) {
                rangeIndex = 10;
            }
            // Only a change from the value cached for this channel goes on, and the cache is
            // updated before the reload step.
            if (coefs[channel] != rangeIndex) {
                coefs[channel] = rangeIndex;
                ErrorUtils2.throwUnsupported("Method not decompiled: com.micsig.tbook.scope.fpga.FPGACommand.cmdReload_AD_coef():void");
            }
        }
    }

    /**
     * Converts the channel's offset to an 8-bit code centred on 128: the offset is truncated to
     * int, divided by the gain and shifted. For offset 64 and gain 0.5, 64/0.5+128 = 256, which
     * clamps to 255; offset -300 with the same gain gives -472 and clamps to 0. A channel with no
     * analog state yields 0.
     */
    public static int getChannelOffset(int channel) {
        ScopeController4 state = ChannelManager.getAnalogChannel(channel);
        if (state != null) {
            int logicalChannel = (int) state.offset;
            int code = (int) ((((double) logicalChannel) / getCoefficient(channel)) + 128.0d);
            return (code > 255) ? 255 : (code < 0) ? 0 : code;
        }
        return 0;
    }

    /**
     * Lazily creates the single instance with double-checked locking; the field is volatile so
     * other threads see a fully built controller, and the constructor runs at most once.
     */
    public static FpgaController getInstance() {
        if (_fpgaInstance == null) {
            synchronized (FpgaController.class) {
                if (_fpgaInstance == null) {
                    _fpgaInstance = new FpgaController();
                }
            }
        }
        return _fpgaInstance;
    }

    /**
     * Returns the block in slot index, or null for an unfilled slot; an index outside 0 to 255
     * throws ArrayIndexOutOfBoundsException.
     */
    public static BaseDevice getBlock(int index) {
        return getInstance().commandBlocks[index];
    }

    /**
     * Sends the block as it stands through the singleton, without calling onReset first.
     */
    public static void sendBlock(BaseDevice block) {
        getInstance().flushBlock(block);
    }

    /**
     * Registers each block class at its fixed number; the two CodecBank slots 66 and 71 are the
     * ones updateChannelFlags picks for digital channels 9 and 10.
     */
    public FpgaController() {
        commandBlocks[0] = new CameraSettingsBuilder();
        commandBlocks[2] = new GainCommand();
        commandBlocks[3] = new RefreshPanel();
        commandBlocks[4] = new SimplePacket();
        commandBlocks[10] = new DefaultConfigCommand();
        commandBlocks[16] = new ScopeProfileSlow();
        commandBlocks[7] = new StandardCodec();
        commandBlocks[9] = new NinePointPreset();
        commandBlocks[11] = new SecondaryWaveformConfig();
        commandBlocks[12] = new OffsetPacket();
        commandBlocks[22] = new ShortSweepSettings();
        commandBlocks[48] = new FrameBufferSmall();
        commandBlocks[52] = new Probe52Spec();
        commandBlocks[53] = new FiftyThreePointPreset();
        commandBlocks[55] = new LongSweepSettings();
        commandBlocks[54] = new ZeroPacket();
        commandBlocks[96] = new Device96Profile();
        commandBlocks[98] = new ControlPanelButton();
        commandBlocks[111] = new ModeCommand();
        commandBlocks[99] = new DefaultConfig();
        commandBlocks[112] = new RegisterBlock112();
        commandBlocks[110] = new Config110();
        commandBlocks[128] = new MainBlock();
        commandBlocks[21] = new Device21Profile();
        commandBlocks[164] = new Probe164Spec();
        commandBlocks[241] = new ChannelGridDevice();
        commandBlocks[240] = new FrameBufferLarge();
        commandBlocks[97] = new ByteRegister();
        commandBlocks[64] = new SmallBuffer();
        commandBlocks[65] = new ExposureBuilder();
        commandBlocks[76] = new PrimaryWaveformConfig();
        commandBlocks[77] = new ScopeProfileFast();
        commandBlocks[66] = new CodecBank(66);
        commandBlocks[71] = new CodecBank(71);
    }

    /**
     * Only channels 9 and 10 do anything: channel 9 uses bank 66 and channel 10 bank 71. The first
     * packet's count picks codec 0 to 6 of the bank, which is filled from the packet and sent at
     * once; counts outside that range and a missing channel send nothing.
     */
    public final void updateChannelFlags(int channel) {
        if (channel == 9 || channel == 10) {
            int[] deviceIndex = {66, 71};
            int idx = channel - 9;
            CodecBank bank = (CodecBank) commandBlocks[deviceIndex[idx]];
            DeviceSession device = ChannelManager.getDigitalChannel(channel);
            if (device == null) return;
            AbstractPacket packet = device.devices[0];
            ModeBase[] commands = bank.codecs;
            int type = packet.count;
            if (type >= 0 && type < 7) {
                commands[type].apply(packet);
                sendBlock(commands[type]);
            }
        }
    }

    /**
     * Packs low into bits 0-7, high into bits 8-15, the next 15-bit frame counter into bits 16-30
     * and sets bit 31, then sends block 240. For flushBlockDelay(20) the two fields become 10 and
     * 34.
     */
    public final void setAcquisitionRegs(int low, int high) {
        // The lock keeps concurrent callers from interleaving their field writes and counter
        // values on the one shared block 240.
        synchronized (this) {
            BaseDevice reg = (FrameBufferLarge) commandBlocks[240];
            reg.setBitField(0, 0, 8, low);
            reg.setBitField(0, 8, 8, high);
            int frameCounter = SharedBufferHolder.getInstance().nextCounter();
            reg.setBitField(0, 16, 15, frameCounter);
            reg.setBitField(0, 31, 1, 1);
            flushBlock(reg);
        }
    }

    /**
     * Builds a 4-byte register write: the address's low byte, then bits 8-15 and 0-7 of value,
     * then a zero byte; bits of value above 15 are dropped. For address 15 and value 512 the bytes
     * are 0x0F, 0x02, 0x00, 0x00.
     */
    public final void sendRegisterWrite(int address, int value) {
        byte[] pkt = new byte[4];
        pkt[0] = (byte) (address & 0xFF);
        short hi = (short) ((value >>> 8) & 0xFF);
        short lo = (short) (value & 0xFF);
        pkt[1] = (byte) hi;
        pkt[2] = (byte) lo;
        pkt[3] = 0x00;
        _session.sendPacket(pkt, 50541313, 4);
    }

    /**
     * Same idea as sendRegisterWrite with a leading flags byte and an offset byte before the
     * value's two bytes, sent under its own packet code. setGainCodes passes a single-bit channel
     * mask as flags, for example 4 for channel 2.
     */
    public final void sendWordWrite(int flags, int offset, int value) {
        byte[] pkt = new byte[4];
        pkt[0] = (byte) (flags & 0xFF);
        short offsetByte = (short) (offset & 0xFF);
        short hi = (short) ((value >>> 8) & 0xFF);
        short lo = (short) (value & 0xFF);
        pkt[1] = (byte) offsetByte;
        pkt[2] = (byte) hi;
        pkt[3] = (byte) lo;
        _session.sendPacket(pkt, 50541314, 4);
    }

    /**
     * Writes per-channel gain codes using only the low 7 bits of each byte. With a ready session
     * it reads four codes, one per channel; otherwise it reads eight, two per channel. Both paths
     * end with flushBlockDelay(20).
     */
    public final void setGainCodes(byte[] codes) {
        int[] gainWords = new int[4];
        boolean z = this._session.isReady();
        int i;
        if (z) {
            int[] kgain = {1536, 26112, 26112, 26112};
            for (i = 0; i < 4; i++) {
                // One-hot channel mask: 1, 2, 4, 8 for channels 0 to 3.
                int ifx = 1 << i;
                // Code 0x25 gives 0x625; that word goes to offsets 2, 5, 11 and 14, while offset 8
                // uses kgain, which equals the base prefix only for channel 0, and offset 17
                // carries the code shifted left by 5 and OR'ed with 8206.
                int cmd1 = (codes[i] & 0x7F) | 1536;
                sendWordWrite(ifx, 2, cmd1);
                sendWordWrite(ifx, 5, cmd1);
                int cmd2 = (codes[i] & 0x7F) | kgain[i];
                sendWordWrite(ifx, 8, cmd2);
                sendWordWrite(ifx, 11, cmd1);
                sendWordWrite(ifx, 14, cmd1);
                sendWordWrite(ifx, 17, ((codes[i] & 0x7F) << 5) | 8206);
                gainWords[i] = cmd2;
            }
        } else {
            for (i = 0; i < 4; i++) {
                // Packs codes 2i and 2i+1 into the low and high bytes of one word per channel;
                // codes 0x12 and 0x34 give 0x3412, written to register 52 + i, so registers 52 to
                // 55 are filled.
                short code = (short) (((codes[i * 2] & 0x7F) | ((codes[(i * 2) + 1] & 0x7F) << 8)) & 0xFFFF);
                sendRegisterWrite(i + 52, code);
            }
            // Register 15 gets 512 then 2048 after the gain words, the same pair of values
            // applyGain writes to register 15 around its gain write.
            sendRegisterWrite(15, 512);
            sendRegisterWrite(15, 2048);
        }
        flushBlockDelay(20);
    }

    /**
     * Chooses gain and delay register values from how many channels are enabled, then writes them
     * only if they differ from the cached last values. Counts above 2 become 4, and the flag
     * override forces mode 0, so both fall to the default branch.
     */
    public final void applyGain() {
        DeviceController device = DeviceController.instance;
        CalibrationData2 cablibData = CalibrationData2.instance;
        boolean[] channels = new boolean[4];
        channels[0] = false;
        channels[1] = false;
        channels[2] = false;
        channels[3] = false;
        int mode = device.countEnabledChannels(channels);
        if (mode > 2) {
            mode = 4;
        }
        if (this.flag) {
            for (int ii = 0; ii < 4; ii++) {
                channels[ii] = this.bEnMask[ii];
            }
            mode = 0;
        }

        if (DeviceProtocol.getInstance().isReady()) {
            if (mode == 1) {
                for (int channelCode = 0; channelCode < 4; channelCode++) {
                    if (channels[channelCode]) {
                        byte[] digitizers = cablibData.data.codesB[channelCode];
                        float[] digitizerGain = cablibData.data.altScales[channelCode];
                        break;
                    }
                }
            } else if (mode == 2) {
                int channelCode = 0;
                boolean firstFound = false;
                int firstChannel = 0;
                for (int ii = 0; ii < 4; ii++) {
                    if (channels[ii]) {
                        if (!firstFound) {
                            firstChannel = ii;
                            firstFound = true;
                        } else if (firstChannel == 0) {
                            if (ii == 1) {
                                channelCode = 0;
                            } else if (ii == 2) {
                                channelCode = 1;
                            } else if (ii == 3) {
                                channelCode = 2;
                            }
                        } else if (firstChannel == 1) {
                            if (ii == 2) {
                                channelCode = 3;
                            } else if (ii == 3) {
                                channelCode = 4;
                            }
                        } else if (firstChannel == 2) {
                            channelCode = 5;
                        }
                    }
                }
                byte[] digitizers = cablibData.data.codesA[channelCode];
                float[] digitizerGain = cablibData.data.scales[channelCode];
            } else {
                byte[] offset = cablibData.data.flags;
            }
            ErrorUtils2.throwUnsupported("Method not decompiled: com.micsig.tbook.scope.fpga.FPGACommand.cmdAD_WrteGain():void");
            return;
        }

        int gain;
        int delayLow;
        int delayHigh;
        // One channel: gain 1 and both delays 0.
        if (mode == 1) {
            for (int channelCode = 0; channelCode < 4; channelCode++) {
                if (channels[channelCode]) {
                    byte[] digitizers = cablibData.data.codesB[channelCode];
                    float[] digitizerGain = cablibData.data.altScales[channelCode];
                    break;
                }
            }
            delayLow = 0;
            delayHigh = 0;
            gain = 1;
        } else if (mode != 2) {
            byte[] offset = cablibData.data.flags;
            gain = 516;
            delayLow = 2064;
            delayHigh = 516;
        } else {
            // Two channels: channelCode numbers the ordered pair as (0,1)=0, (0,2)=1, (0,3)=2,
            // (1,2)=3, (1,3)=4, (2,3)=5; delayLow follows the first channel and delayHigh the
            // second. For channels 0 and 2 the result is delayLow 4112, delayHigh 1028,
            // channelCode 1, and gain 258.
            int channelCode = 0;
            delayLow = 0;
            delayHigh = 0;
            boolean firstFound = false;
            int firstChannel = 0;
            for (int ii = 0; ii < 4; ii++) {
                if (channels[ii]) {
                    if (!firstFound) {
                        if (ii == 0) {
                            delayLow = 4112;
                        } else if (ii == 1) {
                            delayLow = 2056;
                        } else if (ii == 2) {
                            delayLow = 1028;
                        }
                        firstFound = true;
                        firstChannel = ii;
                    } else if (firstChannel == 0) {
                        if (ii == 1) {
                            delayHigh = 2056;
                            channelCode = 0;
                        } else if (ii == 2) {
                            channelCode = 1;
                            delayHigh = 1028;
                        } else if (ii == 3) {
                            channelCode = 2;
                            delayHigh = 514;
                        }
                    } else if (firstChannel == 1) {
                        if (ii == 2) {
                            channelCode = 3;
                            delayHigh = 1028;
                        } else if (ii == 3) {
                            channelCode = 4;
                            delayHigh = 514;
                        }
                    } else if (firstChannel == 2) {
                        channelCode = 5;
                        delayHigh = 514;
                    }
                }
            }
            byte[] digitizers = cablibData.data.codesA[channelCode];
            float[] digitizerGain = cablibData.data.scales[channelCode];
            gain = 258;
        }

        // unchanged gain and delays: only the mode-dependent register may need an update
        if (gain == _lastGainCode && delayLow == _lastGainLow && delayHigh == _lastGainHigh) {
            // With gain and delays unchanged, only a mode change causes a register write, and
            // _lastGainMode records it so the same mode next time writes nothing but the timing
            // block.
            if (mode != _lastGainMode) {
                _lastGainMode = mode;
                CalibrationData2 calData = CalibrationData2.instance;
                // Mode 1 writes timebaseIndex, mode 2 couplingIndex, and any other mode
                // triggerIndex.
                writeShortRegister(mode != 1
                        ? mode != 2 ? calData.data.triggerIndex : calData.data.couplingIndex
                        : calData.data.timebaseIndex);
            }
            flushBlockDelay(20);
            return;
        }

        // Register 15 is set to 512 before and 2048 after the gain write to register 49, then
        // delay registers 58 and 59 follow; the caches change only after all five writes are sent.
        sendRegisterWrite(15, 512);
        sendRegisterWrite(49, gain);
        sendRegisterWrite(15, 2048);
        sendRegisterWrite(58, delayLow);
        sendRegisterWrite(59, delayHigh);
        _lastGainCode = gain;
        _lastGainLow = delayLow;
        _lastGainHigh = delayHigh;
        ErrorUtils2.throwUnsupported("Method not decompiled: com.micsig.tbook.scope.fpga.FPGACommand.cmdAD_WrteGain():void");
    }

    /**
     * Calls initialize(false) on block 21 first and sends it in every case, so any mode other than
     * 2, including the override's 0, sends the block with no codes set. In mode 2, each channel of
     * the first enabled pair whose range index is 0 or less gets four 4-bit codes from that pair's
     * row of codesC: the first channel in bits 0-15, the second in bits 16-31.
     */
    public final void updateFilterCoefs() {
        boolean[] enAients = {false, false, false, false};
        int mode = DeviceController.instance.countEnabledChannels(enAients);
        if (flag) {
            for (int i = 0; i < 4; i++) {
                enAients[i] = bEnMask[i];
            }
            mode = 0;
        }

        CalibrationData2 calData = CalibrationData2.instance;
        BaseDevice rpcCmd21 = (Device21Profile) commandBlocks[21];
        rpcCmd21.initialize(false);

        if (mode == 2) {
            final int[][] combos = {{0,1},{0,2},{0,3},{1,2},{1,3},{2,3}};

            // find the first channel pair that is enabled; the range check uses that pair
            int chan = 0;
            // If no pair is fully enabled, chan stays 0 and channels 0 and 1 are checked; with
            // channels 1 and 3 enabled, chan is 4.
            for (int i = 0; i < 6; i++) {
                int ai = combos[i][0];
                int bi = combos[i][1];
                if (enAients[ai] && enAients[bi]) {
                    chan = i;
                    break;
                }
            }

            // range-index check for first channel of the chosen pair
            int aiChan = combos[chan][0];
            int rangeIdx = ChannelManager.getAnalogChannel(aiChan).buffer.rangeIndex;
            if (rangeIdx <= 0) {
                rpcCmd21.setBitField(0,  0, 4, calData.data.codesC[chan][0]);
                rpcCmd21.setBitField(0,  4, 4, calData.data.codesC[chan][1]);
                rpcCmd21.setBitField(0,  8, 4, calData.data.codesC[chan][2]);
                rpcCmd21.setBitField(0, 12, 4, calData.data.codesC[chan][3]);
            }

            // range-index check for second channel of the chosen pair
            int biChan = combos[chan][1];
            rangeIdx = ChannelManager.getAnalogChannel(biChan).buffer.rangeIndex;
            if (rangeIdx <= 0) {
                rpcCmd21.setBitField(0, 16, 4, calData.data.codesC[chan][4]);
                rpcCmd21.setBitField(0, 20, 4, calData.data.codesC[chan][5]);
                rpcCmd21.setBitField(0, 24, 4, calData.data.codesC[chan][6]);
                rpcCmd21.setBitField(0, 28, 4, calData.data.codesC[chan][7]);
            }
        }

        flushBlock(rpcCmd21);
    }

    /**
     * Only acts when the session is not ready: writes value to register 0x55, writes 0x200 then
     * 0x800 to register 0x0f, and sends the timing block. With a ready session the call does
     * nothing.
     */
    public final void writeShortRegister(short value) {
        if (!_session.isReady()) {
            sendRegisterWrite(0x55, value);
            sendRegisterWrite(0x0f, 0x200);
            sendRegisterWrite(0x0f, 0x800);
            flushBlockDelay(20);
            return;
        }
    }

    /**
     * Halves the argument into the low field of setAcquisitionRegs with 34 as the high field; 20
     * gives 10, and odd values round down, so 21 also gives 10.
     */
    public final void flushBlockDelay(int microseconds) {
        setAcquisitionRegs(microseconds / 2, 34);
    }

    /**
     * Computes a 16-bit level code for an analog channel from its calibrated table level at the
     * current range index, its offset and the gain that selectGains picks for the enabled-channel
     * mode. These are combined through Helpers.fmaSum with 0.5, truncated to int and clamped; the
     * override flag passes mode 0 with bEnMask instead of the device's own count.
     */
    public final int calcOffsetCode(ScopeController4 channel, int chIdx) {
        int overSample = channel.buffer.rangeIndex;
        double scopeRange = DecimalMath.Float2Double(CalibrationData2.instance.data.tableLevels[channel.index][overSample]);
        int channelIndex = channel.index;
        float calVal;

        if (flag) {
            calVal = CalibrationData2.instance.selectGains(0, channelIndex, bEnMask)[overSample];
        } else {
            float calVal1;
            CalibrationData2 calData = CalibrationData2.instance;
            boolean[] enAients = new boolean[4];
            // The fresh array goes to countEnabledChannels and then to selectGains, so both see
            // the same channel set.
            int mode = DeviceController.instance.countEnabledChannels(enAients);
            calVal1 = calData.selectGains(mode, channelIndex, enAients)[overSample];
            calVal = calVal1;
        }

        int searchResult2 = (int) Helpers.fmaSum(scopeRange, channel.offset, DecimalMath.Float2Double(calVal), 0.5d);
        // Clamping keeps the code inside the 16-bit fields updateLevelBlock packs it into; 70000
        // becomes 65535 and -3 becomes 0.
        if (searchResult2 < 0) {
            searchResult2 = 0;
        } else if (searchResult2 > 65535) {
            searchResult2 = 65535;
        }
        return searchResult2;
    }

    /**
     * Sets the enable bits for digital channels 9 and 10 in block 64 and sends it, then refreshes
     * their codec blocks and all offset blocks in that order.
     */
    public final void updateChannelBlocks() {
        DeviceSession dpus[] = {ChannelManager.getDigitalChannel(9), ChannelManager.getDigitalChannel(10)};

        BaseDevice rpcCmd = (SmallBuffer) commandBlocks[64];
        rpcCmd.initialize(false);
        for (int i = 0; i < 2; i++) {
            // Channel 9 uses bits 4 and 15, channel 10 bits 20 and 31. The first bit is set when
            // the channel is open or the parser's range equals 8 + i; the second only when it is
            // open.
            if (dpus[i].open || ((ChannelRegisters) DecoderRegistry.getInstance().parser).range == i + 8) {
                rpcCmd.setBitField(0, 4 + i*16, 1, 1);
                if (dpus[i].open) {
                    rpcCmd.setBitField(0, 15 + i*16, 1, 1);
                }
            }
        }

        DeviceController device = DeviceController.instance;
        // In low-speed mode both open bits, 15 and 31, are cleared again, leaving only the enable
        // bits.
        if (!device.hasLowSpeedMode()) {
            device.hasLowSpeedModeOnly();
        } else {
            rpcCmd.setBitField(0, 15, 1, 0);
            rpcCmd.setBitField(0, 31, 1, 0);
        }

        flushBlock(rpcCmd);

        updateChannelFlags(9);
        updateChannelFlags(10);
        updateOffsetBlocks();
    }

    /**
     * Fills block 76 with 8-bit analog offset codes and block 77 with one group offset per digital
     * channel, then sends both, 76 first.
     */
    public final void updateOffsetBlocks() {
        DeviceController device = DeviceController.instance;
        BaseDevice rpcCmdCH = (PrimaryWaveformConfig) commandBlocks[76];
        // With two channels enabled, the first active channel goes to bits 0-7 and the second to
        // bits 16-23, leaving the other bytes as they were; otherwise channels 0 to 3 fill bytes 0
        // to 3 in order.
        if (device.countEnabledChannels(null) == 2) {
            int rpcIdx = 0;
            for (int chIdx = 0; chIdx <= 3; chIdx++) {
                if (device.isChannelActive(chIdx)) {
                    rpcCmdCH.setBitField(0, rpcIdx * 8, 8, getChannelOffset(chIdx));
                    if (rpcIdx == 2) {
                        break;
                    } else {
                        rpcIdx = 2;
                    }
                }
            }
        } else {
            for (int chIdx = 0; chIdx <= 3; chIdx++) {
                rpcCmdCH.setBitField(0, chIdx * 8, 8, getChannelOffset(chIdx));
            }
        }

        BaseDevice rpcCmd4D = (ScopeProfileFast) commandBlocks[77];
        DeviceSession dpus[] = {ChannelManager.getDigitalChannel(9), ChannelManager.getDigitalChannel(10)};

        for (int i = 0; i < 2; i++) {
            int groupOffset = 0;
            AbstractPacket dpu = dpus[i].devices[0];
			// Only a first packet whose count is 5 gets a derived value, taken from analog channel
			// 0's offset with the same truncate, divide, add 128 and clamp as getChannelOffset;
			// every other case writes 0 to byte i.
			if (dpu.count == 5) {
				LimitedCounter dcounter = (LimitedCounter)dpu;
				ScopeController4 ana = ChannelManager.getAnalogChannel(0);
				if(ana != null) {
					int off = (int)ana.offset;

					int searchResult = (int)((((double)off)/ getCoefficient(0)) + 128d);
					if(searchResult > 255) {
						groupOffset = 255;
					}else if(searchResult < 0) {
						groupOffset = 0;
					}else {
						groupOffset = searchResult;
					}
				}
			}

			rpcCmd4D.setBitField(0, i * 8, 8, groupOffset);
        }
        flushBlock(rpcCmdCH);
        flushBlock(rpcCmd4D);
    }

	/**
	 * Computes the level code for each of the four analog channels and packs them two per word
	 * into block 164: channels 0 and 1 in word 0, channels 2 and 3 in word 1, the lower channel in
	 * the low half.
	 */
	public final void updateLevelBlock() {
        ScopeController4 ana = null;
        int[] code = {0, 0, 0, 0};

        for(int i = 0; i < 4; i++) {
            ana = ChannelManager.getAnalogChannel(i);
            int d = calcOffsetCode(ana, 1);
            code[i] = d;
        }

        // The masks keep only 16 bits, which matches calcOffsetCode's 0..65535 clamp.
        int code0 = code[0] & 0xffff;
        int code1 = code[1] & 0xffff;
        int code2 = code[2] & 0xffff;
        int code3 = code[3] & 0xffff;

        BaseDevice block = (Probe164Spec) commandBlocks[164];
        block.setBitField(0, 0, 16, code0);
        block.setBitField(0, 16, 16, code1);
        block.setBitField(1, 0, 16, code2);
        block.setBitField(1, 16, 16, code3);
        flushBlock(block);
    }


    /**
     * For each of the four words of block 12, clears bits 0-17 and sets bits 18-28 to 256, sends
     * the block, then writes the timing block with fields 0 and 85.
     */
    public final void resetChannelRegisters() {
        BaseDevice deviceC4 = commandBlocks[12];

        for (int i = 0; i < 4; i++) {
            deviceC4.setBitField(i, 0, 18, 0);
            deviceC4.setBitField(i, 18, 11, 256);
        }

        flushBlock(deviceC4);

        setAcquisitionRegs(0, 85);
    }

    /**
     * Builds the routing blocks 97 and 96 from the enabled and open analog channels and sends
     * block 97 first.
     */
    public final void updateChannelRouting() {
        ScopeController6.getInstance();

        // Block 96 gets the same fixed fields on every call: byte 0 = 1, byte 1 = 255, bits 16-19
        // = 0, 1, 1, 0.
        BaseDevice lvdsRegister900 = (Device96Profile) commandBlocks[96];
        lvdsRegister900.setBitField(0, 0, 8, 1);
        lvdsRegister900.setBitField(0, 8, 8, 255);
        lvdsRegister900.setBitField(0, 16, 1, 0);
        lvdsRegister900.setBitField(0, 17, 1, 1);
        lvdsRegister900.setBitField(0, 18, 1, 1);
        lvdsRegister900.setBitField(0, 19, 1, 0);


        DeviceController device = DeviceController.instance;

        ByteRegister r61 = (ByteRegister)commandBlocks[97];
        // Clears the four per-channel enable bits so channels switched off since the last call do
        // not stay set.
        for (int i = 0; i < 4; i++) {
            r61.setBitField(0, i, 1, 0);
        }

        int mode = device.countEnabledChannels(null);
		if (mode > 2) {
			mode = 4;
		}
        // One channel: bit 0 marks it and bits 4-5 hold its index, for example 2 for channel 2;
        // only an active channel that is also open counts.
        if (mode == 1) {
            for (int chIdx = 0; chIdx < 4; chIdx++) {
                if (device.isChannelActive(chIdx) && ChannelManager.getAnalogChannel(chIdx).open) {
                    r61.setBitField(0, 0, 1, 1);
                    r61.setBitField(0, 4, 2, chIdx);
                    break;
                }
            }
        } else if (mode == 2) {
            // Two channels: the first two active channels take slots 0 and 1 in order even if
            // closed, but only open ones set their slot bit and write their index to bits 4-5 or
            // 6-7.
            int chCounter = 0;
            for (int chIdx = 0; chIdx < 4; chIdx++) {
                if (device.isChannelActive(chIdx)) {
                    if (ChannelManager.getAnalogChannel(chIdx).open) {
                        r61.setBitField(0, chCounter, 1, 1);
                        if (chCounter == 0) {
                            r61.setBitField(0, 4, 2, chIdx);
                        } else {
                            r61.setBitField(0, 6, 2, chIdx);
                        }
                    }
                    chCounter++;
                    if (chCounter >= 2) {
                        break;
                    }
                }
            }
        } else {
            // Other counts: each active, open channel sets its own bit.
            for (int chIdx = 0; chIdx < 4; chIdx++) {
                if (device.isChannelActive(chIdx) && device.isChannelOpen(chIdx)) {
                    r61.setBitField(0, chIdx, 1, 1);
                }
            }
        }

        // Slot values are reset to 0 on every call before being assigned per mode.
        for (int i = 0; i < 4; i++) {
            r61.setValue(i, 0);
        }
        // One channel: slot 0 gets 3 when an active open channel exists.
        if (mode == 1) {
            for (int chIdx = 0; chIdx < 4; chIdx++) {
                if (device.isChannelActive(chIdx) && ChannelManager.getAnalogChannel(chIdx).open) {
                    r61.setValue(0, 3);
                    break;
                }
            }
        } else if (mode == 2) {
            int chCounter = 0;
            int[] first = {-1, -1};
            for (int chIdx = 0; chIdx < 4; chIdx++) {
                if (device.isChannelActive(chIdx)) {
                    BaseChannel chState = ChannelManager.getAnalogChannel(chIdx);
                    if (chState.open) {
                        first[chCounter] = chState.mode;
                    } else {
                        first[chCounter] = -1;
                    }
                    chCounter++;
                    if (chCounter >= 2) {
                        break;
                    }
                }
            }
            // Closed channels rank as -1. The slot with the lower mode value gets 2 and the other
            // 3, and equal values give slot 0 the 3; for modes 5 and 1, slot 0 gets 3 and slot 1
            // gets 2.
            if (first[0] < first[1]) {
                r61.setValue(0, 2);
                r61.setValue(1, 3);
            } else {
                r61.setValue(0, 3);
                r61.setValue(1, 2);
            }
        } else {
            int[] first = {-1, -1, -1, -1};
            for (int chIdx = 0; chIdx < 4; chIdx++) {
                BaseChannel chState = ChannelManager.getAnalogChannel(chIdx);
                if (device.isChannelActive(chIdx) && device.isChannelOpen(chIdx)) {
                    first[chIdx] = chState.mode;
                } else {
                    first[chIdx] = -1;
                }
            }
            // each channel's slot is the number of channels with a lower mode value
            for (int chIdx = 0; chIdx < 4; chIdx++) {
                // Ties share a value: modes {2, -1, 0, 2} give 2, 0, 1, 2, since channels 0 and 3
                // each exceed only -1 and 0.
                int lvdsChannel = 0;
                for (int j = 0; j < 4; j++) {
                    if (first[chIdx] > first[j]) {
                        lvdsChannel++;
                    }
                }
                r61.setValue(chIdx, lvdsChannel);
            }
        }

        flushBlock(r61);
        flushBlock(lvdsRegister900);
    }

    /**
     * Returns without sending when last is null; otherwise sends a payload-free packet under code
     * 8706.
     */
    public final void sendBlockPair(BaseDevice first, BaseDevice last) {
        if (last == null) {
            return;
        }
        sendPacket(8706, 0, null);
    }

    /**
     * Calls onReset on the block before sending, which flushBlock does not; the length is 8 when
     * headerFlag is set and dataSize + 8 otherwise, so dataSize 12 sends length 20.
     */
    public final void sendBlockAt(int index) {
        BaseDevice block = commandBlocks[index];
        if (block != null) {
            block.onReset();
            ByteBuffer byteBuffer = block.byteBuffer;
            int dataSize = block.dataSize;
            sendPacket(8705, !block.headerFlag ? dataSize + 8 : 8, byteBuffer);
        }
    }

    /**
     * A null buffer or zero size sends no data with length 0. The low 16 bits of flg are combined
     * with the fixed high bits 0x2020000, so 8705 becomes 0x2022201. The buffer's backing array is
     * passed whole, so it must be an array-backed ByteBuffer, since array() throws for one that is
     * not.
     */
    public final void sendPacket(int flg, int blockSize, ByteBuffer blockData) {
        DeviceProtocol session = _session;
        if (blockData == null || blockSize == 0) {
            session.sendPacket(null, (flg & 0xffff) | 0x2020000, 0);
        } else {
            session.sendPacket(blockData.array(), (flg & 0xffff) | 0x2020000, blockSize);
        }
    }

    /**
     * Sends the block's buffer as it is, without onReset; a null block is ignored.
     */
    public final void flushBlock(BaseDevice block) {
        if (block != null) {
            ByteBuffer byteBuffer = block.byteBuffer;
            int dataSize = block.dataSize;
            sendPacket(8705, !block.headerFlag ? dataSize + 8 : 8, byteBuffer);
        }
    }

    /**
     * Writes the timing block with low field 0 and high field 51.
     */
    public final void resetChannels() {
        setAcquisitionRegs(0, 51);
    }
}
