/*
 * Trace that draws a bar chart from a DataLogger's buffers; most Trace methods are fixed stubs,
 * and the rest derive values from viewport. drawMarker does all the drawing, on pass 1 only. It
 * maps the visible time range to sample indices with indexOf, then draws one bar per sample from
 * the zero line, with short lines at the max and min buffer values. In mode 0 it adds a marker at
 * each sample and circles around the topmost max and lowest min on screen. dataSet picks channel 1
 * or 2 in the getters and in mode 0, and drawMode picks the layout.
 */
package com.mideto;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.mideto.hscope.graph.ScrollerGraphView;

public class SeriesRenderer implements Trace {

    public final Paint paint;
    /**
     * Read again for every bar, so changing it takes effect on the next draw; the paint's first
     * colour also comes from it.
     */
    public int barColor = Color.parseColor("#b3cccccc");
    public final int lineColor = Color.parseColor("#cc3338");
    public final int markerColor = Color.parseColor("#3373cc");
    public float barWidth;
    public float currentX;
    public float currentY;
    public int index;
    /**
     * Screen y of value 0, the baseline each bar is drawn from.
     */
    public float zeroY;
    /**
     * These hold screen y extremes, not data values: minBarValue is the smallest y, the topmost
     * point, and maxBarValue the largest.
     */
    public volatile float maxBarValue;
    public volatile float minBarValue;
    public volatile float minX;
    public volatile float maxX;
    /**
     * Data values at the two extreme points, kept with their x in minX and maxX; volatile, so
     * other threads see the latest pass.
     */
    public volatile float maxSample;
    public volatile float minSample;
    /**
     * Samples drawn so far in this pass. Extremes are tracked only once it is above zero, so the
     * first sample drawn never becomes an extreme.
     */
    public int drawnCount;
    public volatile int startIndex;
    public volatile int endIndex;
    /**
     * 0 draws the chosen channel with markers and extreme circles; 1 draws channel 2 sums with
     * channel 1 max and min lines, and no markers.
     */
    public volatile int drawMode = 0;
    /**
     * 0 picks channel 1 data and statistics; any other value picks channel 2.
     */
    public volatile int dataSet = 0;
    
    /**
     * Must be set before drawing or before any getter that reads it; the no-argument constructor
     * leaves it null.
     */
    public DataLogger viewport;

    public SeriesRenderer() {
        
        paint = MathUtils.makePaint(barColor, Paint.Style.FILL_AND_STROKE, 2.0f, 255);
    }
    
    public SeriesRenderer(DataLogger view) {
        
        viewport = view;
        paint = MathUtils.makePaint(barColor, Paint.Style.FILL_AND_STROKE, 2.0f, 255);
    }

    @Override
    public final void drawSeries(ScrollerGraphView owner, Canvas canvas) { }

    @Override
    public final int getCount() {
        
        return 0;
    }

    @Override
    public final float[] getData() {
        
        return new float[0];
    }

    @Override
    public final double getMinimum() {
        
        // Total recorded time: bufferIndex 200 and intervalMs 50 give 10000.
        return viewport.bufferIndex * viewport.intervalMs;
    }

    @Override
    public final double getMaximum() {
        
        return 1;
    }

    @Override
    public final double getAverage() {
        
        // Returns ch1Max or ch2Max, which getOffset returns as is and getRange scales by 1.1.
        if(dataSet == 0)
            return viewport.ch1Max;
        else
            return viewport.ch2Max;
    }

    @Override
    public final void setListener(ScopeView listener) { }

    @Override
    public final void setBounds(double left, double right) { }

    @Override
    public final double getScale() {
        
        return 0.0d;
    }

    @Override
    public final double getOffset() {
        
        return getAverage();
    }

    @Override
    public final float scaleValue(float value) {
        
        return 0.0f;
    }

    @Override
    public final String getUnits() {
        
        return null;
    }

    @Override
    public final double getSum() {
        
        return 0.0d;
    }

    @Override
    public final double getPeak() {
        
        return viewport.intervalMs;
    }

    @Override
    public final double getRange() {
        
        return getAverage() * 1.1;
    }

    @Override
    public final double getWidth() {
        
        // Returns ch1Min or ch2Min, which getStep returns as is and getRms scales by 1.1.
        if(dataSet == 0)
            return viewport.ch1Min;
        else
            return viewport.ch2Min;
    }

