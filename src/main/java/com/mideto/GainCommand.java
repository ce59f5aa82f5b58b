/*
 * Command whose reset writes the DisplaySettings2 value for the current mode into word 0.
 */
package com.mideto;

public class GainCommand extends BaseDevice {

    public GainCommand() {
        super(2, 4);
    }

    @Override
    public final void onReset() {
        DisplaySettings2 settings = DisplaySettings2.getInstance();
        setBitField(0, 0, 32, settings.values[settings.mode]);
    }
}
