/*
 * Applies one selected value to both grid arguments of the owner's graph, then requests a redraw
 * of the oscilloscope view.
 */
package com.mideto;

public final class RangeChangeHandler {
    public final OscilloscopeView owner;

    public RangeChangeHandler(OscilloscopeView owner) {
        this.owner = owner;
    }

    public void applyValue(double selectedValue) {
        owner.graph.computeGrid(selectedValue, selectedValue);
        owner.requestRedraw();
    }
}
