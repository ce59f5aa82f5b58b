/*
 * Static builders turn a ChannelSet2's state into OutgoingPacket objects: which channels are on,
 * the timebase, the decoder threshold and offsets, and the calibration tables. Each packet is
 * tagged by an int given to its constructor or to setSecondByte, and its payload goes at byte
 * positions 2 and 3. Composite builders return raw ArrayLists in a fixed order. buildChannelConfig
 * and buildAcquisitionCommands end with buildSampleRateCommand, and buildChannelSettings ends with
 * the voltage-offset packets. The static defaultInterval is shared state that every
 * buildAcquisitionCommands call rewrites.
 */
package com.mideto;

import java.util.ArrayList;

public class CommandBuilder {
    /**
     * Holds the last timebase passed through buildAcquisitionCommands, and HDIV_1mS until that
     * method first runs.
     */
    public static TimeBase defaultInterval = TimeBase.HDIV_1mS;
    public static OutgoingPacket cachedCommand = null;

    /**
     * Reads row value of channel A's calibration table and passes its two entries to
     * BitMath.interpolate with the fixed 128, 8 and 248; a value past the table's length throws. A
     * result outside 0..4095 yields null. Otherwise the packet holds a 12-bit split: 2500 (0x9C4)
     * becomes 0xC4 at position 2 and 0x09 at position 3. The method has no side effects, so
     * callers may call it twice.
     */
    public static OutgoingPacket buildVoltageOffsetA(ChannelSet2 channelSet, int value) {
        OutgoingPacket out = null;
        int output = 0;

        output = (int)BitMath.interpolate(128, 8, 248, channelSet.bufferA.table[value][0], channelSet.bufferA.table[value][1]);
        if ((output < 0) || (output > 4095)) {
            return out;
        }
        out = new OutgoingPacket(11);
        out.setByteAt(2, output & 0xff);
        out.setByteAt(3, (output >> 8) & 0x0f);

        return out;
    }

    /**
     * Same as buildVoltageOffsetA, but it reads bufferB's table and tags the packet 12.
     */
    public static OutgoingPacket buildVoltageOffsetB(ChannelSet2 channelSet, int value) {
        OutgoingPacket out = null;
        int output = 0;

        output = (int)BitMath.interpolate(128, 8, 248, channelSet.bufferB.table[value][0], channelSet.bufferB.table[value][1]);
        if ((output < 0) || (output > 4095)) {
            return out;
        }
        out = new OutgoingPacket(12);
        out.setByteAt(2, output & 0xff);
        out.setByteAt(3, (output >> 8) & 0x0f);

        return out;
    }

    /**
     * Returns three packets in order: channel mode (4), channel enable (21) and sample rate.
     */
    public static ArrayList buildChannelConfig(ChannelSet2 channelSet) {
        ArrayList cmd = new ArrayList();
        OutgoingPacket out = new OutgoingPacket();

        // Modes 0 and 1 are used only at fast timebases. At slow timebases a lone channel falls
        // through to mode 2, the same as two channels, and any other case gets 3.
        out.setSecondByte(4);
        // Set channel config
        if (channelSet.channelA.enabled && !channelSet.channelB.enabled && isFastTimebase(channelSet)) {
            out.setByteAt(2, 0); // Channel 1 only
        } else if (channelSet.channelB.enabled && !channelSet.channelA.enabled && isFastTimebase(channelSet)) {
            out.setByteAt(2, 1); // Channel 2 only
        } else if ((channelSet.countEnabledChannels() == 2) || (!isFastTimebase(channelSet) && (channelSet.countEnabledChannels() == 1))) {
            out.setByteAt(2, 2);
        } else {
            out.setByteAt(2, 3);
        }
        cmd.add(out);

        out = new OutgoingPacket();
        out.setSecondByte(21);
        // Enable or disable channels
        if (channelSet.channelA.enabled && !channelSet.channelB.enabled) {
            out.setByteAt(2, 8); // Channel 1
        } else if (!channelSet.channelA.enabled && channelSet.channelB.enabled) {
            out.setByteAt(2, 9); // Channel 2
        } else if (channelSet.channelA.enabled && channelSet.channelB.enabled) {
            out.setByteAt(2, 0); // Both channels
        } else {
            out.setByteAt(2, 1); // None
        }
        cmd.add(out);

        cmd.add(buildSampleRateCommand(channelSet));

        return cmd;
    }

