/*
 * Runs a one-time channel setup as a staged task: on the first tick that passes the timeout it
 * resets channel registers, loads gain codes from the mode's flags and refreshes the filter
 * coefficients. After that it idles, and every path through isReady returns false.
 */
package com.mideto;

public class AcquisitionTask extends AcquisitionBase {

    public final FpgaController dataSource;
    public int step;

    public AcquisitionTask(int size) {
        super(size);
        dataSource = FpgaController.getInstance();
        setThreshold(0);
    }

    @Override
    public final boolean isReady() {
        if (!tickTimeout()) return false;

        // step goes from 0 to 1 to 2. Step 0 sets the threshold to 2, step 1 puts it back to 0,
        // and later calls do nothing.
        switch (step) {
            case 0:
                dataSource.resetChannelRegisters();

                // Set gain codes and update filter coefs
                dataSource.setGainCodes(mode.data.flags);
                dataSource.updateFilterCoefs();

                setThreshold(2);
                step++;
                return false;

            case 1:
                setThreshold(0);
                step++;
                break;

            default:
        }

        MarkerInterface t = slots[0];
        return false;
    }

    @Override
    public final void process() {
        // Nothing to process
    }
}
