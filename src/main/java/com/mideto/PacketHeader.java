/*
 * Holds header fields and serializes them into a fixed 32-byte buffer with pack. pack zeroes the
 * buffer, writes the fields at fixed little-endian offsets, has PacketCodec write the checksum and
 * reads the last four bytes back into checksum.
 */
package com.mideto;

public class PacketHeader implements Cloneable {
    public final byte[] buffer;
    public long checksum;
    public byte mode;
    public short timeout;
    public int offset;
    public byte flagC;
    public byte flagD;
    public long sampleRate;
    public byte flagB;
    public byte flagH;


    public PacketHeader() {
        this.mode = 3;
        this.flagB = 0;
        this.flagC = 2;
        this.flagD = 1;
        this.sampleRate = 2000000;
        this.buffer = new byte[32];
        this.flagH = 1;
        this.offset = 0;
        this.timeout = 240;
    }

    @Override
    public final Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }


    public final void pack() {
        int i;
        byte[] buf = this.buffer;
        if (buf.length == 32) {
            for (i = 0; i < buf.length; i++) {
                buf[i] = (byte) 0;
            }
            // Only the low byte of timeout is stored, and the default of 240 fits.
            buf[8] = (byte) this.timeout;
            ByteUtils3.writeInt32LE((long) this.sampleRate, buf, 12);
            // Mode and flag bits share the 16-bit word at bytes 16-17.
            i=((this.mode &3) | (0xC &this.flagD << 2) | (0x30 &this.flagC << 4) | (0x40 &this.flagB << 6) | (0x180 &this.flagH << 7));
            buf[16] = (byte) (255 & i);
            buf[17] = (byte) (255 & (i >> 8));
            // offset is written as 16 bits little-endian into bytes 24 and 25.
            i = this.offset;
            buf[24] = (byte) (255 & i);
            buf[25] = (byte) (255 &(i >> 8));
            PacketCodec.writeChecksum(buf, buf.length);
            buf = this.buffer;

            i = buf.length;

            ByteUtils3.readInt32LE(buf, 0);

            ByteUtils3.readInt32LE(buf, 4);
            // With the length at 32, this reads bytes 28 to 31 after writeChecksum has run.
            this.checksum = ByteUtils3.readInt32LE(buf, i - 4);
        }
    }
}
