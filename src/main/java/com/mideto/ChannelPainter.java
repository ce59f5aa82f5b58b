/*
 * Writes the probe setting's mode and the detected revision into this block's bit fields, then
 * updates and sends FPGA block 65. Modes other than 3 and 4 send block 65 twice, first after
 * clearing a mode-specific field and again after the common field write.
 */
package com.mideto;

public class ChannelPainter extends ModeBase {
    public ChannelPainter(int code) {
        super(code, 20);
    }

    @Override
    public final void apply(AbstractPacket packet) {
        int input1 = ((ProbeSetting)packet).mode;
        int revision = ModeBase.detectRevision();
        setBitField(0, 0, 2, revision);
        setBitField(1, 0, 4, input1);

        // Modes other than 3 and 4 send an extra block before the common one
        if (input1 != 3 && input1 != 4) {
            if (input1 == 5) {
                setBitField(1, 19, 5, 0);
            } else {
                setBitField(1, 8, 16, 0);
            }
            ExposureBuilder builder2 = (ExposureBuilder)FpgaController.getBlock(65);
            builder2.setEntry(hasSpecialVersion(), revision, 0);
            FpgaController.sendBlock(builder2);
        }
        setBitField(1, 8, 16, 0);

        // Block 65 is fetched again here rather than reused, after the common field write.
        ExposureBuilder builder2 = (ExposureBuilder)FpgaController.getBlock(65);
        builder2.setEntry(hasSpecialVersion(), revision, 0);
        FpgaController.sendBlock(builder2);
    }
}
