/*
 * Tracks a min/max span for a value, plus anchors, offsets and a step size derived from the span.
 * reset starts min at the largest double and max at the most negative one, so the first
 * extendRange call takes its arguments as both limits. maxStep is raised to a fifth of the span by
 * setRange, extendRange, smoothRange and applyRange, never by the single-field setters or
 * loadRange, and only reset lowers it.
 */
package com.mideto;

import com.mideto.hscope.jnia;

public class Range {
    public volatile double minValue;
    public volatile double maxValue;
    public volatile double anchorLow;
    public volatile double anchorHigh;
    public volatile double maxStep;
	public volatile double offsetLow;
	public volatile double offsetHigh;
	public volatile double extra;

    public final void applyRange() {
        // When both anchors are still zero they end up as maxValue and minValue in that order, and
        // maxStep is refreshed either way.
        if (anchorLow == 0.0 && anchorHigh == 0.0) {
            if (maxValue < 1.0 && minValue < -1.0) {
                anchorLow = 1.0;
                anchorHigh = -1.0;
            }

            anchorLow = maxValue;
            anchorHigh = minValue;
        }

        updateMaxStep();
    }

    public final void loadRange(int addr, int prot) {
        // Takes the first three floats read at addr as min, max and extra; maxStep is not
        // refreshed here.
        float[] aints = jnia.readFloatsAt(addr, prot);
        minValue = aints[0];
        maxValue = aints[1];
		this.extra = aints[2];
    }

    public final void extendRange(double p1, double p2) {
        if (p1 < minValue)
            minValue = p1;
        if (p2 > maxValue)
            maxValue = p2;
        updateMaxStep();
    }

    /**
     * maxStep only grows: a range of -1 to 4 lifts it to 1.0, and a later narrower range leaves it
     * at 1.0.
     */
    public final void updateMaxStep() {
        double val = (maxValue - minValue) * 0.2;
        if (val > maxStep)
            maxStep = val;
    }

    public final void setUpperLimit(double v) { maxValue = v; }

    public final void setLowerLimit(double v) { minValue = v; }

    public final void setVoltageMin(double v) { offsetLow = v; }

    public final void setVoltageMax(double v) { offsetHigh = v; }

    /** Takes the live channel's lower and upper limits as this range. */
    public final void transfer(ChannelState ch) { setRange(ch.lowerLimit, ch.upperLimit); }

    public final double span() {
        return maxValue - minValue;
    }

    public Range() { reset(); }

    public Range(double min, double max) { this(); setRange(min, max); }

    public void reset() {
        // Inverted extremes make any real value pass the comparisons in extendRange, so the first
        // call sets both limits.
        maxValue = -1.7976931348623157E308;
        minValue = 1.7976931348623157E308;
        anchorLow = 0.0;
        anchorHigh = 0.0;
        maxStep = 0.0;
    }

    public final void setRange(double p1, double p2) {
        minValue = p1;
        maxValue = p2;
        updateMaxStep();
	}

	/**
	 * Moves each limit a tenth of the way toward its target, but jumps straight out to a target
	 * beyond the current limit. With max 10, target 0 gives 9, while target 20 gives 11 and then
	 * 20.
	 */
	public final void smoothRange(double p1, double p2) {
        this.maxValue += (p2 - this.maxValue) / 10.0;
        this.minValue += (p1 - this.minValue) / 10.0;
        if (p1 < this.minValue)
            this.minValue = p1;
        if (p2 > this.maxValue)
            this.maxValue = p2;
        updateMaxStep();
    }

	public final void setOffsets(double arg0, double arg1) {
        offsetLow = arg0;
        offsetHigh = arg1;
    }
}
