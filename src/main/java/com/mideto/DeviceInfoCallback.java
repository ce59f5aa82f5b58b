/*
 * Parses a DeviceInfo2 header reply. It fills firmware, serial and buffer size into info, sets up
 * four channels with five fixed ranges, loads calibration when present, enables notifications and
 * starts TaskThread 8. A null, short or invalid header reports code 23 instead.
 */
package com.mideto;

/** Replies to DeviceInfo2 control reads; kind 0 = the device header read after connecting. */
public final class DeviceInfoCallback implements ByteFrameListener {
    public final DeviceInfo2 device;
    public final int kind;

    public DeviceInfoCallback(DeviceInfo2 device, int kind) {
        this.device = device;
        this.kind = kind;
    }

    /**
     * Header: [2..3] firmware, [4..7] serial, [8..11] buffer size (big-endian), [16..71] calibration
     * (4x5 offsets as 16-bit fixed point, then 4 gains as 32-bit).
     */
    @Override
    public void onFrame(byte command, byte[] data, int length) {
        DeviceInfo2 d = device;
        ScanConfigurator h = d.info;
        // Fewer than 16 bytes, or no data, reports code 23 and returns before the device is
        // changed.
        if (data == null || length < 16) {
            d.listener.setSize(23);
            return;
        }
        h.firmwareMajor = data[2] & 255;
        h.firmwareMinor = data[3] & 255;
        h.recordLength = readInt(data, 4);
        h.bufferSize = readInt(data, 8);
        // A buffer size with the top bit set reads as negative and is treated like a short header.
        if (h.bufferSize < 0) {
            d.listener.setSize(23);
            return;
        }
        h.channels = 4;
        java.util.Arrays.fill(d.controls, null);
        // Five fixed ranges replace any previous bands, and setChannelGain bounds its index by
        // this length.
        d.bands = new ChannelRange[]{new ChannelRange(0.78125d, 8), new ChannelRange(2.5d, 6), new ChannelRange(6.25d, 3), new ChannelRange(12.5d, 2), new ChannelRange(25.0d, 1)};
        d.init(d.listener, h.channels, 12, null, 0);
        d.notifyEnabled = true;
        // Calibration needs the full 72 bytes, and shorter headers keep the existing settings.
        // Offsets sit at row*10+i*2 and gains at 40+row*4, the layout sendCalibration writes back.
        if (length >= 72) {
            h.payload = java.util.Arrays.copyOfRange(data, 16, 72);
            double[][] offsets = new double[4][5], zeros = new double[4][5], gains = new double[4][5];
            for (int row = 0; row < 4; row++) {
                for (int i = 0; i < 5; i++) offsets[row][i] = DeviceHeader.readVoltage(h.payload, row * 10 + i * 2);
                java.util.Arrays.fill(gains[row], DeviceHeader.readIntAsDouble(h.payload, 40 + row * 4));
            }
            d.settings.setPrimaryValues(offsets, zeros, zeros);
            d.settings.setScales(gains);
        }
        // Thread kind 8 starts only after all header state is set.
        new TaskThread(d, 8).start();
    }

    private static int readInt(byte[] b, int at) {
        return ((b[at] & 255) << 24) | ((b[at + 1] & 255) << 16) | ((b[at + 2] & 255) << 8) | (b[at + 3] & 255);
    }
}