    /**
     * value 0 and any other value select two sets of byte-2 codes. Condition 2 is the only case
     * that also writes byte 3: 1 for value 0 and 2 otherwise.
     */
    public static OutgoingPacket buildTriggerMode(int value, int condition) {
        OutgoingPacket out = new OutgoingPacket(3);

        if (value == 0) {
            if (condition == 2) {
                out.setByteAt(2, -1);
                out.setByteAt(3, 0x01);
            } else if (condition == 0) {
                out.setByteAt(2, -17);
            } else {
                out.setByteAt(2, 0x10);
            }
        } else {
            if (condition == 2) {
                out.setByteAt(2, -1);
                out.setByteAt(3, 0x02);
            } else if (condition == 0) {
                out.setByteAt(2, -2);
            } else {
                out.setByteAt(2, 0x01);
            }
        }

        return out;
    }

    /**
     * Maps each timebase from 5 µs to 500 s to a fixed constant; every other timebase, including
     * the six from 2 µs down to 50 ns, gets 0. The largest constant is below 2^28, so the 16-bit
     * split in buildAcquisitionCommands loses nothing.
     */
    public static long getTimebaseDivisor(TimeBase tb) {
        switch (tb) {
            case HDIV_5uS: return 0x00000001;
            case HDIV_10uS: return 0x00000004;
            case HDIV_20uS: return 0x00000009;
            case HDIV_50uS: return 0x00000018;
            case HDIV_100uS: return 0x00000031;
            case HDIV_200uS: return 0x00000063;
            case HDIV_500uS: return 0x000000f9;
            case HDIV_1mS:   return 0x000001f3;
            case HDIV_2mS:   return 0x000003e7;
            case HDIV_5mS:	 return 0x000009c3;
            case HDIV_10mS:  return 0x00001387;
            case HDIV_20mS:  return 0x0000270f;
            case HDIV_50mS:  return 0x000061a7;
            case HDIV_100mS: return 0x0000c34f;
            case HDIV_200mS: return 0x0001869f;
            case HDIV_500mS: return 0x0003d08f;
            case HDIV_1S:    return 0x0007a11f;
            case HDIV_2S:    return 0x000f423f;
            case HDIV_5S:    return 0x0026259f;
            case HDIV_10S:   return 0x004c4b3f;
            case HDIV_20S:   return 0x0098967f;
            case HDIV_50S:   return 0x017d783f;
            case HDIV_100S:  return 0x02faf07f;
            case HDIV_200S:  return 0x05f5e0ff;
            case HDIV_500S:  return 0x0ee6b27f;
            default:         return 0x00000000;
        }
    }

    /**
     * Blocks the calling thread for 10 ms; an interrupt during the sleep is printed and the method
     * goes on. One empty packet is always returned. When state is 2, the counter is reset to 0 and
     * a second empty packet follows.
     */
    public static ArrayList buildFlushCommands(ChannelSet2 channelSet) {
        ArrayList out = new ArrayList();

        // Delay
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        out.add(new OutgoingPacket(new byte[0]));
        if (channelSet.state == 2) {
            channelSet.counter = 0;
            out.add(new OutgoingPacket(new byte[0]));
        }

        return out;
    }

