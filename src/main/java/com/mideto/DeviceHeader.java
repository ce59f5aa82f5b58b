package com.mideto;

import com.mideto.hscope.R;

import java.util.Arrays;

/**
 * Device header parser.
 *
 * Header layouts:
 * -- Short (firmware below 10): [0]=FW [1]=Model(low nibble)+Input(high nibble) [2]=Flags [3]=BufLen in kB [16-55]=Payload (FW > 5)
 * -- Long:  [0]=Major [1]=Minor [2]=Gen [3-4]=RecLen [5]=BufLen in kB [6]=InputConfig [7]=Range [8]=Flags [24-63]=Payload
 *    -- Gen 0: model from InputConfig (0 -> model 0, one channel; 1 -> model 1, two channels)
 *    -- Gen 1 or 2: model 3, two channels
 */
public class DeviceHeader {

    public volatile int firmwareMajor;
    public volatile int firmwareMinor;
    public volatile int hwGen;
    public volatile int model;
    public volatile int inputRange;
    public volatile int flags;
    public volatile int bufferSize;
    public volatile int recordLength;
    public volatile int channels;
    public volatile byte[] payload;
    public volatile int extra;

    public final SampleSink host;

    public DeviceHeader(SampleSink host) {
        this.host = host;
        OptionGroup[] opts = ((SoundEngine) host).controls;
        // Model names are fixed per index; index 0 and 1 match the header model byte.
        opts[0] = new OptionGroup(R.string.settingsTitleModel,  new String[]{ByteUtils.hexToString("4853313031"),ByteUtils.hexToString("4853313032")},0);
        opts[1] = new OptionGroup(R.string.settingsTitleHWInput,   new String[]{"0-20V","\u00B15V","\u00B115V", "PRO", "DUAL","\u00B130V"},0);
        opts[2] = new OptionGroup(R.string.settingsTitleHWAC,   new String[]{"N","Y"},0);
        opts[3] = new OptionGroup(R.string.settingsTitleHWGEN,   new String[]{"N","Y"},0);
    }

    //Converts a double to a 16-bit fixed-point short (scaled by 8192)
    public static short toFixedShort(double value){
        final double scale = 1 << 11;// 2048
        final int precision = 4;
        // 2048 × 4 = 8192 per unit, so 0.5 becomes 4096; values of 4.0 or more overflow the short.
        return (short)(value * scale * precision);
    }

    //Reads a signed 16-bit fixed-point value with 13 fractional bits
    public static double readVoltage(byte[] data, int offset) {
        // Big-endian signed: bytes 0x20 0x00 give 8192, which reads as 1.0.
        int msb = (data[offset] << 8) & 0xFF00;
        int lsb = data[offset + 1] & 0x00FF;
        short raw = (short) (msb | lsb);
        final int precision = 1 << 13; // 8192
        return raw / (double) precision;
    }

    //Reads a signed 16-bit fixed-point value with 11 fractional bits, divided by [scale]
    public static double readScaledValue(byte[] data, int offset, int scale){
        int msb = (data[offset] << 8) & 0xFF00;
        int lsb = data[offset + 1] & 0x00FF;
        short raw = (short) (msb | lsb);
        final int precision = 1 << 11; // 2048
        // Bytes 0x08 0x00 with scale 2 give 2048 / 4096 = 0.5.
        return (double) raw / ((float) scale * precision);
    }

    // Reads 32-bit value from byte array starting at index [offset] and returns as double
    public static double readIntAsDouble(byte[] data, int offset) {
        // Big-endian signed 32-bit; 0x00004000 reads as 1.0.
        int value
                = ((data[offset] << 24) & 0xFF000000) // Most significant byte
                | ((data[offset + 1] << 16) & 0x00FF0000)
                | ((data[offset + 2] << 8) & 0x0000FF00)
                | (data[offset + 3] & 0x000000FF); // Least significant byte
        final int precision = 1 << 14; // 16384
        return value / (double) precision;
    }

