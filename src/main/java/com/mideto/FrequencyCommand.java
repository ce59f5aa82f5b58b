/*
 * Fills a command from a SensorConfig, with the revision in bits 0–1 of word 0, a divider field in
 * word 4, and the first histogram value in word 1. It then sends the block fetched as 65 after
 * setting its entry.
 */
package com.mideto;

public class FrequencyCommand extends ModeBase {

    public FrequencyCommand(int cmdType) {
        super(cmdType, 20);
    }

    @Override
    public final void apply(AbstractPacket packet) {
        SensorConfig config = (SensorConfig) packet;
        int type = detectRevision();
        setBitField(0, 0, 2, type);
        int value = config.maxValue;
        ChannelManager.getAnalogChannel(config.maxValue);
        // The divider field is 25000000 / maxValue - 1, so a maxValue of 10000 gives 2499. A
        // maxValue of 0 throws ArithmeticException.
        setBitField(4, 16, 12, ((25000000 / value) - 1));
        setBitField(4, 0, 12, -1);
        ExposureBuilder exposureBuilder =
                (ExposureBuilder) FpgaController.getBlock(65);
        setBitField(0, 8, 4, 0);
        setBitField(0, 4, 4, 0);
        setWord(1, config.histogram[0]);
        value = (int) 0L;
        setWord(2, value);
        setWord(3, value);
        exposureBuilder.setEntry(hasSpecialVersion(), type, 1);
        FpgaController.sendBlock(exposureBuilder);
    }
}
