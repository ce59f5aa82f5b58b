/*
 * Runs each sample through one caller-held biquad section, keeping two past state values between
 * calls; reset() zeroes them and arms a one-time preload for the next call with a section.
 */
package com.mideto;

public class AdaptiveFilter extends AbstractFunction {
    public volatile double lastOutput;
    public volatile double prevOutput;
    /**
     * True after reset() until the next filter call with a non-null section; it means the state
     * still needs preloading.
     */
    public volatile boolean initialized;

    public AdaptiveFilter() {
        this.reset();
    }

    @Override
    public final double filter(double input, BiquadSection section) {
        if (section != null) {
            // On the first sample after a reset, preload the state with the steady-state value for this input
            if (initialized) {
                double a1 = section.a1;
                double a2 = section.a2;
                double b0 = section.b0;
                lastOutput = (1.0D - b0) * input / (b0 * -(a1 + a2) + section.b1 + section.b2);
                prevOutput = lastOutput;
                initialized = false;
            }

            // Direct form II step: the new state is the input minus feedback from the two past
            // states, and the output mixes all three.
            double state = input - section.a1 * lastOutput - section.a2 * prevOutput;
            input = state * section.b0 + section.b1 * lastOutput + section.b2 * prevOutput;
            prevOutput = lastOutput;
            lastOutput = state;
        }

        // With a null section the input comes back unchanged and no state moves.
        return input;
    }

    @Override
    public final void reset() {
        lastOutput = 0.0D;
        prevOutput = 0.0D;
        this.initialized = true;
    }

    @Override
    public final String toString() {
        return "";
    }
}
