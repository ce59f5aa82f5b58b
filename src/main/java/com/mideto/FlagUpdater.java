/*
 * Marks the first four channel flags of the shared acquisition state as enabled while holding the
 * lock on the shared MainObserver. Each input array must have at least four entries, or the loop
 * throws.
 */
package com.mideto;

public final class FlagUpdater {

    public final MainObserver shared;

    public FlagUpdater(MainObserver shared) {
        this.shared = shared;
    }

    public final void updateFlags(byte[] dataMsb, byte[] dataLsb, int[] expectedLengths) {
        synchronized (shared) {
            for (int channel = 0; channel < 4; ++channel) {
                ChannelSet.ChannelFlag flag = shared.acqState.flags[channel];
                byte valueMsb = dataMsb[channel];

                byte valueLsb = dataLsb[channel];
                int length = expectedLengths[channel];
                flag.enabled = true;
            }

        }
    }
}