    public static OutgoingPacket buildSampleRateCommand(ChannelSet2 channelSet) {
        OutgoingPacket out = new OutgoingPacket();
        int tmp = 0, sRate = 0;

        out.setSecondByte(22);
        // tmp goes into byte 2 and the low nibble of byte 3, and is chosen by channel count. Two
        // channels use the effective rate and one channel at a slow timebase uses half of it. One
        // channel at a fast timebase uses a threshold-scaled value from Helpers.scaledOffset, and
        // no channels use 0.
        if (channelSet.countEnabledChannels() == 2) {
            tmp = channelSet.getEffectiveRate();
        } else if (channelSet.countEnabledChannels() == 1) {
            if (!isFastTimebase(channelSet)) {
                tmp = channelSet.getEffectiveRate() / 2;
            } else {
                double t = channelSet.getEffectiveRate() * channelSet.decoder.threshold / 2.0;
                t = Helpers.scaledOffset(1.0, channelSet.decoder.threshold, channelSet.getEffectiveRate(), t);
                tmp = (int)t;
            }
        } else {
            tmp = 0;
        }

        out.setByteAt(2, tmp & 0xff);
        // The high nibble of byte 3 is count × rate / 500 − 1. Example: two channels at rate 500
        // give tmp 0x1F4 and sRate 1, so byte 2 is 0xF4 and byte 3 is 0x01 + 0x10 = 0x11. With no
        // channels sRate is −1, which shifts into a high nibble of all ones.
        sRate = channelSet.countEnabledChannels();
        if (sRate != 0) {
            sRate = (sRate * channelSet.getEffectiveRate()) / 500;
        } else {
            sRate = 0;
        }

        sRate -= 1;
        out.setByteAt(3, (byte)(((tmp >> 8) & 0xf) + (sRate << 4)));

        return out;
    }

    /**
     * Returns, in order: mode packet 17, divisor packets 18 and 19, trigger packets 7 and 8, then
     * the sample-rate packet.
     */
    public static ArrayList buildAcquisitionCommands(ChannelSet2 channelSet) {
        ArrayList out = new ArrayList();
        OutgoingPacket pkt = new OutgoingPacket();
        byte value = 0;
        pkt.setSecondByte(17);

        // Bit 0 of the mode byte is set for the six timebases from 2 µs down to 50 ns and cleared
        // for 5 µs through 500 s; any other timebase leaves the byte 0.
        switch (channelSet.timebase) {
            case HDIV_5uS :
            case HDIV_10uS :
            case HDIV_20uS :
            case HDIV_50uS :
            case HDIV_100uS :
            case HDIV_200uS :
            case HDIV_500uS :
            case HDIV_1mS :
            case HDIV_2mS :
            case HDIV_5mS :
            case HDIV_10mS :
            case HDIV_20mS :
            case HDIV_50mS :
            case HDIV_100mS :
            case HDIV_200mS :
            case HDIV_500mS :
            case HDIV_1S :
            case HDIV_2S :
            case HDIV_5S :
            case HDIV_10S :
            case HDIV_20S :
            case HDIV_50S :
            case HDIV_100S :
            case HDIV_200S :
            case HDIV_500S : value = (byte)BitMath.clearBit(value, 0);
                break;

            case HDIV_1uS :
            case HDIV_2uS :
            case HDIV_500nS :
            case HDIV_200nS :
            case HDIV_100nS :
            case HDIV_50nS : value = (byte)BitMath.setBit(value, 0);
                break;

            default: value = 0; break;
        }

        if (!channelSet.channelA.enabled || !channelSet.channelB.enabled) {
            switch (channelSet.timebase) {
                case HDIV_5uS:
                case HDIV_10uS:
                case HDIV_20uS:
                case HDIV_50uS:
                case HDIV_100uS:
                case HDIV_200uS:
                case HDIV_500uS:
                case HDIV_1mS:
                case HDIV_2mS:
                case HDIV_5mS:
                case HDIV_10mS:
                case HDIV_20mS:
                case HDIV_50mS:
                case HDIV_100mS:
                case HDIV_200mS:
                case HDIV_500mS:
                case HDIV_1S:
                case HDIV_2S:
                case HDIV_5S:
                case HDIV_10S:
                case HDIV_20S:
                case HDIV_50S:
                case HDIV_100S:
                case HDIV_200S:
                case HDIV_500S: value = (byte) BitMath.clearBit(value, 1);
                    break;

                case HDIV_1uS:
                case HDIV_2uS:
                case HDIV_500nS:
                case HDIV_200nS:
                case HDIV_100nS:
                case HDIV_50nS: value = (byte) BitMath.setBit(value, 1);
                    break;

                default:
                    break;
            }
        }

        pkt.setByteAt(2, (BitMath.clearBit(value, 1) & 0xff));
        out.add(pkt);
        defaultInterval = channelSet.timebase;

        OutgoingPacket pkt2 = new OutgoingPacket();
        pkt2.setSecondByte(18);
        // Packet 18 carries the divisor's low 16 bits and packet 19 its bits 16–31, each with the
        // low byte first. For HDIV_500S (0x0EE6B27F) the bytes are 0x7F, 0xB2, then 0xE6, 0x0E;
        // for HDIV_1mS packet 19 is zero.
        pkt2.setByteAt(2, (int)(getTimebaseDivisor(channelSet.timebase) & 0xff));
        pkt2.setByteAt(3, (int)((getTimebaseDivisor(channelSet.timebase) & 0xffff) >> 8));
        out.add(pkt2);

        OutgoingPacket pkt3 = new OutgoingPacket();
        pkt3.setSecondByte(19);
        int tmp = (int)((getTimebaseDivisor(channelSet.timebase) & ~0xffffL) >> 16);
        pkt3.setByteAt(2, (tmp & 0xff));
        pkt3.setByteAt(3, (tmp >> 8 & 0xff));
        out.add(pkt3);

        ArrayList trig = new ArrayList();
        OutgoingPacket pkt4 = new OutgoingPacket(7);
        // Packet 7 gets rate × threshold + 5 and packet 8 gets rate × (1 − threshold), each
        // truncated to int and sent low byte first. With rate 1000 and threshold 0.5 they are 505
        // (0xF9, 0x01) and 500 (0xF4, 0x01).
        int off = (int)(channelSet.getEffectiveRate() * channelSet.decoder.threshold);
        off += 5;
        pkt4.setByteAt(2, off & 0xff);
        pkt4.setByteAt(3, off >> 8 & 0xff);
        trig.add(pkt4);

        OutgoingPacket pkt5 = new OutgoingPacket(8);
        off = (int)(channelSet.getEffectiveRate() * (1.0 - channelSet.decoder.threshold));
        pkt5.setByteAt(2, off & 0xff);
        pkt5.setByteAt(3, off >> 8 & 0xff);
        trig.add(pkt5);

        out.addAll(trig);

        out.add(buildSampleRateCommand(channelSet));

        return out;
    }

