/*
 * Parses a device identification frame one byte at a time and maintains the key pair used to check
 * it. While the caller's state is nonzero, feedByte stores bytes into frame. On the 14th byte it
 * compares the first four bytes with the low 32 bits of keys[0]. On a match it fills info's level
 * and label, sets ready, and publishes bytes 10 to 13 as a hex model code. Every completed frame,
 * matching or not, regenerates the keys, moves the session to state 5 and returns state 0. The
 * keys hold zero until generateKeys first runs.
 */
package com.mideto;

public class HeaderParser2 {
    /**
     * Only the first 14 of these 26 bytes are written by feedByte.
     */
    public final byte[] frame = new byte[26];
    public ConnectionHandler sink;
    public volatile OscilloscopeScreen session;
    public int state = 0;
    /**
     * Number of frame bytes stored so far.
     */
    public int frameIndex = 0;
    public final SettingsRecord info = new SettingsRecord();
    public volatile boolean ready = false;
    public long seed = 50595078L;
    public final long[] keys = new long[2];
    /**
     * Static and mutated in place by generateKeys, so it is shared by every instance.
     */
    public static final byte[] seedBytes = {(byte)0xFF,5,3,4,5,6}; 
    
    // A 14-byte frame: 4-byte key check, device info, then a 4-byte model code
    public final int feedByte(byte inputByte, int currentState) {
        int outputState;
        // State 0 discards the byte and restarts the frame.
        if (currentState == 0) {
            outputState = currentState;
            this.frameIndex = 0;
        } else {
            byte[] localFrame = this.frame;
            int index = this.frameIndex;
            this.frameIndex = index + 1;
            localFrame[index] = inputByte;
            if (this.frameIndex < 14) {
                outputState = currentState;
            } else if (this.frameIndex != 14) {
                generateKeys();
                session.setState(5);
                this.frameIndex = 0;
                outputState = 0;
            } else {
                long keyValue = ByteUtils3.readInt32LE(localFrame, 0);
                // Both sides are cast to int, so only the low 32 bits take part in the comparison.
                if ((int)keys[0] != (int)keyValue) {
                    generateKeys();
                    session.setState(5);
                    this.frameIndex = 0;
                    outputState = 0;
                } else {
                    int headerSize = 4;
                    byte modeId = localFrame[4];
                    SettingsRecord localInfo = this.info;
                    // The level is the low three bits plus one. For example, a mode byte of 0x25
                    // gives level 6, and its high nibble 2 selects the next HEX_CHARS entry.
                    localInfo.level = (modeId & 7) + 1;
                    this.info.label = "Fosc";
                    SettingsRecord labelRec = this.info;
                    labelRec.label += ByteUtils3.HEX_CHARS[(byte) this.info.level & 15];
                    labelRec = this.info;
                    labelRec.label += ByteUtils3.HEX_CHARS[(byte) (modeId >> 4 & 15) & 15];
                    labelRec = this.info;
                    byte channelId = localFrame[5];
                    // Byte 5 is appended as a one-character string decoded with the default
                    // charset. Byte 7 follows after a space only when it is nonzero.
                    labelRec.label += new String(new byte[]{channelId});
                    channelId = localFrame[7];
                    if (channelId != 0) {
                        labelRec = this.info;
                        labelRec.label += " ";
                        labelRec = this.info;
                        labelRec.label += new String(new byte[]{channelId});
                    }
                    labelRec = this.info;
                    byte rateId = localFrame[6];
                    labelRec.getClass();
                    int idx = 1;
                    boolean flagA = (idx & localFrame[8]) != 0;
                    labelRec = this.info;
                    if (flagA) {
                        labelRec.getClass();
                    } else {
                        labelRec.getClass();
                    }
                    idx = 2;
                    boolean flagB = (idx & localFrame[8]) != 0;
                    labelRec = this.info;
                    if (flagB) {
                        labelRec.getClass();
                    } else {
                        labelRec.getClass();
                    }
                    labelRec = this.info;
                    byte dummy = localFrame[6];
                    labelRec.getClass();
                    int extra = 7 & localFrame[9];
                    while (extra > 0) {
                        SettingsRecord repeater = this.info;
                        repeater.getClass();
                        --extra;
                    }
                    this.ready = true;
                    StringBuilder text = new StringBuilder(16);
                    int payloadBase = 10;
                    // The four bytes at offsets 10 to 13 are formatted as "%02X " and then
                    // stripped of spaces. For example, bytes 01 A2 00 FF become "01A200FF".
                    while (headerSize >= 1) {
                        byte byteValue = localFrame[payloadBase];
                        Object[] argArray = new Object[] { byteValue };
                        String hexByte = String.format("%02X ", argArray);
                        text.append(hexByte);
                        ++payloadBase;
                        --headerSize;
                    }
                    OscilloscopeScreen.modelCode2 = text.toString().replace(" ", "");
                    // Keys are regenerated after a success too, so the same frame will not
                    // validate twice.
                    generateKeys();
                    session.setState(5);
                    this.frameIndex = 0;
                    outputState = 0;
                }
            }
        }
        return outputState;
    }

