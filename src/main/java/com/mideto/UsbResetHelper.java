/*
 * Resets the device's USB connection, connecting first when needed, and reports success as a
 * boolean.
 */
package com.mideto;

/** Resets the attached USB device before a firmware upload; failures are ignored. */
public final class UsbResetHelper {
    private UsbResetHelper() {
    }

    public static boolean reset(UsbScopeDevice transport) {
        try {
            // Connects only when there is no connection yet. If connect() returns anything other
            // than 2, the method gives up.
            if (transport.connection == null && transport.connect() != 2) return false;
            return transport.connection.resetDevice();
        } catch (RuntimeException e) {
            return false;
        }
    }
}
