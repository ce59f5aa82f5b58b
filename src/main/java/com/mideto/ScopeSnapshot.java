/*
 * Plain holder. The first seven fields are volatile so writes from other threads are seen; the
 * gain and trim fields are not.
 */
package com.mideto;

public class ScopeSnapshot {
    public volatile double volts;
    public volatile double offsetVolts;
    public volatile double minValue;
    public volatile double maxValue;
    public volatile int modeCode;
    public volatile int sampleCount;
    public volatile double sampleRate;

    public double gainA;
    public double gainB;
    public double trimA;
    public double trimB;
}
