/*
 * Static entry point that only calls VoltmeterFragment.show().
 */
package com.mideto;

/** Start mode 5: shows the voltmeter / data logger screen. */
public final class LoggerMode {
    public static void activate() {
        VoltmeterFragment.show();
    }
}
