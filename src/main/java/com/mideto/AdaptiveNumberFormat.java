/*
 * Converts chart values to text with one NumberFormat slot per axis. A null slot is filled on
 * first use with the default number format, and its fraction digits are chosen from the chart's
 * visible span on that axis.
 */
package com.mideto;

import java.text.NumberFormat;

public class AdaptiveNumberFormat {
    public final NumberFormat[] formats = new NumberFormat[2];
    public ChartController chart;

    // the first format is used for x values, the second for y values
    public AdaptiveNumberFormat(NumberFormat format0, NumberFormat format1) {
        formats[0] = format1;
        formats[1] = format0;
    }

    /**
     * The digit count is fixed when the slot is created and does not follow later viewport
     * changes. chart must be set before the first call that finds a slot empty.
     */
    public final String format2(double value, boolean _x) {
        if (formats[_x ? 1 : 0] == null) {  // create formatter on request, not in constructor
            formats[_x ? 1 : 0] = NumberFormat.getNumberInstance();
            double range;
            if (_x) {
                range = chart.viewport.xMax - chart.getMinX(false);
            } else {
                range = chart.viewport.yMax - chart.viewport.yMin;
            }
            // A span of 0.005 gives 8 digits, 0.5 gives 4, 5 gives 3, 50 gives 1 and 250 gives 0.
            if (range < 0.01) formats[_x ? 1 : 0].setMaximumFractionDigits(8);
            else if (range < 0.1) formats[_x ? 1 : 0].setMaximumFractionDigits(6);
            else if (range < 1) formats[_x ? 1 : 0].setMaximumFractionDigits(4);
            else if (range < 20) formats[_x ? 1 : 0].setMaximumFractionDigits(3);
            else if (range < 100) formats[_x ? 1 : 0].setMaximumFractionDigits(1);
            else formats[_x ? 1 : 0].setMaximumFractionDigits(0);
        }
        return formats[_x ? 1 : 0].format(value);
    }

    /**
     * Leaves both slots null, so both are built lazily from the chart.
     */
    public AdaptiveNumberFormat() {}

}