    /**
     * TriggerController.instance.index picks a quadValues pair: 0 uses entries 0 and 1, and 1 uses
     * entries 2 and 3. Any other index leaves both bounds at −1. An interpolated value outside
     * 0..4095 returns null; otherwise packet 13 carries it split like the voltage offsets.
     */
    public static OutgoingPacket buildOffsetCommand(ChannelSet2 channelSet) {
        OutgoingPacket out = null;
        float start = -1;
        int stop = -1;
        if (TriggerController.instance.index == 0) {
            start = channelSet.decoder.quadValues[0];
        } else if (TriggerController.instance.index == 1) {
            start = channelSet.decoder.quadValues[2];
        }
        if (TriggerController.instance.index == 0) {
            stop = channelSet.decoder.quadValues[1];
        } else if(TriggerController.instance.index == 1) {
            stop = channelSet.decoder.quadValues[3];
        }

        int value = (int)BitMath.interpolate(channelSet.decoder.mode, 8, 248, start, stop);
        if ((value < 0) || (value > 4095)) {
            return out;
        }

        out = new OutgoingPacket(13);
        out.setByteAt(2, value & 0xff);
        out.setByteAt(3, (value >> 8) & 0x0f);

        return out;
    }

    /**
     * Packs bits as follows: bit 0 when state is 2, bit 1 when settings.mode is 0, bit 2 when mode
     * is 2, bit 3 when state is not 0, and bit 4 when channelSet.index is 4. Bit 5 stays clear.
     * State 1, mode 0 and index 4 give 0x1A.
     */
    public static OutgoingPacket buildTriggerSourceCommand(ChannelSet2 channelSet, SettingsSnapshot settings) {
        OutgoingPacket out = new OutgoingPacket(2);
        byte tmp = 0;

        if (channelSet.state == 2) {
            tmp = (byte)BitMath.setBit(tmp, 0);
        } else {
            tmp = (byte)BitMath.clearBit(tmp, 0);
        }
        if (settings.mode == 0) {
            tmp = (byte)BitMath.setBit(tmp, 1);
        } else {
            tmp = (byte)BitMath.clearBit(tmp, 1);
        }
        if ((settings.mode == 2)) {
            tmp = (byte)BitMath.setBit(tmp, 2);
        } else {
            tmp = (byte)BitMath.clearBit(tmp, 2);
        }
        if ((channelSet.state == 0)) {
            tmp = (byte)BitMath.clearBit(tmp, 3);
        } else {
            tmp = (byte)BitMath.setBit(tmp, 3);
        }
        if (channelSet.index == 4) {
            tmp = (byte)BitMath.setBit(tmp, 4);
        } else {
            tmp = (byte)BitMath.clearBit(tmp, 4);
        }
        tmp = (byte)BitMath.clearBit(tmp, 5);
        out.setByteAt(2, (tmp & 0xff));

        // In state 2 the packed byte is replaced by 13, whatever the other inputs are.
        if (channelSet.state == 2) {
            out.setByteAt(2, 13);
        }
        out.setByteAt(3, 0);

        return out;
    }

