/*
 * Time-axis overlay for the scope chart. It plots no samples itself; instead, while
 * settings.hasDelay is set, it paints vertical band markers every delayCount samples across the
 * visible window. Its Trace statistics and data accessors return zeros, nulls or empty data. Its
 * fill and line colors follow Config.whiteBackground at construction and again on event 11. The
 * constructor registers the object as a listener on the scope view, so events arrive from that
 * point on.
 */
package com.mideto;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.SparseArray;
import android.view.MotionEvent;

import androidx.core.view.ViewCompat;

import com.mideto.hscope.graph.ScrollerGraphView;

public class TimeGridSeries implements ScopeUpdateCallback, Trace {
    public final ScopeController3 settings;
    /**
     * Visible time window, in the units that indexOf divides by secondsPerSample; refreshed on
     * every marker pass.
     */
    public double windowStart;
    public double windowEnd;
    public int fillColor;
    public int lineColor;
    public final Paint paint;
    public float cursorX;
    /**
     * Loop state of drawMarker kept in fields: firstIndex is the boundary being drawn, startIndex
     * and lastIndex the first and last boundaries.
     */
    public int firstIndex;
    public int startIndex;
    public int lastIndex;

    public TimeGridSeries(ScopeView scopeView, ScopeController3 controller) {
        // These starting colors are always overwritten by the whiteBackground branch below.
        this.fillColor = -12303292;
        this.lineColor = this.fillColor;
        this.settings = controller;
        Paint.Style style = Paint.Style.FILL;
        this.paint = PaintUtils.createPaint(-7829368, 255);
        // The same two color pairs are chosen again in onEvent for event 11, so both places must
        // change together.
        if (Config.getInstance().whiteBackground) {
            this.fillColor = -1;
            this.lineColor = ViewCompat.MEASURED_STATE_MASK;
        } else {
            this.fillColor = ViewCompat.MEASURED_STATE_MASK;
            this.lineColor = -7829368;
        }
        scopeView.addListener(this);
    }

    /**
     * Every statistic from here to getCount is zero, null, false or empty; this object only draws
     * markers.
     */
    @Override
    public final double getAverage() {
        return 0.0d;
    }

    @Override
    public final double getMaximum() {
        return 0.0d;
    }

    @Override
    public final double getMinimum() {
        return 0.0d;
    }

    @Override
    public final double getOffset() {
        return 0.0d;
    }

    @Override
    public final double getPeak() {
        return 0.0d;
    }

    @Override
    public final double getRms() {
        return 0.0d;
    }

    @Override
    public final double getRange() {
        return 0.0d;
    }

    @Override
    public final double getScale() {
        return 0.0d;
    }

    @Override
    public final double getStep() {
        return 0.0d;
    }

    @Override
    public final double getSum() {
        return 0.0d;
    }

    @Override
    public final double getWidth() {
        return 0.0d;
    }

    @Override
    public final String getUnits() {
        return null;
    }

    @Override
    public final void setBounds(double d, double d2) {
    }

    @Override
    public final boolean isEmpty() {
        return false;
    }

    @Override
    public final String getTitle() {
        return null;
    }

    @Override
    public final float scaleValue(float f) {
        return 0.0f;
    }

    @Override
    public final float[] getData() {
        return new float[0];
    }

    @Override
    public final boolean onTouch(ScopeView scopeView, MotionEvent motionEvent, SparseArray sparseArray) {
        return false;
    }

    @Override
    public final int indexOf(double d) {
        // Converts a time to a sample index, truncating toward zero. With secondsPerSample 0.001,
        // 0.0057 gives 5 and -0.0015 gives -1.
        return (int) (d / this.settings.secondsPerSample);
    }

    @Override
    public final int getCount() {
        return 0;
    }

    @Override
    public final boolean isEnabled() {
        // Follows the same hasDelay flag that gates drawing in drawMarker.
        return this.settings.hasDelay;
    }

    @Override
    public final void drawSeries(ScrollerGraphView scrollerGraphView, Canvas canvas) {
    }

    @Override
    public final void drawLabels(Canvas canvas) {
    }

    @Override
    public final void setListener(ScopeView scopeView) {
    }

