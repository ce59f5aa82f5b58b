/*
 * Holds volatile numeric state for one signal source: output, error, integral, a smoothing value
 * of 0.001, the last value, a scale of 1.0 and an offset of 0.0. It also holds a ProcessingStarter
 * created with it.
 */
package com.mideto;

public final class SignalState {
    public final ScopeEngine source;
    public volatile double output;
    public volatile double error;
    public volatile double integral;
    public volatile double smoothing = 0.001;
    public volatile double lastValue;
    public volatile double scale = 1.0;
    public volatile double offset = 0.0;
    public final ProcessingStarter filter;

    public SignalState(ScopeEngine source) {
        super();
        this.source = source;
        this.filter = new ProcessingStarter();
    }
}
