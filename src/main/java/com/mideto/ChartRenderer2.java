/*
 * Turns a plot rectangle and the two channel ranges of a ChartAxes into grid geometry.
 * setPlotBounds sizes square cells so that the shorter side holds eight, allocates an offscreen
 * bitmap and calls updateSteps. updateSteps rounds each channel's per-cell step through niceStep
 * and hands both steps to computeGrid. computeGrid fixes visibleRange in data units and fills
 * gridLines with endpoint quadruples for the border and the inner lines. toDataX and toDataY map
 * pixels back through plotBounds and visibleRange, so they rely on setPlotBounds having run.
 */
package com.mideto;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class ChartRenderer2 {
    public final RectF plotBounds;
    public float[] gridLines;
    public volatile Canvas bitmapCanvas;
    public volatile Bitmap bitmap;
    public final Rect clipRect;
    public final Paint gridPaint;
    public Paint axisPaint;
    public final Paint linePaint;
    public float offsetX;
    public float offsetY;
    public float scaleX;
    public float scaleY;
    public volatile double xStep;
    public volatile double yStep;
    public volatile AxisRange visibleRange;
    public final float[] segmentBuffer;
    public float zoomLevel;
    public final ChartAxes chartData;
    public volatile int bitmapWidth;
    public volatile int bitmapHeight;
    public int columnIndex;
    public int rowIndex;
    public int rowCount;
    public int columnCount;
    public int labelCount;
    public float labelTextSize;
    public int labelWidth;
    public int labelHeight;
    public int shadowColor = -1778384896;
    /**
     * Monitor held while setPlotBounds replaces the bitmap and its canvas together.
     */
    public volatile Object lock;
    public float cellSize;
    public float labelOffset;
    public int cursor, sampleIndex, gridIndex, fadeAlpha;
    public float sampleX, sampleY, pointX, pointY, lastX, lastY;

    public ChartRenderer2(ChartAxes data, Paint gridPaint2, Paint labelPaint, Rect clipBounds) {
        this.chartData = data;
        this.plotBounds = new RectF();
        this.gridPaint = gridPaint2;
        this.clipRect = clipBounds;
        this.axisPaint = labelPaint;
        this.axisPaint = DrawUtils.makePaint(Color.parseColor("#815200"), Paint.Style.STROKE, 1.0f, 255);
        this.linePaint = DrawUtils.makePaint(OscilloscopeView.ACCENT_COLOR, Paint.Style.STROKE, 1.0f, 255);
        this.linePaint.setAntiAlias(false);
        this.linePaint.setStrokeWidth(3.0f);
        this.visibleRange = new AxisRange();
        this.segmentBuffer = new float[32768];
        this.lock = new Object();
    }

    // Rounds a raw grid step up to a coarser value on a scale chosen by its magnitude
    public static double niceStep(double step) {
        double divisor = 1.0d;
        double m;
        // Under 0.2, the step is cut at a fixed decimal place and raised by one unit there, so
        // 0.0000537 becomes 0.000054. From 0.2 to 10 it rises to a multiple of 0.5, so 2.34
        // becomes 2.5, while an exact 2.5 still rises to 3. Above 10 it becomes the next integer,
        // so 12.3 becomes 13.
        if (step < 1.0d) {
            if (step < 1.0E-4d) {
                divisor = 1000000.0d;
                m = (int) (step * divisor) + 1;
            } else if (step < 0.001d) {
                divisor = 100000.0d;
                m = (int) (step * divisor) + 1;
            } else if (step < 0.01d) {
                divisor = 10000.0d;
                m = (int) (step * divisor) + 1;
            } else if (step < 0.1d) {
                divisor = 1000.0d;
                m = (int) (step * divisor) + 1;
            } else if (step < 0.2d) {
                divisor = 100.0d;
                m = (int) (step * divisor) + 1;
            } else {
                divisor = 2.0d;
                m = Math.ceil(((int) (step * 10.0d) + 1) / 10.0d * 2.0d);
            }
        } else if (step > 10.0d) {
            m = (int) (step * divisor) + 1;
        } else {
            divisor = 2.0d;
            m = Math.ceil(((int) (step * 10.0d) + 1) / 10.0d * 2.0d);
        }
        return m / divisor;
    }

    public final void updateSteps() {
        // The raw step is each channel's span over two fewer cells than the grid has; span 23.4
        // over 12 columns gives 2.34, rounded to 2.5. setPlotBounds leaves both counts at 8 or
        // more, so the divisors are at least 6. Channel A spans under 0.01 are treated as 0.01.
        double xScale = this.chartData.channelA.span() / (this.columnCount - 2);
        if (this.chartData.channelA.span() < 0.01d) {
            xScale = 0.01d / (this.columnCount - 2);
        }
        double yScale = this.chartData.channelB.span() / (this.rowCount - 2);
        double xd = niceStep(xScale);
        double yd = niceStep(yScale);
        computeGrid(xd, yd);
    }

    /**
     * Linear pixel-to-data map: with plot left 100, width 800 and range 0..8, pixel 500 maps to 4.
     */
    public final float toDataX(float screenX) {
        double xOffset = screenX - this.plotBounds.left;
        return (float) ((this.visibleRange.getXSpan() * xOffset) / this.plotBounds.width() + this.visibleRange.xMin);
    }

    /**
     * Measured from the bottom edge, which maps to visibleRange.yMax.
     */
    public final float toDataY(float screenY) {
        double yOffset = screenY - this.plotBounds.bottom;
        return (float) ((this.visibleRange.getYSpan() * yOffset) / this.plotBounds.height() + this.visibleRange.yMax);
    }

    /**
     * Cells are square, with the shorter side split into 8; an 800x400 px rect gives cell 50, 8
     * rows and 16 columns. Bitmap.createBitmap rejects a zero width or height, so the rect must
     * have a positive size. Zero steps are set to 1 until updateSteps replaces them.
     */
    public final void setPlotBounds(float left, float top, float right, float bottom) {
        this.plotBounds.set(left, top, right, bottom);
        this.bitmapWidth = (int) this.plotBounds.width();
        this.bitmapHeight = (int) this.plotBounds.height();
        if (this.xStep == 0.0d) {
            this.xStep = 1.0d;
        }
        if (this.yStep == 0.0d) {
            this.yStep = 1.0d;
        }
        if (this.plotBounds.height() <= this.plotBounds.width()) {
            this.cellSize = this.plotBounds.height() / 8.0f;
            this.rowCount = 8;
            this.columnCount = (int) Math.ceil((double) this.plotBounds.width() / this.cellSize);
        } else {
            this.cellSize = this.plotBounds.width() / 8.0f;
            this.rowCount = (int) ((double) this.plotBounds.height() / this.cellSize);
            this.columnCount = 8;
        }
        this.labelTextSize = DrawUtils.getTextHeight(this.gridPaint);
        synchronized (this.lock) {
            this.bitmap = Bitmap.createBitmap(this.bitmapWidth, this.bitmapHeight, Bitmap.Config.ARGB_8888);
            this.bitmapCanvas = new Canvas(this.bitmap);
            this.bitmapCanvas.clipRect(0, 0, this.bitmapWidth, this.bitmapHeight);
        }
        updateSteps();
    }

    public final void computeGrid(double xd, double yd) {
        this.xStep = xd;
        this.yStep = yd;
        // In dual-channel mode, the y step is raised so the x step is never more than 2000 times
        // it.
        if (this.chartData.dualChannel && this.xStep / this.yStep > 2000.0d) {
            this.yStep = this.xStep / 2000.0d;
        }
        // gridNext is a whole multiple of xStep, set back by front (half the cells left over after
        // the channel span) from channelA.maxValue. lastValue then adds one xStep per cell of plot
        // width.
        double front = (int) (this.columnCount - this.chartData.channelA.span() / this.xStep) / 2;
        double gridNext = this.xStep * (int) (this.chartData.channelA.maxValue / this.xStep - 0.9d - front);
        double lastValue = this.plotBounds.width() * this.xStep / this.cellSize + gridNext;
        double span = lastValue - gridNext;
        // Keep a minimal visible x span
        if (span < 0.01d) {
            double pad = (0.01d - span) / 2.0d;
            lastValue += pad;
            gridNext -= pad;
        }
        // The y range is built the same way, but its low end goes in yMax and its high end in
        // yMin, matching the inverted y fields used by the controller.
        double front2 = (int) (this.rowCount - this.chartData.channelB.span() / this.yStep) / 2;
        double yNext = (int) (this.chartData.channelB.maxValue / this.yStep - 0.9d - front2) * this.yStep;
        double yLast = this.plotBounds.height() * this.yStep / this.cellSize + yNext;
        this.visibleRange.xMin = gridNext;
        this.visibleRange.yMin = yLast;
        this.visibleRange.xMax = lastValue;
        this.visibleRange.yMax = yNext;
        RectF bounds = this.plotBounds;
        AxisRange range = this.visibleRange;
        double stepX = this.xStep;
        double stepY = this.yStep;
        // Pixels per grid step; with no x padding this equals cellSize. For example width 800,
        // cell 50 and step 0.5 give a span of 8 and 50 px per step.
        double pxStepX = bounds.width() * stepX / range.getXSpan();
        double pxStepY = -(double) bounds.height() * stepY / range.getYSpan();
        int columns = (int) Math.ceil(bounds.width() / pxStepX);
        int rows = (int) Math.ceil(bounds.height() / pxStepY);
        // Inner lines number one fewer than the cells, since the four border lines supply the
        // outer edges.
        int verticalLines = columns - 1;
        int horizontalLines = rows - 1;
        // Four border lines first, then the inner grid lines, as x0,y0,x1,y1 quadruples
        float[] gridPts = new float[(verticalLines + horizontalLines) * 4 + 16];
        gridPts[0] = bounds.left;
        gridPts[1] = bounds.top;
        gridPts[2] = bounds.right;
        gridPts[3] = bounds.top;
        gridPts[4] = bounds.left;
        gridPts[5] = bounds.bottom;
        gridPts[6] = bounds.right;
        gridPts[7] = bounds.bottom;
        gridPts[8] = bounds.left;
        gridPts[9] = bounds.top;
        gridPts[10] = bounds.left;
        gridPts[11] = bounds.bottom;
        gridPts[12] = bounds.right;
        gridPts[13] = bounds.top;
        gridPts[14] = bounds.right;
        gridPts[15] = bounds.bottom;
        // Vertical lines start one step to the right of xMin rounded toward zero to a step
        // multiple.
        double firstLine = (int) (range.xMin / stepX) * stepX;
        double lineX = (firstLine - range.xMin) * bounds.width() / range.getXSpan() + bounds.left + pxStepX;
        int i = 16;
        for (int n = 0; n < verticalLines; n++) {
            float px = (float) lineX;
            gridPts[i] = px;
            gridPts[i + 1] = bounds.top;
            gridPts[i + 2] = px;
            gridPts[i + 3] = bounds.bottom;
            lineX += pxStepX;
            i += 4;
        }
        // Horizontal lines start one step from the bottom edge and move by pxStepY each time.
        double lineY = bounds.bottom - pxStepY;
        for (int n = 0; n < horizontalLines; n++) {
            float py = (float) lineY;
            gridPts[i] = bounds.left;
            gridPts[i + 1] = py;
            gridPts[i + 2] = bounds.right;
            gridPts[i + 3] = py;
            lineY -= pxStepY;
            i += 4;
        }
        this.gridLines = gridPts;
    }
}
