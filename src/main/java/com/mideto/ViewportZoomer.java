/*
 * Rescales a chart viewport about its centre by a separate factor per axis, skipping any axis
 * whose factor is 1. Each changed axis is clamped, and chart listeners then receive code 6.
 */
package com.mideto;

public final class ViewportZoomer {
    public final ChartController chart;
    public float widthDelta;
    public float heightDelta;
    public float zoomXBase;
    public float zoomXScratch;
    public float panYScratch;
    public float panXScratch;
    public float focusX, focusY, startX, startY, lastX, lastY, startSpanX, startSpanY, lastSpan;
    public float startXMin, startXSpan, startYMin, startYMax, startYRange, startYSpan, zoomYBase, zoomScale, newCenter;

    public ViewportZoomer(ChartController chart) {
        this.chart = chart;
    }

    public final void zoom(float factorX, float factorY) {
        if (factorX != 1.0f) {
            // The delta is span minus span over factor; with xMin 0, xMax 10 and factor 2 it is 5,
            // and the x range becomes -2.5 to 12.5.
            widthDelta = (float) (chart.viewport.getXSpan() - chart.viewport.getXSpan() / factorX);
            chart.viewport.xMin -= (double) (widthDelta / 2.0f);
            chart.viewport.xMax += (double) (widthDelta / 2.0f);
            chart.clampX();
        }
        if (factorY != 1.0f) {
            // The y edges move inward: yMin 0, yMax 10 and factor 2 give 2.5 and 7.5.
            heightDelta = (float) (chart.viewport.getYSpan() - chart.viewport.getYSpan() / factorY);
            chart.viewport.yMax -= (double) (heightDelta / 2.0f);
            chart.viewport.yMin += (double) (heightDelta / 2.0f);
            chart.clampY();
        }
        chart.chartView.notifyListeners(6);
    }
}