    @Override
    public final double getStep() {
        
        return getWidth();
    }

    @Override
    public final double getRms() {
        
        return getWidth() * 1.1;
    }

    @Override
    public final double valueAt(int i) {
        
        return 0.0d;
    }

    @Override
    public final void drawLabels(Canvas canvas) {
    }
    
    @Override
    public final int indexOf(double x) {
        
        // Truncates toward zero: with intervalMs 100, x 1234 gives 12 and x -150 gives -1, which
        // drawMarker clamps to 0.
        return (int) ((x - 0.0d) / viewport.intervalMs);
    }

    @Override
    public final boolean onTouch(ScopeView state, MotionEvent event, SparseArray series) {
        
        return false;
    }

    @Override
    public final String getTitle() {
        
        return null;
    }

    @Override
    public final boolean isEnabled() {
        
        return true;
    }

    @Override
    public final boolean isEmpty() {
        
        return false;
    }

    @Override
    public final void drawMarker(ChartView layout, Canvas canvas, int pass) {
        
        // Only pass 1 draws; every other pass returns without touching state.
        if(pass != 1)
            return;
        
        drawnCount = 0;
        // Visible sample range: the left axis edge clamped to index 0, and viewport.xMax clamped
        // to bufferIndex, the end of recorded data.
        startIndex = indexOf(layout.getAxes().getMinX(false));
        if(startIndex < 0)
            startIndex = 0;
        index = startIndex;
        endIndex = indexOf(layout.getAxes().viewport.xMax);
        if(endIndex > viewport.bufferIndex)
            endIndex = viewport.bufferIndex;

        zeroY = layout.valueToY(0);
        
        // Sentinels that the first comparison replaces. If fewer than two samples are drawn they
        // stay, and the circles land far outside the clip.
        minBarValue = Float.MAX_VALUE;
        maxBarValue = -Float.MAX_VALUE;
        
        // Bars fill 90% of one interval, leaving a gap between neighbours.
        barWidth = layout.timeToWidth(viewport.intervalMs) * 0.9f;
        
        int step = 1;
        
        // Bars narrower than a pixel are drawn one pixel wide, skipping samples.
        if (barWidth < 1f) {
            // A bar width of 0.225 px gives step (int)(1 / 0.225) = 4, so only every fourth sample
            // is drawn, each 1 px wide.
            step = (int) (1f / barWidth);
            barWidth = 1f;
        }
        
        // The clip keeps bars inside the plot bounds; restore at the end undoes it for later
        // drawing.
        canvas.save();
        canvas.clipRect(layout.bounds);

        currentX = layout.timeToX(0);        
        
        paint.setColor(Color.LTGRAY);

        // Vertical light-grey line at time 0, drawn first so the bars paint over it.
        canvas.drawLine(currentX, layout.topPad, currentX, layout.bottomPad, paint);

        if(drawMode == 0) {
            if(dataSet == 0) {
                while(index < endIndex) {
                    
                    currentY = layout.valueToY(viewport.ch1Samples[index]);
                    currentX = layout.timeToX(index * viewport.intervalMs);

                    paint.setColor(barColor);
                    paint.setStyle(Paint.Style.FILL);
                    // Rectangles need top above bottom, so the bar runs from the sample down to
                    // zeroY when it is above the baseline, and from zeroY down to the sample
                    // otherwise.
                    if(currentY < zeroY)
                        canvas.drawRect(currentX, currentY, currentX + barWidth, zeroY, paint);
                    else
                        canvas.drawRect(currentX, zeroY, currentX + barWidth, currentY, paint);
                    
                    paint.setColor(lineColor);
                    
                    currentY = layout.valueToY(viewport.ch1MaxBuffer[index]);
                    // The topmost point of the max lines goes into the min fields, since a smaller
                    // y is higher on screen.
                    if(drawnCount > 0 && minBarValue > currentY) {
                        minSample = (float)viewport.ch1MaxBuffer[index];
                        minX = currentX;
                        minBarValue = currentY;
                    }
                    canvas.drawLine(currentX, currentY, currentX + barWidth, currentY, paint);

                    currentY = layout.valueToY(viewport.ch1MinBuffer[index]);
                    // Likewise, the lowest point of the min lines goes into the max fields.
                    if(drawnCount > 0 && maxBarValue < currentY) {
                        maxSample = (float)viewport.ch1MinBuffer[index];
                        maxX = currentX;
                        maxBarValue = currentY;
                    }
                    canvas.drawLine(currentX, currentY, currentX + barWidth, currentY, paint);

                    paint.setColor(markerColor);

                    currentY = layout.valueToY(viewport.ch1Samples[index]);
                    // The marker is a band 6 px tall centred on the sample value.
                    canvas.drawRect(currentX, currentY - 3.0f, currentX + barWidth, currentY + 3.0f, paint);

                    drawnCount++;
                    index += step;
                }
            }
            else {
                // This loop runs to bufferIndex rather than endIndex, so samples right of the view
                // are drawn too and only the clip hides them.
                while(index < viewport.bufferIndex) {

                    // Channel 2 bars use ch2Sum, while its marker uses ch2Samples.
                    currentY = layout.valueToY(viewport.ch2Sum[index]);
                    currentX = layout.timeToX(index * viewport.intervalMs);

                    paint.setColor(barColor);
                    paint.setStyle(Paint.Style.FILL);
                    if(currentY < zeroY)
                        canvas.drawRect(currentX, currentY, currentX + barWidth, zeroY, paint);
                    else
                        canvas.drawRect(currentX, zeroY, currentX + barWidth, currentY, paint);
                    
                    paint.setColor(lineColor);
                    
                    currentY = layout.valueToY(viewport.ch2MaxBuffer[index]);
                    if(drawnCount > 0 && minBarValue > currentY) {
                        minSample = (float)viewport.ch2MaxBuffer[index];
                        minX = currentX;
                        minBarValue = currentY;
                    }
                    canvas.drawLine(currentX, currentY, currentX + barWidth, currentY, paint);

                    currentY = layout.valueToY(viewport.ch2MinBuffer[index]);
                    if(drawnCount > 0 && maxBarValue < currentY) {
                        maxSample = (float)viewport.ch2MinBuffer[index];
                        maxX = currentX;
                        maxBarValue = currentY;
                    }
                    canvas.drawLine(currentX, currentY, currentX + barWidth, currentY, paint);

                    paint.setColor(markerColor);

                    currentY = layout.valueToY(viewport.ch2Samples[index]);
                    canvas.drawRect(currentX, currentY - 3.0f, currentX + barWidth, currentY + 3.0f, paint);

                    drawnCount++;
                    index += step;
                }
            }
            paint.setColor(lineColor);
            paint.setStyle(Paint.Style.STROKE);
            // Circles of radius 7, centred on the bars that hold the two extremes.
            canvas.drawCircle(minX + (barWidth / 2.0f), minBarValue, 7.0f, paint);
            canvas.drawCircle(maxX + (barWidth / 2.0f), maxBarValue, 7.0f, paint);
        }
        
        if(drawMode == 1) {
            // dataSet is ignored here, and ch2Sum values also compete for the topmost extreme.
            while(index < viewport.bufferIndex) {

                currentX = layout.timeToX(index * viewport.intervalMs);
                currentY = layout.valueToY(viewport.ch2Sum[index]);
                
                if(drawnCount > 0 && minBarValue > currentY) {
                    minSample = (float)viewport.ch2Sum[index];
                    minX = currentX;
                    minBarValue = currentY;
                }

                paint.setColor(barColor);
                paint.setStyle(Paint.Style.FILL);
                if(currentY < zeroY)
                    canvas.drawRect(currentX, currentY, currentX + barWidth, zeroY, paint);
                else
                    canvas.drawRect(currentX, zeroY, currentX + barWidth, currentY, paint);

                paint.setColor(lineColor);
                
                currentY = layout.valueToY(viewport.ch1MaxBuffer[index]);
                if(drawnCount > 0 && minBarValue > currentY) {
                    minSample = (float)viewport.ch1MaxBuffer[index];
                    minX = currentX;
                    minBarValue = currentY;
                }
                canvas.drawLine(currentX, currentY, currentX + barWidth, currentY, paint);

                currentY = layout.valueToY(viewport.ch1MinBuffer[index]);
                if(drawnCount > 0 && maxBarValue < currentY) {
                    maxSample = (float)viewport.ch1MinBuffer[index];
                    maxX = currentX;
                    maxBarValue = currentY;
                }
                canvas.drawLine(currentX, currentY, currentX + barWidth, currentY, paint);
                
                drawnCount++;
                index += step;
            }
        }

        canvas.restore();
    }
}
