/*
 * Sets its model code, initialises through the shared engine init and turns on notifications;
 * canStart always returns false, so any start request is refused.
 */
package com.mideto;

/** Driver entry for the Phoenix (USB 04b4:1004): identified and listed, but no acquisition protocol is available, so it never starts. */
public class Scope4100Device extends SoundEngine {
    public Scope4100Device(ScopeController5 controller) {
        modelCode = 195864387;
        init(controller, 2, 8, null, 0);
        notifyEnabled = true;
    }

    @Override
    public boolean canStart() {
        return false;
    }
}