    // Regenerates the key pair until no key byte is 0xFF
    public final void generateKeys() {
        // Mixes the current time into the seed, runs Crc32 over all six seedBytes, writes the CRC
        // back, and replaces any 0xFF byte in positions 2 to 5 with 0xEF (-17). It then rereads
        // the seed and derives two keys by XORing it with shifted copies and constants. The loop
        // repeats while any of the eight little-endian key bytes is 0xFF.
        int weakFlag;
        do {
            long currentTime = System.currentTimeMillis();
            this.seed += currentTime + 1929777683L;
            byte[] seedArray = HeaderParser2.seedBytes;
            long seedValue = this.seed;
            ByteUtils3.writeInt32LE(seedValue, seedArray, 2);
            this.seed = Crc32.update(0x12345678L, seedArray, 6);
            seedArray = HeaderParser2.seedBytes;
            seedValue = this.seed;
            ByteUtils3.writeInt32LE(seedValue, seedArray, 2);
            int byteIndex = 2;
            while (byteIndex < 6) {
                byte currentByte = HeaderParser2.seedBytes[byteIndex];
                if (currentByte == -1) {
                    HeaderParser2.seedBytes[byteIndex] = (byte)-17;
                }
                ++byteIndex;
            }
            seedValue = this.seed;
            this.seed = ByteUtils3.readInt32LE(HeaderParser2.seedBytes, 2);
            seedValue = this.seed;
            // Only the low 32 bits of each key are later written to the check buffer and compared
            // in feedByte.
            long part1 = seedValue ^ 0x78110224L;
            long mask1 = seedValue >> 16 & 0xFFFFL;
            long high = mask1 | 0x55550000L;
            long part2 = part1 ^ high;
            long mask2 = seedValue << 16 & 0xFFFFFFFFFFFF0000L;
            mask2 |= 0xAAAAL;
            part2 ^= mask2;
            long part3 = seedValue << 24 & 0xFFFFFFFFFF000000L;
            part3 |= 0xAAAAAAL;
            part2 ^= part3;
            this.keys[0] = part2;
            this.keys[0] = part2;
            long part4 = seedValue ^ 0x20090612L;
            long mask3 = seedValue >> 16 & 0xFFFFL;
            mask3 |= 0x55550000L;
            part4 ^= mask3;
            mask3 = seedValue << 16 & 0xFFFFFFFFFFFF0000L;
            mask3 |= 0x5555L;
            part4 ^= mask3;
            mask3 = seedValue << 24 & 0xFFFFFFFFFF000000L;
            mask3 |= 0xBBBBBBL;
            part4 ^= mask3;
            this.keys[1] = part4;
            this.keys[1] = part4;
            byte[] buffer = new byte[8];
            ByteUtils3.writeInt32LE(this.keys[0], buffer, 0);
            ByteUtils3.writeInt32LE(this.keys[1], buffer, 4);
            weakFlag = 0;
            byteIndex = 0;
            // Any 0xFF byte in either key forces another round with a new time-mixed seed.
            while (byteIndex < 8) {
                byte keyByte = buffer[byteIndex];
                if (keyByte == -1) {
                    weakFlag |= 1;
                }
                ++byteIndex;
            }
        } while (weakFlag != 0);
    }
}
