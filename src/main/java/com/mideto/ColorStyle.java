/*
 * Defaults are a semi-transparent grey and 20 dp for both strip sizes, converted to pixels when
 * the style is created.
 */
package com.mideto;

/** Colour and size of the drag-handle strips along a chart's edges. */
public final class ColorStyle {
    public final ChartView view;
    public int color = 0x30808080;
    public float borderWidth = DrawUtils.dpToPx(20), borderHeight = DrawUtils.dpToPx(20);

    public ColorStyle(ChartView view) {
        this.view = view;
    }
}
