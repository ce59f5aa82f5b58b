/*
 * Positions a crosshair and its "x, y" readout on an OscilloscopeView: moveToNearestPoint snaps a
 * pixel to a sample, fills markerPoints and calls layoutLabel, which converts that pixel back to
 * data values, formats them and sets the text's side and alignment.
 */
package com.mideto;

import android.graphics.Paint;

public final class PointLabel {
    
    public final OscilloscopeView chart;
    /**
     * Gap in pixels between the point and its text, and also the half-length of each marker arm.
     */
    public final float padding;

    public int pointX, pointY;
    public float[] markerPoints;
    public float valueX;
    public float valueY;
    public float textX;
    public float textY;
    public String label;
    public Paint.Align align;

    public PointLabel(OscilloscopeView chart) {
        this.chart = chart;
        padding = MathUtils.dpToPx(6.0F);
    }

    public final void layoutLabel() {
        valueX = (float) chart.graph.toDataX(pointX);
        valueY = (float) chart.graph.toDataY(pointY);
        label = NumberFormat2.formatWithUnit(valueX, chart.scopeModel.modeA)
                + ", "
                + NumberFormat2.formatWithUnit(valueY, chart.scopeModel.modeB);
        align = Paint.Align.LEFT;
        textX = pointX + padding;
        textY = pointY - padding;
        // Right of the x midpoint, the text is right-aligned and placed left of the point.
        if (valueX > chart.graph.visibleRange.xMin + chart.graph.visibleRange.getXSpan() / 2.0) {
            align = Paint.Align.RIGHT;
            textX = pointX - padding;
        }
        // Above the y data midpoint, the text moves below the point by one text height (ascent
        // plus descent).
        if (valueY > chart.graph.visibleRange.yMin + chart.graph.visibleRange.getYSpan() / 2.0) {
            float ascent = -chart.textPaint.ascent();
            float height = ascent + chart.textPaint.descent();
            textY = pointY + height;
        }
    }

    // Snaps to the closest sample within the middle half of the trace.
    public final void moveToNearestPoint(int x, int y) {
        double minX = chart.graph.toDataX(x);
        double minY = chart.graph.toDataY(y);
        double minDistance = Double.MAX_VALUE;
        double distance;
        int nearestPoint = -1;
        // Searches indices from a quarter up to three quarters of sampleCount, e.g. 25 to 74 of
        // 100, by |dx| + |dy| in data units.
        for (int i = chart.scopeModel.sampleCount / 4; i < chart.scopeModel.sampleCount * 3 / 4; i++) {
            distance = Math.abs(chart.scopeModel.samplesA[i] - minX)
                    + Math.abs(chart.scopeModel.samplesB[i] - minY);
            if (distance < minDistance) {
                minDistance = distance;
                nearestPoint = i;
            }
        }
        // With no candidate or the last sample, the touch position stays.
        if (nearestPoint != -1 && nearestPoint < chart.scopeModel.sampleCount - 1) {
            pointX = (int) (scaleX(chart.channelA.data[nearestPoint]) + chart.graph.plotBounds.left);
            pointY = (int) ((int) scaleY(chart.channelB.data[nearestPoint]) + chart.graph.plotBounds.top);
        } else {
            pointX = x;
            pointY = y;
        }
        // Two segments, horizontal then vertical, crossing at the point.
        markerPoints = new float[]{pointX - padding, pointY,
                pointX + padding, pointY,
                pointX, pointY - padding,
                pointX, pointY + padding};
        layoutLabel();
    }

    private float scaleX(double x) {
        // Maps xMin..xMin+span to 0..bitmapWidth, e.g. xMin -1, span 2 and width 400 give 200 for
        // x 0.
        return (float) (0 + chart.graph.bitmapWidth * (x - chart.graph.visibleRange.xMin) / chart.graph.visibleRange.getXSpan());
    }

    private float scaleY(double y) {
        return (float) (0 + chart.graph.bitmapHeight * (y - chart.graph.visibleRange.yMin) / chart.graph.visibleRange.getYSpan());
    }
}