    @Override
    public final void onEvent(ChartView chartView, int i) {
        // Only event 11 re-reads the background setting; every other event code is ignored.
        if (i == 11) {
            if (Config.getInstance().whiteBackground) {
                this.fillColor = -1;
                this.lineColor = ViewCompat.MEASURED_STATE_MASK;
                return;
            }
            this.fillColor = ViewCompat.MEASURED_STATE_MASK;
            this.lineColor = -7829368;
        }
    }

    @Override
    public final void drawMarker(ChartView chartView, Canvas canvas, int i) {
        // Draws only in pass 1. The save/clip/restore pair keeps the chart-bounds clip from
        // affecting later drawing.
        if (i == 1) {
            ChartView chartView2 = chartView;
            canvas.save();
            canvas.clipRect(chartView2.bounds);
            // Requiring delayCount > 0 also keeps the integer divisions below from dividing by
            // zero.
            if (this.settings.hasDelay && this.settings.delayCount > 0) {
                this.windowStart = ((ScopeView) chartView2).touchController.getMinX(false);
                this.windowEnd = ((ScopeView) chartView2).touchController.viewport.xMax;
                // Boundary index at the window start, clamped at 0. With secondsPerSample 0.001,
                // delayCount 100 and windowStart 0.25, indexOf gives 250 and the index is 2.
                this.startIndex = indexOf(this.windowStart) / this.settings.delayCount;
                if (this.startIndex < 0) {
                    this.startIndex = 0;
                }
                // Adding 2 samples before dividing pulls a boundary just past the window end into
                // the loop. With windowEnd 0.498, (498 + 2) / 100 gives 5.
                this.lastIndex = (indexOf(this.windowEnd) + 2) / this.settings.delayCount;
                // Half-width of each band in pixels, so a band spans 2f around its boundary.
                float f = chartView2.widthScale / 200.0f;
                this.firstIndex = this.startIndex;
                while (this.firstIndex <= this.lastIndex) {
                    // Boundary k sits at k × delayCount × secondsPerSample on the time axis.
                    this.cursorX = chartView2.timeToX((float) this.firstIndex * this.settings.delayCount * this.settings.secondsPerSample);
                    // If the segment after this boundary runs past recordLength, the last band
                    // fills from the boundary to rightPad and the loop stops. With delayCount 100
                    // and recordLength 450, boundary 4 reaches 500 > 450 and ends the loop.
                    if ((this.firstIndex + 1) * this.settings.delayCount > this.settings.recordLength) {
                        this.paint.setColor(this.fillColor);
                        canvas.drawRect(this.cursorX - f, chartView2.getTop(), chartView2.rightPad, chartView2.getBottom(), this.paint);
                        this.paint.setColor(this.lineColor);
                        canvas.drawLine(this.cursorX - f, chartView2.getTop(), this.cursorX - f, chartView2.getBottom(), this.paint);
                        break;
                    } else if (this.firstIndex != 0 || this.cursorX < chartView2.leftPad) {
                        this.paint.setColor(this.fillColor);
                        canvas.drawRect(this.cursorX - f, chartView2.getTop(), this.cursorX + f, chartView2.getBottom(), this.paint);
                        this.paint.setColor(this.lineColor);
                        canvas.drawLine(this.cursorX - f, chartView2.getTop(), this.cursorX - f, chartView2.getBottom(), this.paint);
                        canvas.drawLine(this.cursorX + f, chartView2.getTop(), this.cursorX + f, chartView2.getBottom(), this.paint);
                    } else if (this.cursorX != chartView2.leftPad) {
                        this.paint.setColor(this.fillColor);
                        canvas.drawRect(chartView2.leftPad, chartView2.getTop(), this.cursorX - 1.0f, chartView2.getBottom(), this.paint);
                    }
                    this.firstIndex++;
                }
            }
            canvas.restore();
        }
    }

    @Override
    public final double valueAt(int i) {
        // Fixed lookup: key 1 gives -1, key 100 gives 7, and any other key gives 0.
        if (i != 1) {
            if (i == 100) {
                return 7.0d;
            }
            return 0.0d;
        }
        return -1.0d;
    }
}