    /**
     * Bits 0–1 come from settings.index: 0 gives 01, 1 gives 00, 2 gives 10 and anything else
     * gives 11. Bit 4 is set when channelSet.index is 3, bits 2, 3 and 5 stay clear, and bit 7 is
     * set only when flags is 0. For example, index 2 with channel index 3 and flags 0 gives 0x92.
     */
    public static OutgoingPacket buildChannelBConfig(ChannelSet2 channelSet, SettingsSnapshot settings) {
        byte tmp = (byte)BitMath.clearBit((byte) 0, 0);
        if (settings.index == 0) {
            tmp = (byte)BitMath.clearBit(BitMath.setBit(tmp, 0), 1);
        } else if (settings.index == 1) {
            tmp = (byte)BitMath.clearBit(BitMath.clearBit(tmp, 0), 1);
        } else if (settings.index == 2) {
            tmp = (byte)BitMath.setBit(BitMath.clearBit(tmp, 0), 1);
        } else {
            tmp = (byte)BitMath.setBit(BitMath.setBit(tmp, 0), 1);
        }
        tmp = (byte)BitMath.clearBit(tmp, 2);
        tmp = (byte)BitMath.clearBit(tmp, 3);
        if (channelSet.index == 3) {
            tmp = (byte)BitMath.setBit(tmp, 4);
        } else {
            tmp = (byte)BitMath.clearBit(tmp, 4);
        }
        tmp = (byte)BitMath.clearBit(tmp, 5);

        OutgoingPacket out = new OutgoingPacket(5);
        if (settings.flags == 0) {
            out.setByteAt(2, BitMath.setBit(tmp, 7));
        }
        else {
            out.setByteAt(2, BitMath.clearBit(tmp, 7) & 0xff);
        }
        out.setByteAt(3, 0);

        return out;
    }

