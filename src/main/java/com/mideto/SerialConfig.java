/*
 * A packet built from the caller's command with a zero second base argument; its body length is
 * always one and it accepts only a zero response.
 */
package com.mideto;

public class SerialConfig extends AbstractPacket {

    public final int baudRate = 9600;
    public int mode = 0x01;
    public final int[] buffer = new int[8];

    public SerialConfig(int command) {
        super(command, 0);
    }

    @Override
    public final int getBodyLength() {
        return 0x01;
    }

    @Override
    public final boolean accepts(int response) {
        return response == 0x00;
    }
}
