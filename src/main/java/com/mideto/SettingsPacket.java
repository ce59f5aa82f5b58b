/*
 * Settings block on ModeBase with 20 as its second argument. apply writes the detected revision
 * into two 2-bit fields and puts the first timestamp of a BufferedChannel2 in setting 1. It then
 * sends block 65 with two exposure entries.
 */
package com.mideto;

public class SettingsPacket extends ModeBase {
    public SettingsPacket(int bufferSize) {
        super(bufferSize, 20);
    }

    /**
     * Setting n goes to field 1 at offset 16 + 8n with width 8, so setting 1 lands at offset 24.
     */
    public final void setParam(int setting, int value) {

        setBitField(1, 16 + setting * 8, 8, value);
    }

    @Override
    public final void apply(AbstractPacket bc) {
        BufferedChannel2 bufferedChannel2 = (BufferedChannel2) bc;

        final int allowStaticMode = ModeBase.detectRevision();
        final int minAllowedVersion = ModeBase.detectRevision();

        setBitField(0, 0, 2, allowStaticMode);
        setBitField(0, 2, 2, minAllowedVersion);
        int period = bufferedChannel2.samples[0];

        setParam(1, 0);
        setParam(1, bufferedChannel2.timestamps[0]);
        setBitField(1, 0, 4, 0);
        final ExposureBuilder rd5 = (ExposureBuilder) FpgaController.getBlock(65);
        rd5.setEntry(hasSpecialVersion(), allowStaticMode, 0);
        rd5.setEntry(hasSpecialVersion(), minAllowedVersion, 0);
        FpgaController.sendBlock(rd5);
    }
}
