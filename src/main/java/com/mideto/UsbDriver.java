/*
 * Drives a USB sampling device through a bulk OUT endpoint, a bulk IN endpoint and vendor control
 * requests. Every command goes through sendRequest, which sends a status-clearing control transfer
 * before the bulk write; replies arrive through readBulk. readChannels turns the word from
 * readCounter into a start position, sends it, then unpacks the interleaved bytes with
 * readSamples. configureTrigger sends a series of eight-byte commands built from the running
 * channels. The constructor's probe sets packetSize, and commandPacket.cachedSize selects reply
 * layouts and wave heights.
 */
package com.mideto;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

public final class UsbDriver {
    public final UsbDeviceConnection connection;
    /**
     * Holds the last bulk endpoint found in each direction, or null if the interface has none in
     * that direction.
     */
    public volatile UsbEndpoint outEndpoint;
    public volatile UsbEndpoint inEndpoint;

    /**
     * cachedSize starts at 0 and selects the wave height in readChannels and the reply layout in
     * readStatus; bytes 14 to 19 feed readAddress.
     */
    public volatile CachedBuffer commandPacket;
    public byte[] statusBuffer;
    public volatile int packetSize = 64;
    public final byte[] readBuffer = new byte[512];

    public UsbDriver(final UsbDeviceConnection conn, final UsbInterface usbIf) {
        CachedBuffer packet = new CachedBuffer();
        packet.cachedData = new byte[71];
        packet.cachedSize = 0;
        commandPacket = packet;
        statusBuffer = new byte[10];
        this.connection = conn;

        UsbEndpoint o = null;
        UsbEndpoint i = null;
        // Non-bulk endpoints are skipped, and a later endpoint replaces an earlier one of the same
        // direction.
        for (int t = 0; t < usbIf.getEndpointCount(); t++) {
            final UsbEndpoint endpoint = usbIf.getEndpoint(t);
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                    o = endpoint;
                }
                else {
                    i = endpoint;
                }
            }
        }

        this.outEndpoint = o;
        this.inEndpoint = i;

        // a non-zero first status byte means the device uses 512-byte packets
        controlTransfer(1, 178, 0, statusBuffer, 10, 1000);
        if ((statusBuffer[0] & 0xFF) > 0) {
            packetSize = 512;
        }
        else {
            packetSize = 64;
        }
    }

    /**
     * Access 0 sends the fresh buffer's ten zero bytes host-to-device; sendRequest runs this
     * before every bulk write.
     */
    public final void clearStatus() {
        statusBuffer = new byte[10];
        controlTransfer(0, 179, 0, statusBuffer, 10, 1000);
    }

    /**
     * Returns the bytes written, or a negative value, after up to 1000 ms; it shares the instance
     * lock with readBulk, so bulk transfers never overlap.
     */
    public final synchronized int writeBulk(final byte[] buffer, final int length) {
        return connection.bulkTransfer(outEndpoint, buffer, length, 1000);
    }

    /**
     * The request type is the direction bit from access plus the vendor flag 0x40, so access 1
     * gives 0xC0 and 0 gives 0x40; the value field is always 0.
     */
    public final int controlTransfer(int access, int control, int index, byte[] buffer, int length, int timeout) {
        return connection.controlTransfer((access & 1) << 7 | 0x40, control, index, 0, buffer, length, timeout);
    }

    /**
     * Writes frame i of channel j to rData[j][i], so each row needs dataSize / channelCount
     * entries; returns the bytes read, or the negative transfer result with nothing written.
     */
    public final int readSamples(short[][] rData, int channelCount, long dataSize) {
        if (channelCount * dataSize == 0) {
            return 0;
        }
        long readSize = dataSize / 2;

        sendRequest(new byte[]{}, 4);

        byte[] buffer = new byte[(int) dataSize];
        // A short read gives fewer frames, and a partial last frame is dropped by the integer
        // division.
        int tSize = readBulk(buffer, buffer.length);
        // samples are interleaved by channel and rescaled to 0..255
        for (int i = 0; i < tSize / channelCount; i++) {
            for (int j = 0; j < channelCount; j++) {
                int val = 28;
                double temp;
                short temp2;
                // Raw 128 gives 100 * 256 / 200 + 0.5 = 128.5, stored as 128; raw 0 gives -35 and
                // clamps to 0; raw 255 gives 291 and clamps to 255.
                temp = (buffer[i * channelCount + j] & 0xFF) - val;
                temp2 = (short) (temp * 256 / (54 + 146) + 0.5);
                if (temp2 < 0) {
                    temp2 = 0;
                }
                if (temp2 > 255) {
                    temp2 = 255;
                }
                rData[j][i] = temp2;
            }
        }
        return tSize;
    }

    public static void sleepMs(long ms) {
        try {
            Thread.sleep(ms);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final synchronized int readBulk(byte[] buffer, int length) {
        return connection.bulkTransfer(inEndpoint, buffer, length, 5000);
    }

    /**
     * The lock is held across the status clear and the write, so no other bulk transfer on this
     * instance can fall between them.
     */
    public final synchronized int sendRequest(byte[] inBuffer, int length) {
        clearStatus();
        return writeBulk(inBuffer, length);
    }

    /**
     * Moves one code per 0.003 volts below 1.0, where 1.0 gives 32, and clamps to 0..63: 0.97
     * gives 10 + 32.5 = 42.5, stored as 42; 0.9 gives 65.8, clamped to 63.
     */
    public static int voltsToCode(double volts) {
        double val = (1 - volts) / 0.003 + 32 + 0.5;
        if (val < 0) {
            val = 0;
        }
        if (val > 63) {
            val = 63;
        }
        return (int) val;
    }

    /**
     * Counts the set bits among the low four bits of range and uses the second argument as a
     * threshold: three or more give 4; two give 4 above 7, else 2; one gives 1 up to 6, 2 at 7,
     * else 4; none gives 0. Range 0b0101 with 5 gives 2.
     */
    public static int getChannelCode(int range, int channelCount) {
        int activated = 0;

        for (int t = 0; t < 4; t++) {
            if (((range >> t) & 1) > 0) {
                activated++;
            }
        }

        if (activated >= 3) {
            channelCount = 4;
        }
        else {
            if (activated == 2) {
                channelCount = channelCount > 7 ? 4 : 2;
            }
            else if (activated == 1) {
                channelCount = channelCount <= 6 ? 1 : (channelCount == 7 ? 2 : 4);
            }
            else {
                channelCount = 0;
            }

        }
        return channelCount & 65535;
    }

    /**
     * Codes up to 7 return channelCodes, codes 8 to 35 come from the table, and higher codes
     * return 1; code 35 needs a long literal because its value exceeds the int range.
     */
    public static double getTimebase(int timeBase, int channelCodes) {
        if (timeBase <= 7) {
            return channelCodes;
        }
        switch (timeBase) {
            case 8: {
                return 4;
            }
            case 9: {
                return 8;
            }
            case 10: {
                return 20;
            }
            case 11: {
                return 40;
            }
            case 12: {
                return 80;
            }
            case 13: {
                return 200;
            }
            case 14: {
                return 400;
            }
            case 15: {
                return 800;
            }
            case 16: {
                return 2000;
            }
            case 17: {
                return 4000;
            }
            case 18: {
                return 8000;
            }
            case 19: {
                return 20000;
            }
            case 20: {
                return 40000;
            }
            case 21: {
                return 80000;
            }
            case 22: {
                return 200000;
            }
            case 23: {
                return 400000;
            }
            case 24: {
                return 800000;
            }
            case 25: {
                return 2000000;
            }
            case 26: {
                return 4000000;
            }
            case 27: {
                return 8000000;
            }
            case 28: {
                return 20000000;
            }
            case 29: {
                return 40000000;
            }
            case 30: {
                return 80000000;
            }
            case 31: {
                return 200000000;
            }
            case 32: {
                return 400000000;
            }
            case 33: {
                return 800000000;
            }
            case 34: {
                return 2000000000;
            }
            case 35: {
                return 4000000000L;
            }
            default: {
                return 1;
            }
        }
    }

    /**
     * Reads the counter, derives a start position from it, sends that position and reads channels
     * * 4096 bytes into the enabled channels' arrays; returns -1 when the counter read fails.
     */
    public final synchronized int readChannels(short[] aData0, short[] aData1, short[] aData2, short[] aData3, DeviceSettings settings) {
        // settings.timebase is the threshold here, and the result becomes the divisor for timebase
        // codes up to 7.
        int channelCode = getChannelCode(settings.channelMask, settings.timebase);

        int waveHeight;
        // Only two cachedSize values give 246; all others, including the initial 0, give 230.
        switch (commandPacket.cachedSize & 0xFFFF) {
            case 40970:
            case 40971:
                waveHeight = 246;
                break;
            default:
                waveHeight = 230;
                break;
        }

        double timeBase = getTimebase(settings.timebase, channelCode);

        int rate = 0;
        // A divisor of 0, which comes from no enabled channel with a timebase code up to 7, leaves
        // rate at 0; otherwise rate is truncated, e.g. 230 / 4 = 57.
        if (timeBase > 0) {
            rate = (int) (waveHeight / timeBase);
        }

        double textOffset1 = (1.0 * settings.sampleMode / 100);
        int textOffset2 = settings.sampleCount;
        long rCounter = readCounter();

        if (rCounter < 0) {
            return -1;
        }

        // dcPoint is bits 16 to 31 and phase is bits 32 to 47; readCounter fills only 40 bits, so
        // phase comes from its fifth byte.
        int dcPoint = (int) ((rCounter >> 16) & 0xFFFF);
        long phase = (rCounter >> 32) & 0xFFFF;

        short[][] rData = new short[4][];
        short[][] daData = new short[][]{aData0, aData1, aData2, aData3};
        int channels = 0;
        // Enabled arrays are packed in channel order, so mask 0b1010 puts aData1 in slot 0 and
        // aData3 in slot 1.
        for (int i = 0; i < 4; i++) {
            if (((settings.channelMask >> i) & 1) > 0) {
                rData[channels] = daData[i];
                channels++;
            }
        }
        // three enabled channels are read as four
        if (channels == 3) {
            // All four arrays are then written by readSamples, so the disabled one must be
            // non-null.
            System.arraycopy(daData, 0, rData, 0, 4);
            channels = 4;
        }

        // sampleMode 50, sampleCount 1000, two channels and dcPoint 10000 give 10000 - (2048 +
        // 500) * 2 = 4904; a negative result wraps by adding 65535.
        long start = (long) (dcPoint - (textOffset1 * 4096 + (1.0 - textOffset1) * textOffset2) * channels);
        if (start < 0) {
            start += 65535;
        }

        // Masking keeps the low bits even when phaseShift is negative, giving 0..7, -4..-1 or
        // -6..-5 for one, two or four channels; phase 2 with two channels gives (5 & 3) - 4 = -3.
        long phaseShift = 7L - phase;
        long alignment;
        switch (channels) {
            case 1:
                alignment = 7L & phaseShift;
                break;
            case 2:
                alignment = (3L & phaseShift) - 4L;
                break;
            case 4:
                alignment = (1L & phaseShift) - 6L;
                break;
            default:
                alignment = 0L;
                break;
        }

        // Continuing with rate 57: -3 * 2 + 4904 - 57 * 2 = 4784.
        long position = alignment * channels + start - rate * channels;
        if (position < 0) {
            position += 65535;
        }

        // Only the low 16 bits of position are sent, low byte first.
        byte[] buffer = new byte[]{14, 0, (byte) (position & 0xFF), (byte) ((position >> 8) & 0xFF)};
        sendRequest(buffer, 4);

        return readSamples(rData, channels, channels * 4096);
    }

    /**
     * Maps each channel's sampleRates code to a gain nibble and its running flag to a bit of m,
     * then picks regA, regB, modeWord and gainWord from the running count and channelMode, and
     * sends five commands; with nothing running it returns 0 and sends none.
     */
    public final int configureTrigger(ChannelBuffer tData, int channelMode) {
        boolean[] use = new boolean[4];
        byte[] gains = new byte[4];
        byte[] data = new byte[4];

        for (int i = 0; i < 4; i++) {
            data[i] = (byte) tData.sampleRates[i];
            use[i] = tData.running[i];
        }

        // Channel i's flag is bit i, so channels 0 and 2 give 5.
        byte m = (byte) (((use[3] ? 1 : 0) << 3 | (use[2] ? 1 : 0) << 2 | (use[1] ? 1 : 0) << 1 | (use[0] ? 1 : 0)) & 15);

        int activeCount = 0;
        for (int i = 0; i < 4; i++) {
            // Codes 0 to 2 give 13, 10 and 7, and codes 3 to 11 cycle through 5, 2, 0; any other
            // code, including negatives from the byte cast, gives 0.
            switch (data[i]) {
                case 0:
                    gains[i] = 13;
                    break;
                case 1:
                    gains[i] = 10;
                    break;
                case 2:
                    gains[i] = 7;
                    break;
                case 3:
                    gains[i] = 5;
                    break;
                case 4:
                    gains[i] = 2;
                    break;
                case 5:
                    gains[i] = 0;
                    break;
                case 6:
                    gains[i] = 5;
                    break;
                case 7:
                    gains[i] = 2;
                    break;
                case 8:
                    gains[i] = 0;
                    break;
                case 9:
                    gains[i] = 5;
                    break;
                case 10:
                    gains[i] = 2;
                    break;
                case 11:
                    gains[i] = 0;
                    break;
                default:
                    gains[i] = 0;
                    break;
            }
            if (use[i]) {
                activeCount++;
            }
        }

        long regA = 2064L;
        long regB = 0L;
        long gainWord = 65535L;
        long modeWord;
        int readMode;

        // A lone channel in modes up to 6 repeats its gain in every nibble, e.g. gain 7 gives
        // 0x7777.
        if (activeCount == 1 && channelMode <= 6) {
            for (int i = 0; i < 4; i++) {
                if (use[i]) {
                    byte gain = gains[i];
                    gainWord = (gain & 0xF | ((gain & 0xF) << 12 | (gain & 0xF) << 8 | (gain & 0xF) << 4)) & 0xFFFF;
                    break;
                }
            }
            if (m == 1) {
                regA = 4112L;
            } else if (m == 2) {
                regA = 2056L;
            } else if (m == 4) {
                regA = 1028L;
            } else if (m == 8) {
                regA = 514L;
            } else {
                regA = 0L;
            }
            regB = regA;
            modeWord = 1L;
            readMode = 1;
        } else if (activeCount == 1 && channelMode == 7) {
            for (int i = 0; i < 4; i++) {
                if (use[i]) {
                    byte gain = gains[i];
                    gainWord = (gain & 0xF | ((gain & 0xF) << 12 | (gain & 0xF) << 8 | (gain & 0xF) << 4)) & 0xFFFF;
                    break;
                }
            }
            modeWord = 258L;
            readMode = 2;
            if (m == 1) {
                regA = 4112L;
                regB = 2056L;
            } else if (m == 2) {
                regA = 1028L;
                regB = 2056L;
            } else if (m == 4) {
                regA = 1028L;
                regB = 514L;
            } else if (m == 8) {
                regA = 4112L;
                regB = 514L;
            } else {
                regA = 0L;
            }
        } else if (activeCount == 2 && channelMode <= 7) {
            // The first running channel's gain fills the low byte; channels 0 and 2 with gains 13
            // and 7 end as 0x77DD.
            int i = 0;
            while (true) {
                if (i >= 4) {
                    gainWord = 0L;
                    break;
                }
                if (use[i]) {
                    byte gain = gains[i];
                    gainWord = ((gain & 0xF) << 4 | gain & 0xF) & 0xFF;
                    break;
                }
                i++;
            }
            // continues from the first enabled channel; the last enabled one fills the high byte
            for (; i < 4; i++) {
                if (use[i]) {
                    byte gain = gains[i];
                    gainWord = ((gain & 0xF) << 8 | (gain & 0xF) << 12 | gainWord & 0xFFL) & 0xFFFFL;
                }
            }
            modeWord = 258L;
            readMode = 2;
            if (m == 3) {
                regA = 4112L;
                regB = 2056L;
            } else if (m == 12) {
                regA = 1028L;
                regB = 514L;
            } else if (m == 5) {
                regA = 4112L;
                regB = 1028L;
            } else if (m == 6) {
                regA = 2056L;
                regB = 1028L;
            } else if (m == 9) {
                regA = 4112L;
                regB = 514L;
            } else if (m == 10) {
                regA = 2056L;
                regB = 514L;
            } else {
                regA = 0L;
            }
        } else if (activeCount != 0) {
            readMode = 4;
            gainWord = ((gains[3] & 0xF) << 12 | (gains[2] & 0xF) << 8 | (gains[1] & 0xF) << 4 | gains[0] & 0xF) & 0xFFFF;
            modeWord = 516L;
            regB = 516L;
        } else {
            return 0;
        }

        // Each command is 8, 0, 0, value low byte, value high byte, selector, 4, 0; only bytes 3
        // to 5 change between sends.
        byte[] command = new byte[8];
        command[0] = 8;
        command[1] = 0;
        command[2] = 0;
        command[6] = 4;
        command[7] = 0;

        command[3] = (byte) (regA & 0xFF);
        command[4] = (byte) (regA >> 8 & 0xFF);
        command[5] = 58;
        // Commands are sent in the order regA, regB, zero, modeWord, gain, with a 3 ms pause after
        // each of the first four.
        sendRequest(command, 8);
        sleepMs(3);

        command[3] = (byte) (regB & 0xFF);
        command[4] = (byte) (regB >> 8 & 0xFF);
        command[5] = 59;
        sendRequest(command, 8);
        sleepMs(3);

        command[3] = 0;
        command[4] = 0;
        command[5] = 15;
        sendRequest(command, 8);
        sleepMs(3);

        command[3] = (byte) (modeWord & 0xFF);
        command[4] = (byte) (modeWord >> 8 & 0xFF);
        command[5] = 49;
        sendRequest(command, 8);
        sleepMs(3);

        if (readMode == 4) {
            command[3] = (byte) (gainWord & 0xFF);
            command[4] = (byte) (gainWord >> 8 & 0xFF);
            command[5] = 42;
            return sendRequest(command, 8);
        }
        // Other modes put the top and low nibbles in byte 3 and the low nibble alone in byte 4, so
        // 0x77DD becomes 0x7D and 0x0D.
        long lowNibble = gainWord & 0xFL;
        command[3] = (byte) ((gainWord >> 8 & 0xF0L | lowNibble) & 0xFF);
        command[4] = (byte) lowNibble;
        command[5] = 43;
        return sendRequest(command, 8);
    }

    /**
     * Assembles reply bytes 0 to 4 little-endian into a 40-bit value, so a successful read is
     * never negative and -1 marks failure.
     */
    public final long readCounter() {
        long res = 0;
        sendRequest(new byte[]{}, 2);
        int tSize = readBulk(readBuffer, packetSize);
        if (tSize < 0) {
            return -1;
        }
        byte buffer[] = readBuffer;
        res |= buffer[0] & 0xFF;
        res |= (buffer[1] & 0xFF) << 8;
        res |= (buffer[2] & 0xFF) << 16;
        // Bytes 3 and 4 are widened to long first: an int shift by 24 would go negative from 0x80
        // and sign-extend, and an int shift by 32 would act as a shift of 0.
        res |= (long) (buffer[3] & 0xFF) << 24;
        res |= (long) (buffer[4] & 0xFF) << 32;
        return res;
    }

    /**
     * Copies cachedData bytes 14 to 19 into address, leaving an entry unchanged wherever the
     * cached byte is 0xFF; address needs six entries.
     */
    public final void readAddress(final byte[] address) {
        for (int i = 0; i < 6; i++) {
            if ((commandPacket.cachedData[14 + i] & 0xFF) != 0xFF)
                address[i] = commandPacket.cachedData[14 + i];
        }
    }

    public final boolean sendAck(int value) {
        return sendRequest(new byte[]{}, 8) == 8;
    }

    /**
     * Both arrays must be non-null, though freqArr is filled only when cachedSize is 0xB002 or
     * more; symbolCount[0] takes the count at bytes 0 to 3, or the value at bytes 4 to 7 when the
     * count is below 1000000, negatives included.
     */
    public final boolean readStatus(int[] symbolCount, int[] freqArr) {
        if (symbolCount == null) {
            return false;
        }
        if (freqArr == null) {
            return false;
        }

        // Here a short write or reply returns false without touching either array.
        if (commandPacket.cachedSize >= 0xB002) {
            if (sendRequest(new byte[]{}, 2) == 2 && readBulk(readBuffer, packetSize) == packetSize) {
                byte[] buffer = readBuffer;
                int count = buffer[0] & 0xFF | (buffer[1] & 0xFF) << 8 | (buffer[2] & 0xFF) << 16 | (buffer[3] & 0xFF) << 24;
                int fallback = buffer[4] & 0xFF | (buffer[5] & 0xFF) << 8 | (buffer[6] & 0xFF) << 16 | (buffer[7] & 0xFF) << 24;
                freqArr[0] = buffer[8] & 0xFF | (buffer[9] & 0xFF) << 8 | (buffer[10] & 0xFF) << 16 | (buffer[11] & 0xFF) << 24;
                symbolCount[0] = count < 1000000 ? fallback : count;
                return true;
            }
        } else {
            int count;
            // A failed exchange stores -1 in symbolCount[0], and the method returns false.
            if (sendRequest(new byte[]{}, 2) != 2 || readBulk(readBuffer, packetSize) != packetSize) {
                count = -1;
            } else {
                count = (readBuffer[0] & 0xFF) | ((readBuffer[1] & 0xFF) << 8) | ((readBuffer[2] & 0xFF) << 16) | ((readBuffer[3] & 0xFF) << 24);
                if (count < 1000000) {
                    count = (readBuffer[4] & 0xFF) | ((readBuffer[5] & 0xFF) << 8) | ((readBuffer[6] & 0xFF) << 16) | ((readBuffer[7] & 0xFF) << 24);
                }
            }
            symbolCount[0] = count;
            if (count != -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns one bulk write's result for request length 14 after a status clear: the byte count
     * or a negative value.
     */
    public final int configureSampling(int size, int timeBase, int channelMode, int channelCode, long bufferData) {
        double timeBase1 = getTimebase(timeBase, channelCode);
        long nSize = 65536L;

        if (bufferData <= 65536L) {
            nSize = bufferData;
        }
        long delay = (int) (size * nSize / 100.0f);
        long byteCount = nSize - delay + 8;
        double fullSamplingCount = (delay + 100) * timeBase1;
        int waveHeight;
        switch (channelMode & 0xFFFF) {
            case 40970:
            case 40971:
                waveHeight = 246;
                break;
            default:
                waveHeight = 230;
                break;
        }
        long samplingDelay = (long) ((waveHeight + fullSamplingCount) / 8.0);
        double postSampling = byteCount * timeBase1 / 8.0;
        long postSamplingDelay = (long) postSampling;
        if (timeBase1 < 200) {
            double f1 = fullSamplingCount / 8.0;
            if (f1 - f1 != 0) {
                samplingDelay++;
            }
            if (postSampling - postSampling != 0) {
                postSamplingDelay++;
            }
        }
        byte delayHigh = (byte) (samplingDelay >> 8 & 0xFF);
        return sendRequest(new byte[]{}, 14);
    }
}
