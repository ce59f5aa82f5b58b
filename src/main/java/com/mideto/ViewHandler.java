/*
 * Dispatches Android Handler messages in one of four fixed ways, chosen by the mode set at
 * construction, and reads a single target object as a different type in each. Mode 0 runs a
 * WorkerThreadHandler callback, either once or as a self-rescheduling tick gated by a pending
 * flag. Mode 1 carries out scope commands for a MessageDispatcher. Mode 2 passes received buffers
 * to a UsbDataBuffer, and every other mode refreshes the text of a WarningViewProgress and redraws
 * it. The mode-1 path shares the dispatcher's FpgaCommand masks and count, its statusHolder, its
 * lock and its ready flag with code on other threads. It writes FPGA register blocks only from a
 * delayed 4099 flush message, which it re-posts to itself while dirty bits remain.
 */
package com.mideto;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.mideto.hscope.ui.WarningViewProgress;

import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

/**
 * Both fields are final, so the pairing of mode and target fixed by a constructor holds for the
 * handler's whole life, and every message is read through that one cast.
 */
public final class ViewHandler extends Handler {
    /**
     * Read on every message: 0, 1 and 2 pick their own branch, and any other value falls into the
     * progress-view branch.
     */
    public final int mode;
    /**
     * Held as Object and cast on each use, so a target that does not match the mode fails with
     * ClassCastException only when the first message arrives.
     */
    public final Object target;

    /**
     * Uses the no-argument Handler constructor, which binds to the looper of the constructing
     * thread, and picks mode 3 so every message reaches the default, view-refreshing branch.
     */
    public ViewHandler(WarningViewProgress progress) {
        super();
        this.mode = 3;
        this.target = progress;
    }

    /**
     * mode selects how handleMessage reads target: 0 as WorkerThreadHandler, 1 as MessageDispatcher, 2
     * as UsbDataBuffer, and any other value as WarningViewProgress; a target of another type fails
     * the cast.
     */
    public ViewHandler(Object target, Looper looper, int mode) {
        // Messages are handled on the thread that owns this looper, so target state touched here
        // must be safe for that thread.
        super(looper);
        this.mode = mode;
        this.target = target;
    }

    /**
     * Acts only on what 0x10001 and silently drops every other message. The message object must be
     * a ByteBuffer, or the cast throws before onBufferReady is reached.
     */
    private final void handleBufferMessage(Message message) {
        UsbDataBuffer buffer;
        if (message.what == 0x10001) {
            buffer = (UsbDataBuffer) this.target;
            buffer.onBufferReady((ByteBuffer) message.obj);
            synchronized (this) {
            }
        }
    }

    @Override
    public final void handleMessage(Message message) {
        // Each branch returns on its own, so no branch ever shares the trailing code of another.
        switch (this.mode) {
            case 0: {
                WorkerThreadHandler runner = (WorkerThreadHandler) this.target;
                int what = message.what;
                // 4097 runs the callback once, straight away, without touching the pending flag.
                if (what == 4097) {
                    Runnable task = runner.callback;
                    if (task != null) {
                        task.run();
                    }
                } else if (what == 4098) {
                    // 4098 works as a periodic tick: it reads and clears pending, re-arms itself
                    // on runner.handler after runner.delay, and runs the callback only if pending
                    // was set since the previous tick.
                    boolean pending;
                    // Locking on runner makes the read-then-clear of pending atomic with respect
                    // to any other code that synchronizes on the same runner.
                    synchronized (runner) {
                        pending = runner.pending;
                        runner.pending = false;
                        // The hasMessages check keeps at most one queued tick, so duplicate 4098
                        // posts cannot multiply the tick rate.
                        if (!runner.handler.hasMessages(4098)) {
                            runner.handler.sendEmptyMessageDelayed(4098, runner.delay);
                        }
                    }
                    // The callback runs after the lock is released, so threads that set pending
                    // are not blocked while it executes.
                    if (pending) {
                        Runnable task = runner.callback;
                        if (task != null) {
                            task.run();
                        }
                    }
                }
                return;
            }
            case 1:
                handleScopeMessage(message);
                return;
            case 2:
                handleBufferMessage(message);
                return;
            default: {
                // A total of 0 means no count is known, so elapsed time is shown instead. The
                // timestamp is in milliseconds and formatted as minutes, seconds and millis with
                // hours dropped. For example, 125432 gives 125 s, then 125 % 3600 / 60 = 2 and 125
                // % 60 = 5, so the text is "02 : 05 . 432".
                int total = ((WarningViewProgress) this.target).total;
                WarningViewProgress progress = (WarningViewProgress) this.target;
                if (total == 0) {
                    progress.subText = String.format("%02d : %02d . %03d",
                            Long.valueOf(progress.timestamp / 1000L % 3600L / 60L),
                            Long.valueOf(((WarningViewProgress) this.target).timestamp / 1000L % 60L),
                            Long.valueOf(((WarningViewProgress) this.target).timestamp % 1000L));
                } else {
                    // With a known total the text is a plain count, for example progress 3 and
                    // total 10 give "3 / 10".
                    progress.subText = ((WarningViewProgress) this.target).progress + " / "
                            + ((WarningViewProgress) this.target).total;
                }
                View view = (WarningViewProgress) this.target;
                // requestLayout lets the view measure again for text whose length may have
                // changed, and invalidate schedules the redraw that shows it.
                view.requestLayout();
                view.invalidate();
                return;
            }
        }
    }