    public static ArrayList buildChannelSettings(ChannelSet2 channelSet, int ch1, int ch2) {
        ArrayList out = new ArrayList();
        byte value = (byte)BitMath.clearBit((byte) 0, 0);
        OutgoingPacket pkt = new OutgoingPacket();

        pkt.setSecondByte(6);
        // Bits 0–1 follow ch1 % 3 (0 gives 00, 1 gives 01, 2 gives 10) and bits 2–3 follow ch2 % 3
        // the same way. For example, ch1 4 and ch2 5 give 0x09.
        switch (ch1) {
            case 0:
            case 3:
            case 6: value = (byte)BitMath.clearBit(value, 1);
                break;

            case 1:
            case 4:
            case 7: value = (byte)BitMath.clearBit(BitMath.setBit((byte) 0, 0), 1);
                break;

            case 2:
            case 5:
            case 8: value = (byte)BitMath.setBit(value, 1);
                break;

            default:
                value = 0;
                break;
        }
        switch (ch2) {
            case 0:
            case 3:
            case 6:
            {
                value = (byte)BitMath.clearBit(value, 2);
                value = (byte)BitMath.clearBit(value, 3);
            }
            break;

            case 1:
            case 4:
            case 7:
            {
                value = (byte)BitMath.setBit(value, 2);
                value = (byte)BitMath.clearBit(value, 3);
            }
            break;

            case 2:
            case 5:
            case 8:
            {
                value = (byte)BitMath.clearBit(value, 2);
                value = (byte)BitMath.setBit(value, 3);
            }
            break;

            default: break;
        }
        value = (byte)BitMath.clearBit(value, 4);
        value = (byte)BitMath.clearBit(value, 5);

        pkt.setByteAt(2, (value & 0xff));
        out.add(pkt);

        // The next four packets share tag 3. Two take their byte from ch1's group of three and two
        // from ch2's, and values outside 0..8 get 0.
        OutgoingPacket pkt1 = new OutgoingPacket();
        pkt1.setSecondByte(3);
        switch (ch1) {
            case 0:
            case 1:
            case 2:
                pkt1.setByteAt(2, 0x7f);
                break;
            case 3:
            case 4:
            case 5:
                pkt1.setByteAt(2, 0x7f);
                break;
            case 6:
            case 7:
            case 8:
                pkt1.setByteAt(2, -128);
                break;
            default:
                pkt1.setByteAt(2, 0x00);
                break;
        }
        out.add(pkt1);

        OutgoingPacket pkt2 = new OutgoingPacket();
        pkt2.setSecondByte(3);
        switch (ch1) {
            case 0:
            case 1:
            case 2:
                pkt2.setByteAt(2, -3);
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                pkt2.setByteAt(2, 0x02);
                break;
            default:
                pkt2.setByteAt(2, 0x00);
                break;
        }
        out.add(pkt2);

        OutgoingPacket pkt3 = new OutgoingPacket();
        pkt3.setSecondByte(3);
        switch (ch2) {
            case 0:
            case 1:
            case 2:
                pkt3.setByteAt(2, -65);
                break;
            case 3:
            case 4:
            case 5:
                pkt3.setByteAt(2, -65);
                break;
            case 6:
            case 7:
            case 8:
                pkt3.setByteAt(2, 0x40);
                break;
            default:
                pkt3.setByteAt(2, 0x00);
                break;
        }
        out.add(pkt3);

        OutgoingPacket pkt4 = new OutgoingPacket();
        pkt4.setSecondByte(3);
        switch (ch2) {
            case 0:
            case 1:
            case 2:
                pkt4.setByteAt(2, -5);
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                pkt4.setByteAt(2, 0x04);
                break;
            default:
                pkt4.setByteAt(2, 0x00);
                break;
        }
        out.add(pkt4);

        // Each offset builder is called twice, once as a check and once to add the packet. An
        // out-of-range result skips that channel's packet.
        if (buildVoltageOffsetA(channelSet, ch1) != null) {
            out.add(buildVoltageOffsetA(channelSet, ch1));
        }
        if (buildVoltageOffsetB(channelSet, ch2) != null) {
            out.add(buildVoltageOffsetB(channelSet, ch2));
        }

        return out;
    }

    /**
     * Compares getValue with HDIV_1uS's, so which timebases count as fast depends on how TimeBase
     * numbers them; 1 µs itself counts.
     */
    public static boolean isFastTimebase(ChannelSet2 channelSet) {
        return (channelSet.timebase.getValue() <= TimeBase.HDIV_1uS.getValue());
    }
}
