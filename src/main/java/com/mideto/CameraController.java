/*
 * Configures and reads a four-channel acquisition device through UsbDriver. applySettings copies
 * each channel's range, offset, enable flag and value into the frame buffer and settings. It then
 * sends a fixed sequence of request packets: sampling, trigger timing, front-end bits, frame
 * layout, per-channel offset levels, a calibration payload and trigger levels. Most of these sends
 * end the sequence early when they return a negative code. readFrame pulls one block of samples
 * into the channels and runs the processor's scaling, trigger detection and statistics over them.
 * computeMode turns the enabled-channel count and timebase into a mode that picks both the
 * sampling setup and the calibration table columns, while stop, setMode and addRequest work with
 * other threads through stopLock, frameLock, channelLock and the listeners list.
 */
package com.mideto;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CameraController {
    public volatile boolean stopped;
    public volatile boolean active;
    /**
     * Monitor used by setMode to reset write positions and wake one thread waiting on it.
     */
    public volatile Object channelLock;
    public volatile Object stopLock;
    public volatile boolean flagEnabled;
    public volatile AudioEncoder processor;
    /**
     * Untyped list, so addRequest can append IntHolder objects to it.
     */
    public volatile CopyOnWriteArrayList listeners;
    public volatile UsbDriver device;
    /**
     * Indexed 0..3 throughout this class, so it must hold at least four entries.
     */
    public volatile ChannelData[] channels;
    public volatile ChannelData channel;
    public volatile DeviceSettings settings;
    public volatile StatusInfo status;
    public volatile ChannelBuffer frameBuffer;
    /**
     * Calibration table read by applySettings at shiftedCode * 6 + channel * 72 + column, so each
     * channel owns a block of 72 entries, 6 per range code.
     */
    public volatile short[] tableA;
    /**
     * Calibration table read in pairs at range * 12 + channel * 144 + tableOffset, so each channel
     * owns a block of 144 entries, 12 per range.
     */
    public volatile short[] tableB;
    /**
     * Per-channel values copied from ChannelData.value and used as a 0..255 position between a
     * calibrated low and high level.
     */
    public volatile int[] gains;
    public volatile int[] offsets;
    public volatile int[] levels;
    public volatile int mode;
    public volatile TaskThread session;
    public volatile int sensorMode;
    /**
     * Threads waiting on this monitor are woken by stop once stopped is true.
     */
    public volatile Object frameLock;
    public volatile ChannelBuffer secondaryBuffer;
    public volatile HashMap cache;
    public volatile int sampleCount;

    /**
     * Runs the whole configuration sequence against controller.device, in an order that matters:
     * channel state is copied first, because computeMode and every later packet read the updated
     * settings.channelMask and timebase. A negative result from most of the sends stops the method
     * early, and resetState then never runs.
     */
    public static void applySettings(CameraController controller) {
        int hwCode;

        // Apply settings to the device hardware
        if (controller.flagEnabled) {
            // The request code depends on flagEnabled, but it is only sent when the command
            // packet's cached size is at or above the threshold below.
            hwCode = 7;
        } else {
            hwCode = 3;
        }
        if (controller.device.commandPacket.cachedSize < 45058) {
            controller.device.sendRequest(new byte[0], 6);
        } else {
            controller.device.sendAck(hwCode);
        }

        // Copies channel state into the frame buffer: range to sampleRates, offset to channels
        // (viewed as int[]), enabled to running, and value to gains.
        for (int i = 0; i < 4; i++) {
            ChannelData channel = controller.channels[i];
            controller.frameBuffer.sampleRates[i] = channel.range;
            ((int[]) controller.frameBuffer.channels)[i] = channel.offset;
            controller.frameBuffer.running[i] = channel.enabled;
            controller.gains[i] = channel.value;
        }
        controller.settings.timebase = controller.mode;
        controller.settings.sampleMode = controller.status.errors;
        controller.settings.triggerLevel = controller.status.retries;
        controller.settings.triggerChannel = controller.status.lastCode;
        controller.settings.triggerMode = controller.status.timeouts;
        controller.settings.sampleCount = controller.sampleCount;
        for (int i = 0; i < 4; i++) {
            if (controller.frameBuffer.running[i]) {
                // Bit i of channelMask tracks channel i and bits above 3 are left alone; running
                // {true,false,true,false} sets bits 0 and 2, giving a low nibble of 5.
                controller.settings.channelMask |= 1 << i;
            } else {
                controller.settings.channelMask &= ~(1 << i);
            }
        }
        // Must follow the mask update, because computeMode counts the bits of
        // settings.channelMask.
        int deviceMode = controller.computeMode();
        DeviceSettings settings = controller.settings;
        // This result is only checked later, together with the next send.
        int result = controller.device.configureSampling(settings.sampleMode, settings.timebase,
                controller.device.commandPacket.cachedSize, deviceMode, settings.sampleCount);

        // Query device type
        int levelMode = controller.computeMode();
        byte[] tempBuffer = new byte[6];
        controller.device.readAddress(tempBuffer);

        int deviceType = 0;
        int multiplier = 0;
        int gainLevel = 25;
        int gainMed = 63;

        int offset = 48;
        int scale = 48;
        // The type is stored as ASCII digits, read from the last byte backwards
        for (int i = 5; i >= 0; i--) {

            // Bytes outside the ASCII digit range '0'..'9' are skipped without advancing the
            // power. For example, trailing bytes '1','0','5' give 5 + 0*10 + 1*100 = 105.
            int digit = (tempBuffer[i] & 0xFF) - scale;
            if (digit < 0 || digit > 9) continue;

            deviceType += digit * Math.pow(10, multiplier);
            multiplier++;
        }

        // Types 105 and 106 replace the default level constants 48, 25 and 63, and any other type
        // keeps the defaults.
        if (deviceType == 105) {
            offset = 10;
            gainMed = 55;
            gainLevel = 0;
        } else if (deviceType == 106) {
            offset = UsbDriver.voltsToCode(1.08);
            gainLevel = UsbDriver.voltsToCode(1.10);
            gainMed = UsbDriver.voltsToCode(0.95);
        }

        int baseLevel;
        // Mode 4 picks gainMed, mode 2 picks offset, and every other mode picks gainLevel.
        if (levelMode == 4) {
            baseLevel = gainMed;
        } else if (levelMode == 2) {
            baseLevel = offset;
        } else {
            baseLevel = gainLevel;
        }

        byte level = (byte) (baseLevel & 0xFF);

        // Stops if either this send or the first configureSampling reported a negative code.
        if (controller.device.sendRequest(new byte[0], 8) < 0 || result < 0) return;

        ChannelBuffer triggerBuffer = controller.frameBuffer;
        DeviceSettings triggerSettings = controller.settings;
        controller.device.configureTrigger(triggerBuffer, triggerSettings.timebase);

        // Timebases 10..36 map to a 1-2-5 sequence, with 35 and 36 sharing the top value, and any
        // other timebase leaves 1.
        long triggerTime = 1;
        switch (triggerSettings.timebase) {
            case 10:
                triggerTime = 2;
                break;
            case 11:
                triggerTime = 5;
                break;
            case 12:
                triggerTime = 10;
                break;
            case 13:
                triggerTime = 25;
                break;
            case 14:
                triggerTime = 50;
                break;
            case 15:
                triggerTime = 100;
                break;
            case 16:
                triggerTime = 250;
                break;
            case 17:
                triggerTime = 500;
                break;
            case 18:
                triggerTime = 1000;
                break;
            case 19:
                triggerTime = 2500;
                break;
            case 20:
                triggerTime = 5000;
                break;
            case 21:
                triggerTime = 10000;
                break;
            case 22:
                triggerTime = 25000;
                break;
            case 23:
                triggerTime = 50000;
                break;
            case 24:
                triggerTime = 100000;
                break;
            case 25:
                triggerTime = 250000;
                break;
            case 26:
                triggerTime = 500000;
                break;
            case 27:
                triggerTime = 1000000;
                break;
            case 28:
                triggerTime = 2500000;
                break;
            case 29:
                triggerTime = 5000000;
                break;
            case 30:
                triggerTime = 10000000;
                break;
            case 31:
                triggerTime = 25000000;
                break;
            case 32:
                triggerTime = 50000000;
                break;
            case 33:
                triggerTime = 100000000;
                break;
            case 34:
                triggerTime = 250000000;
                break;
            case 35:
            case 36:
                triggerTime = 500000000;
                break;
        }

        // The device receives the count minus one; timebase 12 gives 10, so 9 is sent.
        triggerTime--;

        // Split little-endian into four bytes; the largest value, 499999999, fits in 32 bits.
        byte b1 = (byte) (triggerTime & 0xFF);
        byte b2 = (byte) ((triggerTime >> 8) & 0xFF);
        byte b3 = (byte) ((triggerTime >> 16) & 0xFF);
        byte b4 = (byte) ((triggerTime >> 24) & 0xFF);

        int code = controller.device.sendRequest(new byte[]{15, 0, b1, b2, b3, b4}, 6);
        // Sampling is configured again before code is checked, so it runs even when the timing
        // send failed.
        controller.device.configureSampling(triggerSettings.sampleMode, triggerSettings.timebase,
                controller.device.commandPacket.cachedSize, deviceMode, triggerSettings.sampleCount);

        if (code < 0) return;

        // Per-channel front-end configuration bits
        ChannelBuffer buffer = controller.frameBuffer;
        int timebase = controller.settings.timebase;
        // Each array holds one byte per channel for one bit of the front-end configuration byte.
        byte[] values = new byte[4];
        byte[] coupled = new byte[4];
        byte[] ones = new byte[4];
        byte[] noValue = new byte[4];
        byte[] config = new byte[4];
        byte[] above8 = new byte[4];
        byte[] notAbove8 = new byte[4];
        byte[] above5 = new byte[4];
        byte[] notAbove5 = new byte[4];
        for (int i = 0; i < 4; i++) {
            coupled[i] = (byte) (buffer.coupled[i] ? 1 : 0);
            values[i] = (byte) (((int[]) buffer.channels)[i] & 0xff);
            ones[i] = 1;
            // values is a signed byte, so an offset of 0 or a low byte of 128..255 both set
            // noValue to 1.
            noValue[i] = (byte) (values[i] > 0 ? 0 : 1);
            int range = buffer.sampleRates[i];
            above8[i] = (byte) (range <= 8 ? 0 : 1);
            above5[i] = (byte) (range <= 5 ? 0 : 1);
            notAbove8[i] = (byte) (above8[i] == 0 ? 1 : 0);
            notAbove5[i] = (byte) (above5[i] == 0 ? 1 : 0);
        }
        for (int i = 0; i < 4; i++) {
            // Bit 7 is coupling (coupled * 255 keeps bit 0 equal to coupled), bits 6/5 are range >
            // 8 and its inverse, bits 4/3 are range > 5 and its inverse, bit 2 is noValue, bit 1
            // is always set and bit 0 is clear. A coupled channel with range 7 and offset 20 gives
            // 128 + 32 + 16 + 2 = 0xB2.
            config[i] = (byte) (((coupled[i] * 255 & 1) << 7 | (above8[i] & 1) << 6 | (notAbove8[i] & 1) << 5
                    | (above5[i] & 1) << 4 | (notAbove5[i] & 1) << 3 | (noValue[i] & 1) << 2 | (ones[i] & 1) << 1)
                    & 0xff);
        }
        byte[] configPacket = {8, 0, (byte) (config[0] & 0xff), (byte) (config[1] & 0xff), (byte) (config[2] & 0xff),
                (byte) (config[3] & 0xff), 1, 0};
        // The first packet carries the full bytes with trailing 1,0. After 4 ms the same bytes are
        // masked with 0x86 so only bits 7, 2 and 1 remain (0xB2 becomes 0x82), and they are sent
        // with trailing 1,1.
        controller.device.sendRequest(configPacket, 8);
        UsbDriver.sleepMs(4L);
        configPacket[0] = 8;
        configPacket[1] = 0;
        configPacket[2] &= 0x86;
        configPacket[3] &= 0x86;
        configPacket[4] &= 0x86;
        configPacket[5] &= 0x86;
        configPacket[7] = 1;
        controller.device.sendRequest(configPacket, 8);
        // Waits 50 ms after the second front-end packet before the trigger is configured again.
        UsbDriver.sleepMs(50L);

        int triggerResult = controller.device.configureTrigger(buffer, timebase);

        if (triggerResult < 0) return;

        // Trigger setup
        int coupling = controller.settings.timebase;
        // The variable named coupling above holds settings.timebase.
        int channelMask = controller.settings.channelMask;
        int triggerChannel = controller.settings.triggerChannel;
        int channelCount = 0;
        for (int i = 0; i < 4; i++) {
            if ((channelMask >> i & 0x1) > 0) channelCount++;
        }

        int rangeIndex;
        int rangeRest;
        // rangeIndex grows with timebase and its cap shrinks as more channels are enabled, and
        // rangeRest is that cap minus the index. For example, two channels at timebase 8 give
        // index 1 and rest 1; a mask with no channels gives 0 and 0.
        switch (channelCount) {
            case 1:
                if (coupling <= 6) {
                    rangeIndex = 0;
                } else if (coupling == 7) {
                    rangeIndex = 1;
                } else if (coupling == 8) {
                    rangeIndex = 2;
                } else {
                    rangeIndex = 3;
                }
                rangeRest = 3 - rangeIndex;
                break;
            case 2:
                if (coupling <= 7) {
                    rangeIndex = 0;
                } else if (coupling == 8) {
                    rangeIndex = 1;
                } else {
                    rangeIndex = 2;
                }
                rangeRest = 2 - rangeIndex;
                break;
            case 3:
            case 4:
                if (coupling <= 8) {
                    rangeIndex = 0;
                } else {
                    rangeIndex = 1;
                }
                rangeRest = 1 - rangeIndex;
                break;
            default:
                rangeIndex = 0;
                rangeRest = 0;
                break;
        }

        int isDisabled;
        // isDisabled is 1 when the trigger channel's bit is clear in channelMask.
        if ((channelMask >> (triggerChannel & 0xFFFF) & 0x1) > 0) {
            isDisabled = 0;
        } else {
            isDisabled = 1;
        }

        int inverted;
        // In mode 2 with several channels, inverted is 1 only when the trigger channel is the
        // highest enabled bit (mask 3, trigger 1: 3 >> 1 == 1). Modes 3 and 4 pass the trigger
        // channel number itself.
        if (deviceMode == 1) {
            inverted = 0;
        } else if (deviceMode == 2) {
            if (channelCount == 1) {
                if (channelMask == 1 || channelMask == 4) {
                    inverted = 0;
                } else {
                    inverted = 1;
                }
            } else if (channelMask >> triggerChannel == 1) {
                inverted = 1;
            } else {
                inverted = 0;
            }
        } else if (deviceMode == 3 || deviceMode == 4) {
            inverted = triggerChannel;
        } else {
            inverted = 0;
        }

        // Bits 0-1 hold rangeIndex and bits 2-5 the channel mask; mask 5 with index 0 gives 20.
        byte frameMask = (byte) ((rangeIndex & 0x3 | (channelMask & 0xF) << 2) & 0x3F);
        byte modeFlags = 0;
        byte coupling2 = (byte) (rangeRest & 0x3);
        // inverted fills the low bits (up to 3 in mode 4) and isDisabled sits at bit 2.
        byte flags = (byte) ((inverted | isDisabled << 2) & 0xFF);

        if (controller.device.sendRequest(new byte[]{18, 0, frameMask, modeFlags, coupling2, flags}, 6) < 0) return;

        // Per-channel offset levels from the calibration table
        for (int channel = 0; channel < 4; channel++) {
            short[] table = controller.tableB;
            int range = controller.frameBuffer.sampleRates[channel];
            short gain = (short) controller.gains[channel];

            int tableOffset;
            // Selects the column pair in tableB: mode 4 uses 4, mode 2 uses 2, and every other
            // mode uses 0.
            if (deviceMode == 4) {
                tableOffset = 4;
            } else {
                tableOffset = 0;
            }
            if (deviceMode == 2) {
                tableOffset = 2;
            }
            if (deviceMode == 1) {
                tableOffset = 0;
            }

            short high;
            short low;
            short center = 0;
            short halfSpan = 0;
            boolean calibrated = true;
            // Ranges 0-4, 6-7 and 9-10 borrow a neighbouring row (5, 8 or 11) and shrink it around
            // its midpoint by a divisor of 2, 5, 10, 20 or 50. Ranges 5, 8 and 11 or above use
            // their own row as stored. With low 1000, high 3000 and range 2, center is 2000 and
            // halfSpan is 1000/10 + 0.5, truncated to 100, giving 1900..2100.
            if (range == 10) {
                range++;
                int index = range * 12 + channel * 144 + tableOffset;
                high = table[index + 1];
                low = table[index];
                center = (short) (int) (((low & 0xFFFF) + (high & 0xFFFF)) / 2.0F + 0.5F);
                halfSpan = (short) (int) (((high & 0xFFFF) - (center & 0xFFFF)) / 2.0F + 0.5F);
            } else if (range == 9) {
                range += 2;
                int index = range * 12 + channel * 144 + tableOffset;
                high = table[index + 1];
                low = table[index];
                center = (short) (int) (((low & 0xFFFF) + (high & 0xFFFF)) / 2.0F + 0.5F);
                halfSpan = (short) (int) (((high & 0xFFFF) - (center & 0xFFFF)) / 5.0F + 0.5F);
            } else if (range == 7) {
                range++;
                int index = range * 12 + channel * 144 + tableOffset;
                high = table[index + 1];
                low = table[index];
                center = (short) (int) (((low & 0xFFFF) + (high & 0xFFFF)) / 2.0F + 0.5F);
                halfSpan = (short) (int) (((high & 0xFFFF) - (center & 0xFFFF)) / 2.0F + 0.5F);
            } else if (range == 6) {
                range += 2;
                int index = range * 12 + channel * 144 + tableOffset;
                high = table[index + 1];
                low = table[index];
                center = (short) (int) (((low & 0xFFFF) + (high & 0xFFFF)) / 2.0F + 0.5F);
                halfSpan = (short) (int) (((high & 0xFFFF) - (center & 0xFFFF)) / 5.0F + 0.5F);
            } else if (range == 4) {
                range++;
                int index = range * 12 + channel * 144 + tableOffset;
                high = table[index + 1];
                low = table[index];
                center = (short) (int) (((low & 0xFFFF) + (high & 0xFFFF)) / 2.0F + 0.5F);
                halfSpan = (short) (int) (((high & 0xFFFF) - (center & 0xFFFF)) / 2.0F + 0.5F);
            } else if (range == 3) {
                range += 2;
                int index = range * 12 + channel * 144 + tableOffset;
                high = table[index + 1];
                low = table[index];
                center = (short) (int) (((low & 0xFFFF) + (high & 0xFFFF)) / 2.0F + 0.5F);
                halfSpan = (short) (int) ((double) ((high & 0xFFFF) - (center & 0xFFFF)) / 5.0D + 0.5D);
            } else if (range == 2) {
                range += 3;
                int index = range * 12 + channel * 144 + tableOffset;
                high = table[index + 1];
                low = table[index];
                center = (short) (int) (((low & 0xFFFF) + (high & 0xFFFF)) / 2.0F + 0.5F);
                halfSpan = (short) (int) (((high & 0xFFFF) - (center & 0xFFFF)) / 10.0F + 0.5F);
            } else if (range == 1) {
                range += 4;
                int index = range * 12 + channel * 144 + tableOffset;
                high = table[index + 1];
                low = table[index];
                center = (short) (int) (((low & 0xFFFF) + (high & 0xFFFF)) / 2.0F + 0.5F);
                halfSpan = (short) (int) (((high & 0xFFFF) - (center & 0xFFFF)) / 20.0F + 0.5F);
            } else if (range == 0) {
                range += 5;
                int index = range * 12 + channel * 144 + tableOffset;
                high = table[index + 1];
                low = table[index];
                center = (short) (int) (((low & 0xFFFF) + (high & 0xFFFF)) / 2.0F + 0.5F);
                halfSpan = (short) (int) (((high & 0xFFFF) - (center & 0xFFFF)) / 50.0F + 0.5F);
            } else {
                int index = range * 12 + channel * 144 + tableOffset;
                high = table[index + 1];
                low = table[index];
                calibrated = false;
            }

            // Rebuilds the pair as center minus and plus halfSpan; uncalibrated ranges keep the
            // raw table values.
            if (calibrated) {
                int centerValue = center & 0xFFFF;
                int halfValue = halfSpan & 0xFFFF;
                low = (short) (centerValue - halfValue);
                high = (short) (centerValue + halfValue);
            }

            int lowValue = low & 0xFFFF;
            // Places the level gain/255 of the way from low to high. For example, gain 128 over
            // 1900..2100 gives 1900 + 200*128/255 = 2000.39, truncated to 2000.
            short levelCode = (short) (int) (((high & 0xFFFF) - lowValue) * 1.0F / 255.0F * (gain & 0xFFFF) + lowValue);
            // Channel 0 uses command 0 and channels 1, 2, 3 use 1, 2, 4; the level follows as two
            // little-endian bytes.
            byte cmd = (byte) ((channel == 0) ? 0 : 1 << channel - 1);
            byte lo = (byte) (levelCode & 0xFF);
            byte hi = (byte) ((levelCode & 0xFFFF) >> 8 & 0xFF);
            if (controller.device.sendRequest(new byte[]{cmd, 0, lo, hi}, 4) < 0) return;
        }

        int activeMask = controller.settings.channelMask;
        int channelEnable = controller.settings.timebase;
        short[] sensorData = controller.tableA;
        int[] channelCodes = controller.frameBuffer.sampleRates;
        int[] gainValues = controller.gains;
        // A variant of 0 skips the calibration payload entirely.
        int variant = UsbDriver.getChannelCode(activeMask, channelEnable);

        if (variant != 0) {
            short[] baseOffset = new short[4];
            int[] shiftedCodes = new int[4];
            int[] scaledGains = new int[4];
            long[] sensorCalOffsets = new long[4];

            // Range codes are bucketed so 0-5 read row 5, 6-8 read row 7 and 9-11 read row 9;
            // larger codes keep their own row.
            for (int ch = 0; ch < 4; ch++) {
                shiftedCodes[ch] = channelCodes[ch];
                switch (channelCodes[ch]) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        shiftedCodes[ch] = 5;
                        break;
                    case 6:
                    case 7:
                    case 8:
                        shiftedCodes[ch] = 7;
                        break;
                    case 9:
                    case 10:
                    case 11:
                        shiftedCodes[ch] = 9;
                        break;
                    default:
                        break;
                }
            }

            // Variant 1 copies column 0 and the gain of the first enabled channel to all four
            // slots. Variant 2 uses column 1 of the first enabled channel and lets the second
            // enabled channel override gains 2 and 3. Variant 4 gives each channel its own column
            // 2 entry and gain, and any other variant leaves zeros.
            if (variant == 1) {
                for (int ch = 0; ch < 4; ch++) {
                    if ((activeMask >> ch & 1) > 0) {
                        int index = shiftedCodes[ch] * 6 + ch * 72;
                        baseOffset[0] = sensorData[index];
                        baseOffset[1] = sensorData[index];
                        baseOffset[2] = sensorData[index];
                        baseOffset[3] = sensorData[index];
                        scaledGains[0] = gainValues[ch];
                        scaledGains[1] = gainValues[ch];
                        scaledGains[2] = gainValues[ch];
                        scaledGains[3] = gainValues[ch];
                        break;
                    }
                }
            } else if (variant == 2) {
                int ch = 0;
                while (ch < 4) {
                    if ((activeMask >> ch & 1) <= 0) {
                        ch++;
                        continue;
                    }
                    int index = shiftedCodes[ch] * 6 + ch * 72 + 1;
                    baseOffset[0] = sensorData[index];
                    baseOffset[1] = sensorData[index];
                    baseOffset[2] = sensorData[index];
                    baseOffset[3] = sensorData[index];
                    scaledGains[0] = gainValues[ch];
                    scaledGains[1] = gainValues[ch];
                    scaledGains[2] = gainValues[ch];
                    scaledGains[3] = gainValues[ch];
                    ch++;
                    break;
                }
                // The second enabled channel supplies the upper two gains
                for (; ch < 4; ch++) {
                    // Continues from the channel after the first enabled one, because ch was
                    // advanced before the break.
                    if ((activeMask >> ch & 1) > 0) {
                        scaledGains[2] = gainValues[ch];
                        scaledGains[3] = gainValues[ch];
                        break;
                    }
                }
            } else if (variant == 4) {
                for (int ch = 0; ch < 4; ch++) {
                    baseOffset[ch] = sensorData[shiftedCodes[ch] * 6 + ch * 72 + 2];
                    scaledGains[ch] = gainValues[ch];
                }
            }

            for (int ch = 0; ch < 4; ch++) {
                // Rescales each gain about 128 by 200/256; 128 stays 128 and 228 becomes
                // 100*0.78125 + 128.5 = 206.625, truncated to 206.
                scaledGains[ch] = (short) (int) (((scaledGains[ch] & 0xFFFF) - 128) * 200.0D / 256.0D + 128.5D);
            }

            // The layout is a header 30,0, then four little-endian 16-bit base offsets in bytes
            // 2-9, then four little-endian 32-bit values in bytes 10-25.
            byte[] payload = new byte[26];
            payload[0] = 30;
            payload[1] = 0;
            payload[2] = (byte) (baseOffset[0] & 0xFF);
            payload[3] = (byte) ((baseOffset[0] & 0xFFFF) >> 8 & 0xFF);
            payload[4] = (byte) (baseOffset[1] & 0xFF);
            payload[5] = (byte) ((baseOffset[1] & 0xFFFF) >> 8 & 0xFF);
            payload[6] = (byte) (baseOffset[2] & 0xFF);
            payload[7] = (byte) ((baseOffset[2] & 0xFFFF) >> 8 & 0xFF);
            payload[8] = (byte) (baseOffset[3] & 0xFF);
            payload[9] = (byte) ((baseOffset[3] & 0xFFFF) >> 8 & 0xFF);

            for (int ch = 0; ch < 4; ch++) {
                short base = baseOffset[ch];
                // A base of exactly 1024 makes the factor zero, and that channel's four value
                // bytes stay 0.
                if (base != 1024) {
                    // Computes (1 - base/1024) * gain * 1024, rounded; base 512 with gain 128
                    // gives 65536.
                    int raw = (int) ((1.0D - (base & 0xFFFF) * 1.0D / 1024.0D) * (scaledGains[ch] & 0xFFFF) * 1024.0D
                            * 1.0D + 0.5D);
                    // Negative values wrap into the 25-bit field
                    if (raw < 0) {
                        // For example, base 1536 with gain 128 gives -65535.5, truncated to
                        // -65535, which becomes 33488897.
                        raw += 33554432;
                    }
                    long value = raw;
                    sensorCalOffsets[ch] = value;
                    payload[10 + ch * 4] = (byte) (int) (value & 0xFFL);
                    payload[11 + ch * 4] = (byte) (int) (value >> 8 & 0xFFL);
                    payload[12 + ch * 4] = (byte) (int) (value >> 16 & 0xFFL);
                    payload[13 + ch * 4] = (byte) (int) (value >> 24 & 0xFFL);
                }
            }

            controller.device.sendRequest(payload, 26);
        }

        // Trigger level with a hysteresis of 4 on either side
        short triggerLevel = (short) controller.settings.triggerLevel;
        // Maps the level with the same 200/256 scale plus 28.5; 128 gives 128.5, truncated to 128,
        // so the pair is 132 and 124.
        short tlevel = (short) (int) ((triggerLevel & 0xFFFF) * 200 / 256.0F + 28.5F);
        int tlevelValue = tlevel & 0xFFFF;
        short tlevelPlus = (short) (tlevelValue + 4);
        short tlevelMinus = (short) (tlevelValue - 4);
        // The short can wrap negative for large levels, so the upper value is clamped to 0..228.
        if (tlevelPlus < 0) {
            tlevelPlus = 0;
        }
        if (tlevelPlus > 228) {
            tlevelPlus = 228;
        }
        if (tlevelMinus < 0) {
            tlevelMinus = 0;
        }

        byte bTlevelPlus = (byte) (tlevelPlus & 0xFF);
        // A lower value above 228 is replaced by 552, whose low byte is 40.
        byte bTlevelMinus = (byte) ((tlevelMinus > 228 ? (short) 552 : tlevelMinus) & 0xFF);
        byte bTlevel = (byte) (tlevel & 0xFF);

        // After the header 7,0, bytes 2-17 repeat the pattern plus,plus,minus,minus four times,
        // and bytes 18-25 hold eight copies of the centre level.
        byte[] levelPacket = {7, 0, bTlevelPlus, bTlevelPlus, bTlevelMinus, bTlevelMinus, bTlevelPlus, bTlevelPlus,
                bTlevelMinus, bTlevelMinus, bTlevelPlus, bTlevelPlus, bTlevelMinus, bTlevelMinus, bTlevelPlus,
                bTlevelPlus, bTlevelMinus, bTlevelMinus, bTlevel, bTlevel, bTlevel, bTlevel, bTlevel, bTlevel,
                bTlevel, bTlevel};

        if (controller.device.sendRequest(levelPacket, 26) < 0) return;

        // Only reached when every checked send succeeded; it ends the sequence and resets read
        // state.
        controller.device.sendRequest(new byte[0], 6);
        controller.resetState();
    }

    /**
     * Fills the channels from the driver and processes them while holding this object's monitor.
     * It returns false without resetting state when bit 1 of flags is clear, and returns false
     * after resetState when the driver returns no data.
     */
    public final synchronized boolean readFrame(int flags) {
        boolean success = true;

        if ((flags & 2) <= 0) return false;
        int channelCount = 0;
        int padding = this.device.readChannels(this.channels[0].samples, this.channels[1].samples,
                this.channels[2].samples, this.channels[3].samples, this.settings);
        if (padding > 0) {
            int byteCount = 0;
            for (int i = 0; i < 4; i++) {
                if ((this.settings.channelMask >> i & 0x1) > 0) byteCount++;
            }
            if (byteCount == 3) byteCount++;
            // readChannels returns a total, which is split across the enabled channels, with three
            // channels counted as four; 4096 over two channels gives 2048 per channel.
            channelCount = padding / byteCount;

            // Write positions are clamped to each sample array's length before processing reads
            // them.
            setChannelCounts(channelCount);
            if (this.status.total == 2) {
                // A status total of 2 marks the controller inactive after this frame.
                stopChannels();
            }

            AudioEncoder processor = this.processor;
            // Processing runs only when channel 0 received at least one sample, and channels 2 and
            // 3 only when the processor has more than two channels.
            if (processor.controller.channels[0].writePos >= 1) {
                processor.traces[0].resetAccumulators();
                processor.traces[1].resetAccumulators();
                if (processor.channelCount > 2) {
                    processor.traces[2].resetAccumulators();
                    processor.traces[3].resetAccumulators();
                }
                processor.triggerDetector.loadSettings();
                processor.sampleCount = processor.controller.channels[0].writePos;
                short[] samples0 = processor.controller.channels[0].samples;
                short[] samples1 = processor.controller.channels[1].samples;
                short[] samples2 = processor.controller.channels[2].samples;
                short[] samples3 = processor.controller.channels[3].samples;
                int i = 0;
                int pos = 0;
                try {
                    for (; i < processor.sampleCount; i++) {
                        // Raw samples are centred by subtracting 128 before scaling.
                        processor.sample = (short) (samples0[i] - 128);
                        processor.scaled[0][pos] = processor.traces[0].computeSample(processor.sample);
                        processor.raw[0][pos] = processor.sample;
                        processor.sample = (short) (samples1[i] - 128);
                        processor.scaled[1][pos] = processor.traces[1].computeSample(processor.sample);
                        processor.raw[1][pos] = processor.sample;
                        if (processor.channelCount > 2) {
                            processor.sample = (short) (samples2[i] - 128);
                            processor.scaled[2][pos] = processor.traces[2].computeSample(processor.sample);
                            processor.raw[2][pos] = processor.sample;
                            processor.sample = (short) (samples3[i] - 128);
                            processor.scaled[3][pos] = processor.traces[3].computeSample(processor.sample);
                            processor.raw[3][pos] = processor.sample;
                        }
                        // The trigger detector follows the scaled trace of the channel selected by
                        // TriggerController.instance.index.
                        processor.triggerDetector.processSample(processor.scaled[TriggerController.instance.index][pos]);
                        pos++;
                    }
                    processor.traces[0].computeStats(processor.sampleCount);
                    processor.traces[1].computeStats(processor.sampleCount);
                    if (processor.channelCount > 2) {
                        processor.traces[2].computeStats(processor.sampleCount);
                        processor.traces[3].computeStats(processor.sampleCount);
                    }
                    if (processor.listener != null && processor.listener.isStopping()
                            && processor.triggerDetector.isReady()) {
                        // Size 9 is set only when the listener is stopping and the trigger
                        // detector reports ready.
                        processor.listener.setSize(9);
                    }
                    SoundEngine.autoAdjustBand(processor, processor.traces[0], 6);
                    SoundEngine.autoAdjustBand(processor, processor.traces[1], 6);
                    if (processor.channelCount > 2) {
                        SoundEngine.autoAdjustBand(processor, processor.traces[2], 6);
                        SoundEngine.autoAdjustBand(processor, processor.traces[3], 6);
                    }
                } catch (NullPointerException e) {
                    // Frames with missing buffers are skipped
                }
            }
        } else {
            success = false;
        }

        // Runs on both the data and the no-data paths, so the next read starts from a cleared
        // index.
        resetState();
        return success;
    }

    /**
     * stopped is set under stopLock before frameLock waiters are woken, so any waiter sees the
     * flag once it resumes.
     */
    public final void stop() {
        synchronized (this.stopLock) {
            this.stopped = true;
        }
        synchronized (this.frameLock) {
            this.frameLock.notifyAll();
        }
        this.cache = null;
    }

    /**
     * Maps enabled channels and timebase to a mode. Three or four channels give 4, two give 4
     * above timebase 7 and 2 otherwise, one gives 1 up to 6, 2 at 7 and 4 above, and none gives 0.
     */
    public final int computeMode() {
        int coupling = this.settings.timebase;

        int channelCount = 0;

        for (int i = 0; i < 4; i++) {
            if ((this.settings.channelMask >> i & 0x1) == 1) channelCount++;
        }

        if (channelCount >= 3) {
            return 4;
        }

        if (channelCount == 2) {
            if (coupling > 7) return 4;
            return 2;
        }

        if (channelCount == 1) {
            if (coupling <= 6) return 1;
            if (coupling <= 7) {
                return 2;
            }
            return 4;
        }

        return 0;
    }

    public final void resetState() {
        int deviceMode;

        // Clears elapsed time and the read index and sets state 1 before sending an empty request
        // of length 4.
        this.settings.elapsed = 0L;
        this.settings.readIndex = 0;
        this.settings.state = 1;

        if (this.status.total == 0) {
            deviceMode = 1;
        } else {
            deviceMode = 0;
        }

        int sensorFlag = this.sensorMode == 2 ? 2 : 0;

        this.device.sendRequest(new byte[0], 4);
    }

    /**
     * count only ever shrinks, so a short array lowers the count for every later channel. For
     * lengths 8192 and 4096 with count 5000, channel 0 gets 5000 and channel 1 gets 4096.
     */
    public final void setChannelCounts(int count) {
        for (int i = 0; i < this.channels.length; i++) {
            int length = this.channels[i].samples.length;
            if (count > length) {
                count = length;
            }
            this.channels[i].writePos = count;
        }
    }

    public final void stopChannels() {
        this.active = false;
    }

    /**
     * Nothing happens unless the mode changes; when active, every write position is zeroed under
     * channelLock and one waiter is woken.
     */
    public final void setMode(int mode) {
        if (this.mode != mode) {
            this.mode = mode;
            if (this.active) {
                synchronized (this.channelLock) {
                    ChannelData[] arrayOfChannelData = this.channels;
                    int i = (arrayOfChannelData).length;
                    for (int j = 0; j < i; j++) {
                        (arrayOfChannelData[j]).writePos = 0;
                    }
                    this.channelLock.notify();
                }
                return;
            }
        }
    }

    /**
     * Each call appends a new IntHolder with value 1 while holding the list's monitor.
     */
    public final void addRequest() {
        synchronized (this.listeners) {
            IntHolder request = new IntHolder();
            request.value = 1;
            this.listeners.add(request);
        }
    }
}
