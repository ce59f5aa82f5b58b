/*
 * Fills the ModeBase bit fields from a SerialConfig, with the detected revision in the first
 * field, and sends them as FPGA block 65.
 */
package com.mideto;

public class TimebaseWriter extends ModeBase {

    public TimebaseWriter(int mode) {
        super(mode, 20);
    }

    @Override
    public final void apply(AbstractPacket packet) {
        SerialConfig cfg = (SerialConfig) packet;
        int mode = ModeBase.detectRevision();

        setBitField(0, 0, 2, mode);
        // E.g. a baud rate of 115200 gives 1E9 / 115200 / 8 - 1 ≈ 1084.07, truncated to 1084.
        setBitField(0, 4, 17, (int) (1E9 / cfg.baudRate / 8.0 - 1.0));
        setBitField(1, 0, 1, 0);
        setBitField(1, 1, 3, 0);
        setBitField(1, 4, 2, 0);
        setBitField(2, 0, 4, cfg.mode);
        setBitField(2, 8, 8, cfg.buffer[cfg.mode]);
        setBitField(2, 16, 2, 0);

        ExposureBuilder frame = (ExposureBuilder) FpgaController.getBlock(65);
        frame.setEntry(index, mode, 0);
        FpgaController.sendBlock(frame);
    }

}
