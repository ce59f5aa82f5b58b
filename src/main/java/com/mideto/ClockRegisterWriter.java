/*
 * Turns a baud-rate channel's settings into bit fields and two register words, then sends block 65
 * from FpgaController back to it. apply reads the baud rate and the first buffer entry, sets the
 * revision, divider and clock flag fields, writes a 64-bit value through writeRegister and finally
 * sends the block. A zero baud rate throws ArithmeticException in the divider division.
 */
package com.mideto;

public class ClockRegisterWriter extends ModeBase {
    public ClockRegisterWriter(int i) {
        super(i, 20);
    }

    @Override
    public final void apply(AbstractPacket conf) {
        BaudRateChannel c = (BaudRateChannel) conf;
        int baud = c.baudRate;
        int stopBits = c.buffer[0];

        int version = ModeBase.detectRevision();

        setBitField( 0,  0, 0x2, version);
        // Rates up to 20000 divide 7,812,500 and clear bit 20; faster rates divide 125,000,000 and
        // set it, e.g. 9600 gives 812 and 115200 gives 1084.
        if (baud <= 20_000) {
            setBitField( 0,  4, 0xD, 7_812_500 / baud - 1);
            setBitField( 0, 20, 0x1, 0);
        } else {
            setBitField( 0,  4, 0xD, 125_000_000 / baud - 1);
            setBitField( 0, 20, 0x1, 1);
        }

        setBitField( 0, 28, 0x4, 0);
        setBitField( 1,  0, 0x6, stopBits);

        long value;
        if (stopBits <= 31) {
            value = 0L;
        }
        else {
            // Values 32 to 47 write both registers and send block 65 here, then write and send
            // again below.
            if(32 <= stopBits && stopBits <= 47) {
                value = (reverseBytes((int)(0xffff_0000_0000_0000L)) & 0x0000_0000_ffff_ffffL);
                writeRegister(1,((int) (value >>> 32)));
                writeRegister(0,((int) (value)));
                var stream = (ExposureBuilder) FpgaController.getBlock(65);
                stream.setEntry(this.hasSpecialVersion(),version, 0);
                FpgaController.sendBlock(stream);
            }
            value = (reverseBytes(((int) (0L)))&0xffff_ffffL) << 32;
            value |= (reverseBytes(((int) (0L)))&0xffff_ffffL);
        }

        writeRegister(1,(int)(value >>> 32));
        writeRegister(0,(int)(value));
        var stream = (ExposureBuilder) FpgaController.getBlock(65);
        stream.setEntry(this.hasSpecialVersion(), version, 0);
        FpgaController.sendBlock(stream);
    }

    /**
     * Register indices are offset by 2, so the high half of the value lands in word 3 and the low
     * half in word 2.
     */
    public final void writeRegister(int i, int value) {
        setWord(i + 2, value);
    }

    // Swaps the byte order of a 32-bit value.
    public static int reverseBytes(int v) {
        int a = v >>> 24;
        int b = (v & 0x0000FF00) << 8;
        int c = (v & 0x00FF0000) >> 8;
        int d = (v & 0x000000FF) << 24;

        return a | b | c | d;
    }
}
