/*
 * Opens the automotive screen through AutomotiveFragment's static show method.
 */
package com.mideto.hscope;

/** Start mode 6: shows the automotive recorder screen. */
public final class AnalyzerMode {
    public static void activate() {
        AutomotiveFragment.showAutomotive();
    }
}
