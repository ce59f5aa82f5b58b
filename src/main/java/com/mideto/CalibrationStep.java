/*
 * Calibration step on an acquisition base: process resets the shared calibration's gains to 1.0
 * and clears its flags, then isReady resets the device channel registers and sends those flags as
 * gain codes.
 */
package com.mideto;

public class CalibrationStep extends AcquisitionBase {
    public final FpgaController device = FpgaController.getInstance();
    public int state;

    public CalibrationStep(int total) {
        super(total);
        setThreshold(0);
    }

    @Override
    public final void process()
    {
        final CalibrationData2 cal = this.mode;
        cal.data.initGains();
        for (int i = 0; i < cal.data.flags.length; ++i) {
            cal.data.flags[i] = 0;
        }
    }

    @Override
    public final boolean isReady()
    {
        // Nothing happens until tickTimeout passes, and each passing call advances one state, so
        // returning true takes at least three passing calls.
        if (!tickTimeout()) return false;
        // State advances 0 to 1 to 2; this method returns true once state has reached 2.
        if (state == 0) { //1st round
            device.resetChannelRegisters();
            device.setGainCodes(mode.data.flags);
            // The threshold is raised to 2 after the codes are sent and set back to 0 in the next
            // state.
            setThreshold(2);
            state++;
            return false;
        } else if (state == 1) {
            setThreshold(0);
            state++;
            return false;
        }
        MarkerInterface marker = slots[0];
        return true;
    }
}