    /**
     * Handles codes 4097 to 4110 and ignores any other. Cases that break fall through to the
     * trailing bookkeeping, which re-posts the flush and status messages and updates the ready
     * flag. Cases that return or throw skip that bookkeeping, so any pending masks stay set until
     * a later message completes normally.
     */
    private final void handleScopeMessage(Message message) {
        switch (message.what) {
            // Records dirty bits through addMask without writing to the FPGA. The actual writes
            // happen later, in one batched 4099 flush scheduled by the trailing code.
            case 4097: {
                ((MessageDispatcher) this.target).buffer.addMask(message.arg1, message.arg2);
                break;
            }
            case 4098: {
                // While the app state is disabled the message is consumed with no effect, but the
                // trailing bookkeeping still runs.
                if (AppState.current.enabled) {
                    try {
                        FpgaCommands events = ((MessageDispatcher) this.target).eventBus;
                        DeviceController selector = DeviceController.instance;
                        // arg1 selects a command group: 1–4 refresh level blocks, 5–8 send trigger
                        // configuration, 9–12 write gain, 14 initialises the FPGA, and 13 or any
                        // other value sends nothing.
                        switch (message.arg1) {
                            case 1:
                            case 2:
                            case 3:
                            case 4: {
                                events.getClass();
                                FpgaController fpga = FpgaController.getInstance();
                                fpga.updateLevelBlock();
                                // The block delay is 100 once the FPGA reports initialized and 25
                                // before that.
                                fpga.flushBlockDelay(fpga.initialized ? 100 : 25);
                                break;
                            }
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                                events.getClass();
                                FpgaCommands.sendTriggerConfig();
                                break;
                            case 9:
                            case 10:
                            case 11:
                            case 12:
                                events.getClass();
                                FpgaCommands.writeGain();
                                throw null;
                            case 13:
                            default:
                                events.getClass();
                                break;
                            case 14:
                                events.getClass();
                                FpgaCommands.initFpga();
                                break;
                        }
                        // For each group that completes normally, command 47 is sent only while
                        // the display is running.
                        if (selector.displaySettings.running) {
                            selector.trigger.commands.sendCommand(47);
                        }
                    } catch (InterruptedException e) {
                        // An interrupt during the command is handed to ErrorUtils.throwRuntime,
                        // and the return skips the trailing bookkeeping.
                        ErrorUtils.throwRuntime(e);
                        return;
                    }
                }
                break;
            }
            // The batched flush. Bits of masks[0] and masks[1] are examined in a fixed order, each
            // set bit rewrites and flushes one FPGA block, and acquisition is then restarted or
            // reset. Only at the end are both masks and count cleared. Nothing runs while the app
            // state is disabled, and the masks are then left untouched.
            case 4099: {
                if (AppState.current.enabled) {
                    FpgaCommand commands = ((MessageDispatcher) this.target).buffer;
                    DeviceController selector = DeviceController.instance;
                    Integer.toHexString(commands.masks[0]);
                    Integer.toHexString(commands.masks[1]);
                    int lowMask = commands.masks[0];
                    // The low 16 bits of masks[0] gate the first group of per-block updates, so
                    // none of them is examined when all are clear.
                    if ((lowMask & 0xffff) != 0) {
                        // Bit 0 sends block 0 and then commits the channel grid held in block 241,
                        // in that order.
                        if ((lowMask & 1) != 0) {
                            commands.fpga.sendBlockAt(0);
                            ((ChannelGridDevice) FpgaController.getBlock(241)).commit();
                        }
                        if ((commands.masks[0] & 2) != 0) {
                            commands.fpga.sendBlockAt(2);
                        }
                        if ((commands.masks[0] & 4) != 0) {
                            commands.fpga.sendBlockAt(3);
                        }
                        int mask = commands.masks[0];
                        if ((mask & 8) != 0) {
                            commands.fpga.getClass();
                            ErrorUtils2.throwUnsupported("Method not decompiled: com.micsig.tbook.scope.fpga.FPGACommand.gntR_samp_place():void");
                            return;
                        }
                        // Holdoff starts at 1000 and is overwritten only in the 0x200 branch when
                        // the decoder range is neither 8 nor 9. Those two ranges therefore always
                        // program 1000.
                        long holdoff = 1000L;
                        // Bit 0x10 programs the sample-rate divider into block 7 and the
                        // decimation nibbles into block 9. The base rate is 1000 for one channel,
                        // 500 for two, 250 for three or four, and 1000 for any other count.
                        if ((mask & 0x10) != 0) {
                            FpgaController fpga = commands.fpga;
                            DeviceController current = DeviceController.instance;
                            BaseDevice rateBlock = (StandardCodec) fpga.commandBlocks[7];
                            BaseDevice decimationBlock = (NinePointPreset) fpga.commandBlocks[9];
                            int channels = current.countEnabledChannels((boolean[]) null);
                            int base;
                            if (channels != 1) {
                                if (channels == 2) {
                                    base = 500;
                                } else if (channels == 3 || channels == 4) {
                                    base = 250;
                                } else {
                                    base = 1000;
                                }
                            } else {
                                base = 1000;
                            }
                            // base is an int but the literal is long, so the product is computed
                            // in long and 1000 × 10^9 does not overflow.
                            long total = base * 1000000000L;
                            double timeBase;
                            if (current.displaySettings.running) {
                                ScopeHost rates = current.rateSource;
                                timeBase = current.computeTimeBase(rates.getScale(rates.displayLength));
                            } else {
                                timeBase = current.config.measuredFrequency;
                            }
                            // timeBase is scaled by 1000 before it is rounded down after adding
                            // 0.1, so fractional time bases keep their precision in the step.
                            long step = (long) (timeBase * 1000.0d + 0.1d);
                            // Worked example: two channels and a time base of 2.0 give step 2000
                            // and total 5×10^11, so the divider is 250,000,000. The time base must
                            // be at least 0.0009, or step becomes 0 and the division throws
                            // ArithmeticException.
                            int divider = (int) (total / step);
                            long remainder = total % step;
                            rateBlock.setWord(0, divider);
                            int decimate;
                            // Decimation is off only when the divider is exactly 1.
                            if (divider == 1) {
                                decimate = 0;
                            } else {
                                decimate = 1;
                            }
                            // With more than one channel the block is first written with the full
                            // divider in word 1 and flushed. The unconditional write below then
                            // replaces word 1 and flushes again, so multi-channel setups send both
                            // blocks twice.
                            if (current.countEnabledChannels((boolean[]) null) != 1) {
                                rateBlock.setWord(1, divider);
                                fpga.flushBlock(rateBlock);
                                // The same decimate value goes into two 4-bit fields of word 0, at
                                // bits 0–3 and 8–11.
                                decimationBlock.setBitField(0, 0, 4, decimate);
                                decimationBlock.setBitField(0, 8, 4, decimate);
                                fpga.flushBlock(decimationBlock);
                            }
                            // Word 1 ends up as the divider divided by 5, rounded up; for example,
                            // divider 12 gives ceil(2.4) = 3.
                            rateBlock.setWord(1, (int) Math.ceil(divider / 5.0d));
                            fpga.flushBlock(rateBlock);
                            decimationBlock.setBitField(0, 0, 4, decimate);
                            decimationBlock.setBitField(0, 8, 4, decimate);
                            fpga.flushBlock(decimationBlock);
                        }
                        // Bit 0x20 writes a 26-bit timebase field into block 11. The value is
                        // round(rate × 100) × 10 × round(scale × 10^13) / 4×10^7. For example,
                        // rate 1000 and scale 1e-6 give 100000 × 10^8 / 4×10^7 = 250000.
                        if ((commands.masks[0] & 0x20) != 0) {
                            FpgaController fpga = commands.fpga;
                            BaseDevice timebaseBlock = (SecondaryWaveformConfig) fpga.commandBlocks[11];
                            ChannelCalculator calculator = ChannelCalculator.getInstance();
                            DeviceController current = DeviceController.instance;
                            calculator.getClass();
                            double sampleRate = current.computeSampleRate();
                            ScopeHost rates = current.rateSource;
                            timebaseBlock.setBitField(0, 0, 26,
                                    (int) ((long) (sampleRate * 100.0d + 0.1d) * ((long) 10
                                    * (long) (rates.getScale(rates.displayLength) * 1000.0d * 1000.0d * 1000.0d * 1000.0d * 10.0d + 0.01d)) / 40000000L));
                            fpga.flushBlock(timebaseBlock);
                        }
                        // Bit 0x40 programs per-channel offset and gain codes into block 12 and
                        // overflow values into block 22, but only while the display is running.
                        if ((commands.masks[0] & 0x40) != 0) {
                            FpgaController fpga = commands.fpga;
                            fpga.getClass();
                            if (DeviceController.instance.displaySettings.running) {
                                BaseDevice offsetBlock = (OffsetPacket) fpga.commandBlocks[12];
                                BaseDevice overflowBlock = (ShortSweepSettings) fpga.commandBlocks[22];
                                DeviceController current = DeviceController.instance;
                                ChannelCalculator calculator = ChannelCalculator.getInstance();
                                // Slots of inactive channels stay 0 in all three arrays.
                                int[] offsets = {0, 0, 0, 0};
                                int[] gains = {0, 0, 0, 0};
                                int[] overflows = {0, 0, 0, 0};
                                for (int ch = 0; ch < 4; ch++) {
                                    if (current.isChannelActive(ch)) {
                                        ScopeController4 analogChannel = ChannelManager.getAnalogChannel(ch);
                                        int code = fpga.calcOffsetCode(analogChannel, 0);
                                        int range = analogChannel.buffer.rangeIndex;
                                        int index = analogChannel.index;
                                        double position = code;
                                        float zero;
                                        // The calibration zero for this channel and range comes
                                        // from selectGains. With fpga.flag set it uses mode 0 and
                                        // the controller's bEnMask; otherwise it uses the
                                        // enabled-channel count and a freshly filled mask.
                                        if (fpga.flag) {
                                            zero = CalibrationData2.instance.selectGains(0, index, fpga.bEnMask)[range];
                                        } else {
                                            CalibrationData2 calibration = CalibrationData2.instance;
                                            calibration.getClass();
                                            boolean[] channelMask = new boolean[4];
                                            zero = calibration.selectGains(DeviceController.instance.countEnabledChannels(channelMask), index, channelMask)[range];
                                        }
                                        // The offset in calibration units is (code − zero) /
                                        // tableLevels[index][range]. It is stored on the channel
                                        // because the 0x9000 level branch later adds it to each
                                        // trigger level.
                                        double shifted = position - DecimalMath.Float2Double(zero);
                                        int scaleIndex = analogChannel.index;
                                        double offset = shifted / DecimalMath.Float2Double(CalibrationData2.instance.data.tableLevels[scaleIndex][range]);
                                        analogChannel.offset = offset;
                                        double gain = DecimalMath.Float2Double(CalibrationData2.instance.getChannelGains(ch)[range]);
                                        int gainIndex = analogChannel.index;
                                        // gainMode starts as the enabled-channel count but is
                                        // forced to 1 when the protocol is ready and the model is
                                        // anything other than 22 or 23.
                                        int gainMode = DeviceController.instance.countEnabledChannels((boolean[]) null);
                                        if (DeviceProtocol.getInstance().isReady()) {
                                            int model = DeviceInfo.getInstance().getModel();
                                            if (model != 22 && model != 23) {
                                                gainMode = 1;
                                            }
                                        }
                                        float coefficient;
                                        if (gainMode == 1) {
                                            // Single-channel mode takes the coefficient from the
                                            // controller's singleGain table, and three or more
                                            // channels use triggerLevel instead.
                                            coefficient = fpga.calibration.values.singleGain[gainIndex];
                                        } else {
                                            if (gainMode == 2) {
                                                ErrorUtils2.throwUnsupported("Method not decompiled: com.micsig.tbook.scope.fpga.FPGACommand.getDifferentCoefInDual(int):double");
                                                return;
                                            }
                                            coefficient = CalibrationData2.instance.data.triggerLevel;
                                        }
                                        double scale = DecimalMath.Float2Double(coefficient) * gain;
                                        // Offsets are clamped to ±500, and the excess goes into
                                        // overflows with its sign flipped. For example, 620 gives
                                        // overflow −120 and offset 500, while −530 gives overflow
                                        // 30 and offset −500.
                                        if (offset > 500.0d) {
                                            overflows[ch] = (int) -(offset - 500.0d);
                                            offset = 500.0d;
                                        } else if (offset < -500.0d) {
                                            overflows[ch] = (int) -(offset + 500.0d);
                                            offset = -500.0d;
                                        }
                                        int overflow = overflows[ch];
                                        // The offset code is offset / scale × 256, limited to
                                        // ±131067 so it fits an 18-bit signed field, and rounded
                                        // half away from zero. For example, offset 100 and scale
                                        // 0.5 give 51200, which is stored negated as −51200, while
                                        // the 11-bit gain code is round(0.5 × 256) = 128.
                                        double raw = offset / scale * 256.0d;
                                        raw = raw > 131067.0d ? 131067.0d : raw < -131067.0d ? -131067.0d : raw;
                                        int rounded = (int) (raw + (raw > 0.0d ? 0.5d : -0.5d));
                                        int gainCode = (int) (scale * 256.0d + 0.5d);
                                        calculator.getClass();
                                        offsets[ch] = -rounded;
                                        gains[ch] = gainCode;
                                        int written = offsets[ch];
                                    }
                                }
                                boolean[] enabled = {false, false, false, false};
                                // With three or more channels enabled, all four slots are filled
                                // as if every channel were on, so inactive channels contribute
                                // their zero entries.
                                int remaining = current.countEnabledChannels(enabled);
                                if (remaining > 2) {
                                    for (int ch = 0; ch < 4; ch++) {
                                        enabled[ch] = true;
                                    }
                                    remaining = 4;
                                }
                                // each enabled channel fills 4, 2 or 1 slots depending on how many are on
                                int repeat;
                                if (remaining == 1) {
                                    repeat = 4;
                                } else if (remaining != 2) {
                                    repeat = 1;
                                } else {
                                    repeat = 2;
                                }
                                // Worked layout for channels 1 and 3 with repeat 2: rows 0–1 take
                                // channel 1 and rows 2–3 take channel 3. The 16-bit overflow
                                // fields are packed two per word, so word 0 holds channel 1 twice
                                // and word 1 holds channel 3 twice.
                                int bitPos = 0;
                                int word = 0;
                                int slot = 0;
                                for (int ch = 0; ch < 4; ch++) {
                                    if (enabled[ch]) {
                                        for (int k = 0; k < repeat; k++) {
                                            int row = slot + k;
                                            offsetBlock.setBitField(row, 0, 18, offsets[ch]);
                                            offsetBlock.setBitField(row, 18, 11, gains[ch]);
                                            overflowBlock.setBitField(word, bitPos, 16, overflows[ch]);
                                            bitPos += 16;
                                            if (bitPos >= 32) {
                                                word++;
                                                bitPos = 0;
                                            }
                                        }
                                        slot += repeat;
                                        remaining--;
                                    }
                                    // The loop stops as soon as every enabled channel has been
                                    // placed, so later channels are not scanned.
                                    if (remaining == 0) {
                                        break;
                                    }
                                }
                                fpga.flushBlock(offsetBlock);
                                fpga.flushBlock(overflowBlock);
                            }
                        }
                        int flags = commands.masks[0];
                        if ((flags & 0x80) != 0) {
                            commands.fpga.getClass();
                            ErrorUtils2.throwUnsupported("Method not decompiled: com.micsig.tbook.scope.fpga.FPGACommand.gntR_trigMode():void");
                            return;
                        }
                        // Bits 0x1000 and 0x8000 both rebuild the trigger level window in block
                        // 55. The upper and lower margins start at 8, are widened by the source
                        // channel's range when the decoder type is 1, and are then zeroed on one
                        // or both sides according to the decoder kind.
                        if ((flags & 0x9000) != 0) {
                            FpgaController fpga = commands.fpga;
                            // levelBlock and the blocks[55] used below are the same array slot, so
                            // every row written in the loops is sent by the single flush after
                            // them.
                            BaseDevice levelBlock = fpga.commandBlocks[55];
                            int[] margins = {0, 0};
                            DecoderRegistry registry = DecoderRegistry.getInstance();
                            Channel decoder = registry.handlerAt(((ChannelRegisters) registry.parser).range);
                            margins[0] = 8;
                            margins[1] = 8;
                            if (decoder.getType() == 1) {
                                ScopeController4 analogChannel = ChannelManager.getAnalogChannel(Channel.mode);
                                if (analogChannel != null) {
                                    // Range index maps to the upper margin: 0 → 50, 1 → 38, 2 and
                                    // 3 → 20, 4 to 6 → 10, any other value → 8. The lower margin
                                    // is then copied from it.
                                    switch (analogChannel.buffer.rangeIndex) {
                                        case 0:
                                            margins[0] = 50;
                                            break;
                                        case 1:
                                            margins[0] = 38;
                                            break;
                                        case 2:
                                            margins[0] = 20;
                                            break;
                                        case 3:
                                            margins[0] = 20;
                                            break;
                                        case 4:
                                        case 5:
                                        case 6:
                                            margins[0] = 10;
                                            break;
                                        default:
                                            margins[0] = 8;
                                            break;
                                    }
                                    margins[1] = margins[0];
                                    // The decoder kind clears margins: kinds 0, 4 and 6 clear the
                                    // upper margin, kinds 1, 2 and 6 clear the lower margin, and
                                    // kinds 3 and 5 keep both. The casts in kinds 0, 1, 2, 4 and 7
                                    // require the decoder to be of that class.
                                    switch (decoder.index) {
                                        case 0:
                                            FpgaChannelBlock channelBlock = (FpgaChannelBlock) decoder;
                                            margins[0] = 0;
                                            break;
                                        case 1:
                                            SimpleChannel simpleChannel = (SimpleChannel) decoder;
                                            margins[1] = 0;
                                            break;
                                        case 2:
                                            SingleChannelSource singleChannelSource = (SingleChannelSource) decoder;
                                            margins[1] = 0;
                                            break;
                                        case 3:
                                            break;
                                        case 4:
                                            DefaultPacketHandler packetHandler = (DefaultPacketHandler) decoder;
                                            margins[0] = 0;
                                            break;
                                        case 5:
                                            break;
                                        case 6:
                                            margins[0] = 0;
                                            margins[1] = 0;
                                            break;
                                        case 7:
                                            // For kind 7 the channel count decides the side: 0
                                            // clears the upper margin, 1 clears the lower, and any
                                            // other count keeps both.
                                            int channelCount = ((FixedConfig) decoder).channelCount;
                                            if (channelCount == 0) {
                                                margins[0] = 0;
                                            } else if (channelCount == 1) {
                                                margins[1] = 0;
                                            }
                                            break;
                                    }
                                }
                            }
                            DecoderRegistry activeRegistry = DecoderRegistry.getInstance();
                            Channel activeDecoder = activeRegistry.handlerAt(((ChannelRegisters) activeRegistry.parser).range);
                            int kind = activeDecoder.index;
                            // Kind 5, and any kind outside 0 to 7, writes no level rows, although
                            // block 55 is still flushed.
                            if (kind == 0 || kind == 1 || kind == 2 || kind == 3 || kind == 4 || kind == 6 || kind == 7) {
                                for (int source = 0; source < activeDecoder.getType(); source++) {
                                    // Each source uses the decoder's recorded channel when the
                                    // decoder is active and the source index is below 4; otherwise
                                    // it falls back to Channel.mode.
                                    int channelIndex = activeDecoder.isActive() && source >= 0 && source < 4
                                            ? activeDecoder.lastValues[source] : Channel.mode;
                                    ScopeController4 analogChannel = ChannelManager.getAnalogChannel(channelIndex);
                                    if (analogChannel != null) {
                                        int size = activeDecoder.getSize();
                                        for (int level = 0; level < size; level++) {
                                            // The level position includes the offset stored by the
                                            // 0x40 branch. It becomes a code of round(64 ×
                                            // position / coefficient), rounded half away from
                                            // zero.
                                            double position = Channel.findRange(level, channelIndex).mode + analogChannel.offset;
                                            int code = (int) (64.0d * position / FpgaController.getCoefficient(channelIndex)
                                                    + (position > 0.0d ? 0.5d : -0.5d));
                                            BaseDevice[] blocks = fpga.commandBlocks;
                                            // Level 0 fills rows chosen by the channel layout, and
                                            // only for analog channel indices. Every later level
                                            // always writes row 4.
                                            if (level == 0) {
                                                int upper = margins[0];
                                                int lower = margins[1];
                                                DeviceController current = DeviceController.instance;
                                                BaseDevice block = blocks[55];
                                                if (ChannelManager.isAnalogIndex(channelIndex)) {
                                                    // Adding 16384 centres the code in the 15-bit range
                                                    // 0–32767. Each margin unit is 32 counts. For
                                                    // example, code 1000 becomes 17384, and margins of 8
                                                    // give high 17640 and low 17128, both in range, so
                                                    // the out-of-range flag is 0.
                                                    code += 16384;
                                                    int high = upper * 32 + code;
                                                    int low = code - lower * 32;
                                                    int outOfRange;
                                                    if (high <= 32767 && high >= 0) {
                                                        outOfRange = 0;
                                                    } else {
                                                        outOfRange = 1;
                                                    }
                                                    if (low > 32767 || low < 0) {
                                                        outOfRange = 1;
                                                    }
                                                    int channels = current.countEnabledChannels((boolean[]) null);
                                                    int count;
                                                    int first;
                                                    // One enabled channel writes rows 0–3, two write
                                                    // rows 0–1, and three or more write only the row
                                                    // equal to the channel index.
                                                    if (channels == 1) {
                                                        count = 4;
                                                        first = 0;
                                                    } else if (channels == 2) {
                                                        int pair = channelIndex;
                                                        for (int ch = 0; ch < 4; ch++) {
                                                            if (!current.isChannelActive(ch)) {
                                                                continue;
                                                            }
                                                            if (ch == pair) {
                                                                break;
                                                            }
                                                            pair = 2;
                                                        }
                                                        count = 2;
                                                        first = 0;
                                                    } else {
                                                        first = channelIndex;
                                                        count = 1;
                                                    }
                                                    int end = count + first;
                                                    for (; first < end; first++) {
                                                        // Each row packs high into bits 0–14, the
                                                        // out-of-range flag into bit 15, low into bits
                                                        // 16–30, and the flag again into bit 31.
                                                        block.setBitField(first, 0, 15, high);
                                                        block.setBitField(first, 15, 1, outOfRange);
                                                        block.setBitField(first, 16, 15, low);
                                                        block.setBitField(first, 31, 1, outOfRange);
                                                    }
                                                }
                                            } else {
                                                // Later levels use the same encoding as level 0 but
                                                // skip the analog-index check and always target row
                                                // 4, so each level overwrites the previous one
                                                // there.
                                                int upper = margins[0];
                                                int lower = margins[1];
                                                BaseDevice block = blocks[55];
                                                code += 16384;
                                                int high = upper * 32 + code;
                                                int low = code - lower * 32;
                                                int outOfRange;
                                                if (high <= 32767 && high >= 0) {
                                                    outOfRange = 0;
                                                } else {
                                                    outOfRange = 1;
                                                }
                                                if (low > 32767 || low < 0) {
                                                    outOfRange = 1;
                                                }
                                                block.setBitField(4, 0, 15, high);
                                                block.setBitField(4, 15, 1, outOfRange);
                                                block.setBitField(4, 16, 15, low);
                                                block.setBitField(4, 31, 1, outOfRange);
                                            }
                                        }
                                    }
                                }
                            }
                            fpga.flushBlock(levelBlock);
                        }
                        // Bit 0x2000 clears word 0 of block 54 and then sets only bit 0.
                        if ((commands.masks[0] & 0x2000) != 0) {
                            FpgaController fpga = commands.fpga;
                            BaseDevice enableBlock = (ZeroPacket) fpga.commandBlocks[54];
                            FpgaChannelBlock channelBlock = (FpgaChannelBlock) DecoderRegistry.getInstance().handlerAt(0);
                            enableBlock.setWord(0, 0);
                            channelBlock.getClass();
                            enableBlock.setBitField(0, 0, 1, 1);
                            fpga.flushBlock(enableBlock);
                        }
                        // Bit 0x100 writes a quarter of the decoder's sample rate into block 53,
                        // for example 1000 gives 250.
                        if ((commands.masks[0] & 0x100) != 0) {
                            FpgaController fpga = commands.fpga;
                            BaseDevice delayBlock = (FiftyThreePointPreset) fpga.commandBlocks[53];
                            delayBlock.setWord(0, (int) (((ChannelRegisters) DecoderRegistry.getInstance().parser).sampleRate / 4L));
                            fpga.flushBlock(delayBlock);
                        }
                        // Bit 0x200 builds one word for block 52. Once the FPGA is initialized the
                        // word is just 1. Otherwise a duration is derived from sample rate × scale
                        // through MathUtils.limit and adjusted for decoder range 7.
                        if ((commands.masks[0] & 0x200) != 0) {
                            FpgaController fpga = commands.fpga;
                            BaseDevice timeBlock = (Probe52Spec) fpga.commandBlocks[52];
                            int word;
                            if (fpga.initialized) {
                                word = 1;
                            } else {
                                DeviceController state = fpga.channelState;
                                ScopeHost rates = state.rateSource;
                                double scale = rates.getScale(rates.displayLength);
                                long duration = (long) MathUtils.limit(state.computeSampleRate() * scale, 10, 1500.0d, 0.1d);
                                int range = ((ChannelRegisters) DecoderRegistry.getInstance().parser).range;
                                // Range 7 enforces a duration of at least 1000 and also at least
                                // bufferLength × 16 / 10^6. For example, bufferLength 10^8 gives a
                                // minimum of 1.6×10^9 against 10^9, so the duration rises to 1600.
                                if (range == 7) {
                                    if (duration < 1000L) {
                                        duration = 1000L;
                                    }
                                    double nanos = duration * 1E06;
                                    double minimum = ((FixedConfig) DecoderRegistry.currentHandler()).bufferLength * 16L;
                                    if (nanos < minimum) {
                                        duration = (long) (minimum / 1E06);
                                    }
                                }
                                if (range != 8 && range != 9) {
                                    holdoff = duration;
                                }
                                // The value is raised to at least 200. Anything negative or above
                                // 33554431 (25 bits) becomes 33554431.
                                int value = (int) (holdoff >= 200L ? holdoff : 200L);
                                int clamped = value < 0 || value > 33554431 ? 33554431 : value;
                                // displayLength 14 or below sets the top bits to 11, 15 sets 10,
                                // 16 sets 01, and larger values leave 00. For example, holdoff
                                // 1500 with displayLength 15 gives 1500 | 0x80000000.
                                int displayLength = ScopeHost.getInstance().displayLength;
                                // top two bits select the time unit
                                word = clamped | (displayLength <= 14 ? -1073741824
                                        : displayLength == 15 ? Integer.MIN_VALUE : displayLength == 16 ? 1073741824 : 0);
                            }
                            timeBlock.setWord(0, word);
                            fpga.flushBlock(timeBlock);
                        }
                        if ((commands.masks[0] & 0x800) != 0) {
                            commands.fpga.updateLevelBlock();
                        }
                        if ((commands.masks[0] & 0x4000) != 0) {
                            commands.fpga.applyGain();
                        }
                    }
                    // Bits 16–27 of masks[0] form a second group. If any of them is set and the
                    // group finishes, the channels are reset afterwards when the display is not
                    // running.
                    int highMask = commands.masks[0];
                    int needsReset;
                    if ((0xfff0000 & highMask) != 0) {
                        if ((highMask & 0x10000) != 0) {
                            commands.fpga.updateChannelRouting();
                        }
                        int current = commands.masks[0];
                        if ((0x20000 & current) != 0) {
                            commands.fpga.getClass();
                            boolean running = DeviceController.instance.displaySettings.running;
                            throw new UnsupportedOperationException("Method not decompiled: com.micsig.tbook.scope.fpga.FPGACommand.gntR_Dis(boolean, int):void");
                        }
                        // Bit 0x40000 sends a fresh selection page with word 0 set to 1 << shift
                        // << 4, so 0x10 or 0x20. For example, channels 0 and 2 enabled give shift
                        // 1 and 0x20, and any count other than two gives 0x10.
                        if ((current & 0x40000) != 0) {
                            FpgaController fpga = commands.fpga;
                            fpga.getClass();
                            Registry.defaults.getClass();
                            BaseDevice selectBlock = new DefaultPage();
                            boolean[] enabled = {false, false, false, false};
                            int shift;
                            if (fpga.channelState.countEnabledChannels(enabled) == 2) {
                                shift = 0;
                                for (int ch = 0; ch < 4; ch++) {
                                    if (enabled[ch]) {
                                        if (ch == shift) {
                                            shift = 0;
                                        } else {
                                            shift = 1;
                                        }
                                    }
                                }
                            } else {
                                shift = 0;
                            }
                            selectBlock.setWord(0, 1 << shift << 4);
                            selectBlock.setWord(1, 0);
                            selectBlock.setWord(2, 0);
                            selectBlock.setWord(3, 0);
                            fpga.flushBlock(selectBlock);
                            // This bit is cleared right after its page is sent, while the
                            // remaining bits are cleared together at the end of the flush.
                            commands.masks[0] &= ~0x40000;
                        }
                        int dotMask = commands.masks[0];
                        if ((0x80000 & dotMask) != 0) {
                            commands.fpga.getClass();
                            ErrorUtils2.throwUnsupported("Method not decompiled: com.micsig.tbook.scope.fpga.FPGACommand.cmdFpgaDotMatrix(int):void");
                            return;
                        }
                        if ((0x100000 & dotMask) != 0) {
                            commands.fpga.getClass();
                            ErrorUtils2.throwUnsupported("Method not decompiled: com.micsig.tbook.scope.fpga.FPGACommand.cmdFpgaDotMatrix(int):void");
                            return;
                        }
                        if ((0x200000 & dotMask) != 0) {
                            commands.fpga.getClass();
                            ErrorUtils2.throwUnsupported("Method not decompiled: com.micsig.tbook.scope.fpga.FPGACommand.cmdFpgaDotMatrix(int):void");
                            return;
                        }
                        if ((dotMask & 0x400000) != 0) {
                            commands.fpga.getClass();
                            ErrorUtils2.throwUnsupported("Method not decompiled: com.micsig.tbook.scope.fpga.FPGACommand.cmdFpgaDotMatrix(int):void");
                            return;
                        }
                        needsReset = 1;
                    } else {
                        needsReset = 0;
                    }
                    // The low 16 bits of masks[1] gate wave-table and coefficient reloads.
                    int secondMask = commands.masks[1];
                    if ((secondMask & 0xffff) != 0) {
                        // Bit 0 loads a wave table only when block 98 has 0x80 set in its first
                        // word. The decimated table wins whenever block 9's low nibble is
                        // non-zero. Otherwise the table is chosen by one or two channels, unless
                        // fpga.flag keeps the default.
                        if ((secondMask & 1) != 0) {
                            FpgaController fpga = commands.fpga;
                            short[] table = WaveTables.defaultTable;
                            DeviceController current = DeviceController.instance;
                            if ((((ControlPanelButton) fpga.commandBlocks[98]).getFirstWord() & 0x80) != 0) {
                                if ((((NinePointPreset) fpga.commandBlocks[9]).getFirstWord() & 0xf) > 0) {
                                    table = WaveTables.decimated;
                                } else {
                                    int channels = current.countEnabledChannels((boolean[]) null);
                                    short[] selected = channels != 1 ? channels != 2 ? table : WaveTables.twoChannels : WaveTables.oneChannel;
                                    if (!fpga.flag) {
                                        table = selected;
                                    }
                                }
                                // The comparison is by reference against a static cache, so an
                                // unchanged choice is not uploaded again. A new choice is placed
                                // from short index 4 of a new 2004-byte block.
                                if (table != FpgaController.activeWaveTable) {
                                    FpgaController.activeWaveTable = table;
                                    BaseDevice tableBlock = new BaseDevice(243, 2004);
                                    ShortBuffer buffer = tableBlock.byteBuffer.asShortBuffer();
                                    for (int k = 0; k < table.length; k++) {
                                        buffer.put(k + 4, table[k]);
                                    }
                                    fpga.flushBlock(tableBlock);
                                }
                            }
                        }
                        int coefMask = commands.masks[1];
                        if ((coefMask & 2) != 0) {
                            commands.fpga.getClass();
                            ErrorUtils2.throwUnsupported("Method not decompiled: com.micsig.tbook.scope.fpga.FPGACommand.cmdReload_AD_coef():void");
                            return;
                        }
                        // Bits 0x8, 0x10, 0x20 and 0x40 reload AD coefficients for sets 0 to 3 in
                        // that order, and bit 0x80 refreshes the filter coefficients.
                        if ((coefMask & 8) != 0) {
                            commands.fpga.getClass();
                            FpgaController.reloadAdCoef(0);
                        }
                        if ((commands.masks[1] & 0x10) != 0) {
                            commands.fpga.getClass();
                            FpgaController.reloadAdCoef(1);
                        }
                        if ((commands.masks[1] & 0x20) != 0) {
                            commands.fpga.getClass();
                            FpgaController.reloadAdCoef(2);
                        }
                        if ((commands.masks[1] & 0x40) != 0) {
                            commands.fpga.getClass();
                            FpgaController.reloadAdCoef(3);
                        }
                        if ((commands.masks[1] & 0x80) != 0) {
                            commands.fpga.updateFilterCoefs();
                        }
                    }
                    int topMask = commands.masks[1];
                    // The top nibble of masks[1] updates channel blocks, flags 9, flags 10 and
                    // offset blocks, and any of them also requests a channel reset.
                    if ((0xf0000000 & topMask) != 0) {
                        if ((topMask & 0x10000000) != 0) {
                            commands.fpga.updateChannelBlocks();
                        }
                        if ((commands.masks[1] & 0x20000000) != 0) {
                            commands.fpga.updateChannelFlags(9);
                        }
                        if ((commands.masks[1] & 0x40000000) != 0) {
                            commands.fpga.updateChannelFlags(10);
                        }
                        if ((commands.masks[1] & 0x80000000) != 0) {
                            commands.fpga.updateOffsetBlocks();
                        }
                        needsReset = 1;
                    }
                    int[] pending = commands.masks;
                    // While running, any pending bit restarts acquisition with (0, 85). When
                    // stopped, the channels are reset only if a reset was requested and masks[0]
                    // bit 0x10000000 is not about to program the registers itself.
                    if (pending[0] != 0 || pending[1] != 0) {
                        if (selector.displaySettings.running) {
                            commands.fpga.setAcquisitionRegs(0, 85);
                        } else if ((commands.masks[0] & 0x10000000) == 0 && needsReset != 0) {
                            commands.fpga.resetChannels();
                        }
                    }
                    if ((commands.masks[0] & 0x10000000) != 0) {
                        if (selector.displaySettings.running) {
                            commands.resetFpga();
                            throw null;
                        }
                        // When stopped, bit 0x10000000 programs the acquisition registers with (0,
                        // 17), the same call that message 4102 makes.
                        commands.fpga.setAcquisitionRegs(0, 17);
                        selector.trigger.getClass();
                    }
                    if ((commands.masks[0] & 0x20000000) != 0 && selector.displaySettings.running) {
                        selector.displaySettings.getClass();
                    }
                    // Clearing both masks and the count here stops the trailing code from
                    // scheduling another flush for work that is already done.
                    int[] cleared = commands.masks;
                    cleared[0] = 0;
                    cleared[1] = 0;
                    commands.count = 0;
                    DeviceController latest = DeviceController.instance;
                    // After a flush while running, command 50 is sent and each analog channel and
                    // the math channel are looked up.
                    if (latest.displaySettings.running) {
                        latest.trigger.commands.sendCommand(50);
                        for (int ch = 0; ch < 4; ch++) {
                            ChannelManager.getAnalogChannel(ch);
                        }
                        ChannelManager.getMathChannel();
                    }
                }
                break;
            }
            case 4100: {
                DeviceController.instance.initialize();
                ((MessageDispatcher) this.target).eventBus.getClass();
                FpgaCommands.runSequence();
                throw null;
            }
            case 4101: {
                ((MessageDispatcher) this.target).eventBus.getClass();
                FpgaCommands.runSequence();
                throw null;
            }
            // 4102 programs the acquisition registers with (0, 17) directly, without checking
            // whether the app is enabled.
            case 4102: {
                ((MessageDispatcher) this.target).eventBus.getClass();
                ((MessageDispatcher) this.target).buffer.fpga.setAcquisitionRegs(0, 17);
                break;
            }
            // 4103 builds a new extended register, initializes it with true, and sends it together
            // with its sub-register as one pair.
            case 4103: {
                FpgaController fpga = ((MessageDispatcher) this.target).buffer.fpga;
                fpga.getClass();
                ExtendedRegister extendedRegister = new ExtendedRegister();
                extendedRegister.initialize(true);
                fpga.sendBlockPair(extendedRegister, extendedRegister.subRegister);
                break;
            }
            case 4104: {
                Object lock = ((MessageDispatcher) this.target).lock;
                // The work and the notify happen under the dispatcher's lock, so a thread waiting
                // on it sees the filled ChannelSet when it wakes. A null message object skips both
                // the read and notifyAll, so waiters keep waiting.
                synchronized (lock) {
                    ChannelSet channelSet = (ChannelSet) message.obj;
                    if (channelSet != null) {
                        ((MessageDispatcher) this.target).buffer.readRegisters(channelSet);
                        ((MessageDispatcher) this.target).lock.notifyAll();
                    }
                    break;
                }
            }
            case 4105: {
                ((MessageDispatcher) this.target).eventBus.getClass();
                FpgaCommands.updateChannels();
                break;
            }
            case 4106: {
                // Each 4106 ORs its arg1 bits into first and counts reports in second. For
                // example, reports of 1, 4 and 1 give first = 5 and second = 3, and the single
                // 4107 later posts events 41 and 11.
                IntPair intPair = ((MessageDispatcher) this.target).statusHolder;
                intPair.first = message.arg1 | intPair.first;
                intPair.second++;
                break;
            }
            case 4107: {
                // 4107 posts one event per set bit: 1 → 41, 2 → 42, 4 → 11, 8 → 52. It then zeroes
                // both fields so the next batch starts fresh.
                IntPair intPair = ((MessageDispatcher) this.target).statusHolder;
                if ((intPair.first & 1) != 0) {
                    EventBus.postEvent(41);
                }
                if ((intPair.first & 2) != 0) {
                    EventBus.postEvent(42);
                }
                if ((intPair.first & 4) != 0) {
                    EventBus.postEvent(11);
                }
                if ((intPair.first & 8) != 0) {
                    EventBus.postEvent(52);
                }
                intPair.first = 0;
                intPair.second = 0;
                break;
            }
            case 4108: {
                FpgaController fpga = ((MessageDispatcher) this.target).buffer.fpga;
                fpga.getClass();
                // 4108 sends a new four-byte block of kind 248 whose only word is 1.
                BaseDevice block = new BaseDevice(248, 4);
                block.setWord(0, 1);
                fpga.flushBlock(block);
                break;
            }
            case 4109: {
                DeviceController.instance.getClass();
                DeviceProtocol link = DeviceProtocol.getInstance();
                // The long setting is split lowest byte first, for example 0x0102 goes out as 02
                // 01 00 00 00 00 00 00, followed by the fixed command code and a length of 8.
                long value = DeviceInfo.getInstance().settings.getLong(106);
                // little-endian byte order
                link.sendPacket(new byte[]{(byte) (int) (value & 0xffL), (byte) (int) (value >> 8 & 0xffL),
                        (byte) (int) (value >> 16 & 0xffL), (byte) (int) (value >> 24 & 0xffL),
                        (byte) (int) (value >> 32 & 0xffL), (byte) (int) (value >> 40 & 0xffL),
                        (byte) (int) (value >> 48 & 0xffL), (byte) (int) (value >> 56 & 0xffL)}, 50541323, 8);
                break;
            }
            case 4110:
                // The running flag is set before the empty packet is sent, so it is already true
                // when the send happens.
                DeviceController.instance.running = true;
                DeviceProtocol.getInstance().sendPacket(null, 33694210, 0);
                break;
            default:
                break;
        }
        // Runs after every case that breaks. When dirty bits and a count remain and no flush is
        // queued, a flush is posted 20 ms ahead, so a burst of 4097 updates collapses into one
        // 4099.
        FpgaCommand commands = ((MessageDispatcher) this.target).buffer;
        int[] masks = commands.masks;
        if ((masks[0] != 0 || masks[1] != 0) && commands.count > 0 && !hasMessages(4099)) {
            sendEmptyMessageDelayed(4099, 20L);
        }
        IntPair statusHolder = ((MessageDispatcher) this.target).statusHolder;
        // Posting 4107 only when second is exactly 1 schedules one summary per batch, 150 ms after
        // its first 4106 report.
        if (statusHolder.first != 0 && statusHolder.second == 1 && !hasMessages(4107)) {
            sendEmptyMessageDelayed(4107, 150L);
        }
        // The dispatcher is marked ready only when its handler has none of codes 4097 to 4105
        // queued. Codes 4106 to 4110 do not hold it back, and the early return leaves the flag
        // unchanged.
        synchronized (this) {
            MessageDispatcher dispatcher = (MessageDispatcher) this.target;
            for (int what = 4097; what <= 4105; what++) {
                if (dispatcher.handler.hasMessages(what)) {
                    return;
                }
            }
            ((MessageDispatcher) this.target).ready = true;
        }
    }
}