    // Parses device header and updates internal state
    public final boolean parseHeader(byte[] header, boolean legacy) {
        // Fewer than eight bytes is rejected; the long layout also needs index 8.
        if ((header == null) || (header.length < 8)) return false;
        OptionGroup[] opts = ((SoundEngine) host).controls;
        payload = null;
        bufferSize = 0;
        firmwareMajor = header[0] & 0xFF;
        // The long layout is used when asked for or when the firmware major is 10 or more.
        if (legacy || firmwareMajor >= 10) {
            if (header.length < 9) return false;
            firmwareMajor = header[0] & 0xFF;
            firmwareMinor = header[1] & 0xFF;
            hwGen = header[2] & 0xFF;
            // Record length is little-endian across bytes 3 and 4.
            recordLength = (header[3] & 0xFF) | ((header[4] & 0xFF) << 8);
            bufferSize = (header[5] & 0xFF) * 1024;
            int pin = header[6] & 0xFF;
            inputRange = header[7] & 0xFF;
            flags = header[8] & 0xFF;
            switch (hwGen) {
                case 1:
                case 2:
                    channels = 2;
                    model = 3;
                    break;
                case 0:
                    // An input config other than 0 or 1 leaves model and channels at their earlier
                    // values.
                    if (pin == 0) {
                        channels = 1;
                        model = 0;
                    } else if (pin == 1) {
                        channels = 2;
                        model = 1;
                    }
                    break;
                default:
                    return false;
            }
            payload = new byte[40];
            // Short long-headers get a zero payload with spaces at every other byte from index 20.
            if (header.length < 64) {
                Arrays.fill(payload,(byte) 0);
                payload[20]=' ';
                payload[22]=' ';
                payload[24]=' ';
                payload[26]=' ';
                payload[28]=' ';
                payload[30]=' ';
                payload[32]=' ';
                payload[34]=' ';
                payload[36]=' ';
                payload[38]=' ';
            } else {
                System.arraycopy(header, 24, payload, 0, 40);
            }
        } else {
            model = header[1] & 0x0F;                   //Model
            inputRange = (header[1] & 0xF0) >> 4;       //Input range
            flags = header[2] & 0xFF;                   //Flags
            bufferSize = (header[3] & 0xFF) * 1024;     //Slot size
            // A zero size byte stands for 4 kB.
            if (bufferSize==0) bufferSize =   4096;     //0 signal value for 4kB.
            // Only firmware above 5 carries a payload; otherwise it stays null.
            if (firmwareMajor>5){
                if (header.length < 56) return false;
                payload = new byte[40];
                System.arraycopy(header, 16, payload, 0, 40);
            }
        }
        //Update controls
        if ((model == 0) || (model == 1))  opts[0].selected = model;
        else opts[0].selected = model -3;
        opts[1].selected = inputRange;
        if(opts[2] != null) opts[2].selected = (flags & 1)!=0 ? 1 : 0;
        if ((model == 0) || (model == 1)) {
            // Models 0 and 1 drop the generation option; model 3 restores it.
            opts[3] = null;
        } else if (model == 3) {
            //Input ranges of model 3
            switch(inputRange) {
                case 0:
                    opts[1].selected =  0;
                    break;
                case 1:
                    opts[1].selected =  1;
                    break;
                case 3:
                    opts[1].selected =  2;
                    break;
                case 4:
                    opts[1].selected =  3;
                    break;
            }
            // Bit 2 of the flags is the generation option for model 3.
            if (opts[3] == null) opts[3] = new OptionGroup(R.string.settingsTitleHWGEN,   new String[]{"N","Y"},0);
            opts[3].selected = (flags & 4)!=0? 1:0;
        }

        // Reports a fixed size only when a connection listener is present.
        if (((SoundEngine) host).listener != null) host.setSize(1901);
        return true;
    }

    // Sets bit at [pos] in [flags] based on [flag]
    public final void setFlag(int pos, int flag) {
        // A flag of 1 sets the bit; any other value clears it.
        flags = (flag == 1) ? flags | (1 << pos) : flags & ~(1 << pos);
    }

    // Returns formatted string representation of device header
    @Override
    public final String toString() {
        // Every model other than 0 is labelled 102; an unknown input range adds nothing.
        String result = "FW: " + firmwareMajor + "." + firmwareMinor + " Model: " + ((model == 0) ? "101" : "102") + " Input: ";

        switch (inputRange) {
            case 0:
                result += "0-20V";
                break;
            case 1:
                result += "\u00B15V";
                break;
            case 2:
                result += "\u00B115V";
                break;
            case 3:
                result += "PRO";
                break;
            case 4:
                result += "DUAL";
                break;
            case 5:
                result += "\u00B130V";
                break;
        }
        return result;
    }
}
