/*
 * Holds one sampled trace, a float array with an x origin and step and a y scale and offset, and
 * draws it as line segments on a ScrollerGraphView. drawSeries maps the visible x range to sample
 * indices and thins out samples packed closer than a pixel. It converts each sample to screen
 * coordinates and batches segment endpoints into lineBuffer for one clipped drawLines call.
 * updateBounds copies the scaled minimum and maximum of a Range, plus its x offsets, into fields
 * that several getters return.
 */
package com.mideto;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.mideto.hscope.graph.ScrollerGraphView;

import java.util.ArrayList;

public abstract class WaveformSeries implements Trace {
    public Paint linePaint;
    public int color = 0xFF0077CC;
    public String title;
    public double maxY;
    public double minY;
    public double offsetY;
    public double scaleY;
    public Range bounds;

    /**
     * Number of valid samples; drawing stops at the smaller of count and data.length.
     */
    public int count = 0;
    /**
     * Null means empty, since isEmpty tests only this, so nothing is drawn until an array is set.
     */
    public float[] data = null;

    public double originX;
    public double rangeX;
    public double stepX;
    public boolean enabled;
    public final ArrayList listeners = new ArrayList();
    /**
     * Shared by every instance and fetched by whichever constructor first finds it null.
     */
    public static SincInterpolator interpolator;

    public WaveformSeries(int i, float[] data) {
        this.data = data;
        if (interpolator == null) {
            interpolator = SincInterpolator.getInstance();
        }
        offsetY = 0.0d;
        scaleY = 1.0d;
    }

    public WaveformSeries(int i) {
        if (interpolator == null) {
            interpolator = SincInterpolator.getInstance();
        }
        offsetY = 0.0D;
        scaleY = 1.0D;
        // Only this constructor allocates lineBuffer and enables the series; the array constructor
        // leaves enabled false, so drawSeries skips it until it is enabled.
        lineBuffer = new float[18000];
        enabled = true;
    }

    @Override
    public final double getMinimum() {
        return rangeX;
    }

    @Override
    public final double getMaximum() {
        return scaleY;
    }

    @Override
    public final double getAverage() {
        return maxY;
    }

    @Override
    public final double getScale() {
        return offsetY;
    }

    @Override
    public final double getOffset() {
        return maxY;
    }

    /**
     * Four floats per segment (x0, y0, x1, y1), so 18000 entries hold 4500 segments.
     */
    public float[] lineBuffer;
    public int skipStep;
    public int startIndex;
    public int endIndex;
    public int pointCount;
    public int currentIndex;
    public float currentX;
    public float lastX;
    public float lastY;

    @Override
    public final void drawSeries(ScrollerGraphView view, Canvas canvas) {
        float[] buffer = this.lineBuffer;
        if (this.enabled && !this.isEmpty()) {
            // If one sample spans 0.25 px, skipStep becomes 4 (1 / 0.25) and only every fourth
            // sample is used.
            this.skipStep = 1;
            float sampleWidth = view.timeToWidth(this.stepX);
            if (sampleWidth < 1.0F) {
                this.skipStep = (int) (1.0F / sampleWidth);
            }

            // startIndex is clamped to 0, and endIndex, two past the last visible sample, is
            // clamped to the array length and to count, so indexing stays in range.
            this.startIndex = this.indexOf(view.viewport.getMinX(false));
            if (this.startIndex < 0) {
                this.startIndex = 0;
            }

            this.endIndex = this.indexOf(view.viewport.viewport.xMax) + 2;
            if (this.endIndex > this.data.length) {
                this.endIndex = this.data.length;
            }

            if (this.endIndex > this.count) {
                this.endIndex = this.count;
            }

            this.lastY = 0.0F;
            this.lastX = 0.0F;
            this.pointCount = 0;
            this.currentIndex = this.startIndex;

            // The loop stops four entries before the buffer end, so a whole segment always fits.
            while (this.currentIndex < this.endIndex && this.pointCount < buffer.length - 4) {
                this.currentX = view.timeToX((double) this.currentIndex * this.stepX + this.originX);
                float y = view.valueToY(this.data[this.currentIndex] * this.scaleY + this.offsetY);
                // Points left of the screen only move the pen, so the first on-screen segment
                // starts from the last off-screen point.
                if (this.currentX < 0.0F) {
                    this.lastY = y;
                    this.lastX = this.currentX;
                } else if (this.currentIndex > this.startIndex) {
                    if (this.lastX != this.currentX || this.lastY != y) {
                        buffer[this.pointCount] = this.lastX;
                        buffer[this.pointCount + 1] = this.lastY;
                        buffer[this.pointCount + 2] = this.currentX;
                        buffer[this.pointCount + 3] = y;
                        this.pointCount += 4;
                        this.lastY = y;
                        this.lastX = this.currentX;
                    }
                } else {
                    this.lastY = y;
                    this.lastX = this.currentX;
                }

                this.currentIndex += this.skipStep;
            }

            // With no segments the method returns before saving or clipping the canvas.
            if (this.pointCount < 1) {
                return;
            }

            // The clip confines segments that start off-screen to view.bounds, and restore removes
            // the clip again.
            canvas.save();
            canvas.clipRect(view.bounds);
            canvas.drawLines(buffer, 0, this.pointCount, this.linePaint);
            canvas.restore();
        }

    }

    @Override
    public final float[] getData() {
        return this.data;
    }

    @Override
    public final String getTitle() {
        return this.title;
    }

    @Override
    public final double getStep() {
        return this.minY;
    }

    @Override
    public final double getWidth() {
        return this.minY;
    }

    @Override
    public final boolean isEmpty() {
        return this.data == null;
    }

    @Override
    public final boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public final double getRange() {
        // Upper limit from bounds, (anchorLow + maxStep), scaled and offset like the samples; 0
        // without bounds.
        return this.bounds != null ? (this.bounds.anchorLow + this.bounds.maxStep) * this.scaleY + this.offsetY : 0.0D;
    }

    @Override
    public final void setListener(ScopeView view) {
        this.listeners.add(view);
    }

    @Override
    public final void setBounds(double offset, double scale) {
        offsetY = offset;
        scaleY = scale;
    }

    @Override
    public final float scaleValue(float x) {
        // Returns the sample at time x, or 0 for negative x or past the end; for example, step
        // 0.01 and x 0.055 read index 5.
        return !(x < 0.0F) && !((double) x / this.stepX >= (double) this.data.length) ? this.data[(int) ((double) x / this.stepX)] : 0.0F;
    }

    @Override
    public final double getSum() {
        return this.originX;
    }

    @Override
    public final double getRms() {
        // Lower limit, (anchorHigh - maxStep), mapped the same way; 0 when bounds is null.
        return this.bounds != null ? (this.bounds.anchorHigh - this.bounds.maxStep) * this.scaleY + this.offsetY : 0.0D;
    }

    @Override
    public final int indexOf(double value) {
        // Truncates toward zero, so half a step left of originX gives 0 rather than -1; drawSeries
        // still clamps negatives.
        return (int) ((value - this.originX) / this.stepX);
    }

    @Override
    public final int getCount() {
        return this.color;
    }

    public final void updateBounds() {
        // Without bounds, the previous limits and x offsets are kept.
        if (this.bounds == null) {
            return;
        }

        this.minY = this.bounds.minValue * this.scaleY + this.offsetY;
        this.maxY = this.bounds.maxValue * this.scaleY + this.offsetY;
        this.originX = this.bounds.offsetLow;
        this.rangeX = this.bounds.offsetHigh;
    }
}
