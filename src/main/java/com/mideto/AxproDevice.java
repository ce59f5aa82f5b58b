/*
 * Sets its model code and runs a two-channel init like the other drivers, but canStart always
 * returns false.
 */
package com.mideto;

/** Driver entry for the AX-Pro (USB 0929:0014): identified and listed, but no acquisition protocol is available, so it never starts. */
public class AxproDevice extends SoundEngine {
    public AxproDevice(ScopeController5 controller) {
        modelCode = 246465472;
        init(controller, 2, 8, null, 0);
        notifyEnabled = true;
    }

    @Override
    public boolean canStart() {
        return false;
    }
}
