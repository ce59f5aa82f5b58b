/*
 * Spans are max minus min, so an inverted y axis gives a negative span, e.g. yMin 5 and yMax 0
 * give -5.
 */
package com.mideto;

/** A rectangle in data units; the y axis may run inverted (yMax below yMin). */
public class AxisRange {
    public double xMin, xMax, yMin, yMax;

    public final double getXSpan() {
        return xMax - xMin;
    }

    public final double getYSpan() {
        return yMax - yMin;
    }
}
