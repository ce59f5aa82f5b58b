/*
 * Packs four analog channels into one 32-bit int, with channel 0 in the top byte and channel 3 in
 * the bottom. The range-to-bits table differs depending on whether the device protocol reports
 * ready. Inactive channels are also marked in their byte. A lazily created shared instance is kept
 * as well.
 */
package com.mideto;

/**
 * Builds the packed binary control value from the state of the
 * oscilloscope channels, one byte per channel.
 */
public final class ChannelConfig2 {
    public int state;
    public static volatile ChannelConfig2 instance;

    /**
     * Double-checked locking. The volatile field makes the fully built config visible to threads
     * that skip the lock.
     */
    public static ChannelConfig2 getInstance() {
        if (instance == null) {
            synchronized (ChannelConfig2.class) {
                if (instance == null) {
                    ChannelConfig2 config = new ChannelConfig2();
                    config.state = 0;
                    instance = config;
                }
            }
        }
        return instance;
    }

    /**
     * Reads each channel's mode3, rangeIndex and active state at call time. Ready example: channel
     * 2 at range 6 with mode3 1 and active gives 0x54|0x20 = 0x74, shifted 8 to 0x00007400.
     */
    public static int buildChannelConfig() {
        int theConfig = 0;
        if (DeviceProtocol.getInstance().isReady()) {
            for (int i = 0; i < 4; i++) {
                ScopeController4 channel = ChannelManager.getAnalogChannel(i);
                int setupBits = 0;
                // mode3 equal to 1 contributes bit 0x20. Any other value contributes nothing.
                byte tPsc = channel.mode3 != 1 ? (byte) 0 : 0b00100000;
                // Indices not listed here (0–2 or above 13) leave the range bits at 0.
                switch (channel.buffer.rangeIndex) {
                    case 3:
                    case 4:
                        setupBits = 0b01011100;
                        break;
                    case 5:
                        setupBits = 0b01011000;
                        break;
                    case 6:
                        setupBits = 0b01010100;
                        break;
                    case 7:
                        setupBits = 0b01010000;
                        break;
                    case 8:
                        setupBits = 0b01000001;
                        break;
                    case 9:
                        setupBits = 0b10011100;
                        break;
                    case 10:
                        setupBits = 0b10011000;
                        break;
                    case 11:
                        setupBits = 0b10010100;
                        break;
                    case 12:
                        setupBits = 0b10010000;
                        break;
                    case 13:
                        setupBits = 0b10000001;
                        break;
                }
                setupBits |= tPsc;
                // An inactive channel gets bit 0x02 and loses 0x20, so the mode3 flag never
                // appears on it. For example, 0x74 becomes 0x56.
                if (!DeviceController.instance.isChannelActive(i)) {
                    setupBits |= 0b00000010;
                    setupBits &= 0b11011111;
                }
                // Channel i lands in byte 3−i. For channel 0, a byte such as 0x9C makes the
                // returned int negative.
                setupBits = setupBits << (3 - i) * 8;
                theConfig |= setupBits;
            }
        } else {
            // In this table every index from 0 to 13 maps to a value.
            for (int i = 0; i < 4; i++) {
                ScopeController4 channel = ChannelManager.getAnalogChannel(i);
                int setupBits = 0;
                byte tPsc = channel.mode3 != 1 ? (byte) 0 : 0b00100000;
                switch (channel.buffer.rangeIndex) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        setupBits = 0b01000000;
                        break;
                    case 6:
                        setupBits = 0b01001000;
                        break;
                    case 7:
                    case 8:
                        setupBits = 0b01001100;
                        break;
                    case 9:
                    case 10:
                        setupBits = 0b10000000;
                        break;
                    case 11:
                        setupBits = 0b10000100;
                        break;
                    case 12:
                    case 13:
                        setupBits = 0b10001100;
                        break;
                }
                setupBits |= tPsc;
                if (!DeviceController.instance.isChannelActive(i)) {
                    setupBits |= 0b00000010; // OFF
                    setupBits &= 0b11011111;
                }
                setupBits = setupBits << (3 - i) * 8;
                theConfig |= setupBits;
            }
        }
        return theConfig;
    }
}
