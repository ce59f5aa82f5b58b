/*
 * Draws one scope channel's trace and supplies the values the Trace interface asks for. The
 * constructor binds the series to the owner's sample array, channel transform and range statistics
 * for channelIndex. drawSeries picks its method by how many samples fall on one screen step: a
 * min/max envelope built from decimated pairs when a step spans 100 samples or more, and native
 * drawing otherwise. Most value getters map a raw statistic as raw * zeroLevel + position.
 * setBounds changes those two values, which affects both the getters and the drawing.
 */
package com.mideto;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.mideto.hscope.graph.ScrollerGraphView;
import com.mideto.hscope.jnia;

import java.util.ArrayList;

public abstract class AbstractGraphSeries implements Trace {
    public int color = -16746548;
    public final int seriesId;
    public final ScopeController3 owner;
    public final StatsAccumulator stats;
    public final ChannelState2 transform;
    public final ArrayList<ScopeView> views;
    public boolean enabled;
    public float[] samples;
    public Paint paint;
    public double timeOffset;
    public final Path path;
    public double maxTime;
    public int stride;
    public float maxSample;
    public int pointCount;
    public int pointIndex;
    public int dataIndex;
    public float screenX;
    public float screenY;
    public double rangeMin;
    public double rangeMax;
    public double peak;
    public double offset;

    public AbstractGraphSeries(ScopeController3 owner, int channelIndex) {
        this.seriesId = channelIndex;
        this.owner = owner;
        this.samples = owner.getData(channelIndex);
        this.views = new ArrayList<>();
        int color = this.color;
        Paint.Style style = Paint.Style.FILL;
        // Field initializers have already run at this point, so the paint takes the default color
        // value at full opacity.
        this.paint = PaintUtils.createPaint(color, 255);
        this.path = new Path();
        this.transform = owner.getChannel(channelIndex);
        this.stats = owner.getRange(channelIndex);
        this.samples = owner.getData(channelIndex);
    }

    @Override
    public final void drawSeries(ScrollerGraphView view, Canvas canvas) {
        if (this.enabled) {
            this.stride = 1;
            // maxTime holds the duration of one sample, so each x position below is pointIndex *
            // maxTime + timeOffset, with timeOffset fixed at 0.
            double sampleTime = this.maxTime = this.owner.secondsPerSample;
            this.timeOffset = 0.0;
            float scale = view.timeToWidth(sampleTime);
            this.pointCount = this.owner.sampleCount;
            // scale is the screen width of one sample; below one pixel, stride becomes the samples
            // per step, e.g. scale 0.004 gives stride 250.
            if (scale < 1.0F) {
                this.stride = (int) (1.0F / scale);
            }

            int stride = this.stride;
            if (stride >= 100) {
                // samples holds one max/min pair per 100 points
                int blocks = stride / 100;
                // blocks is how many 100-sample pairs one step covers, e.g. stride 250 gives 2;
                // the path is rebuilt from scratch on every draw.
                this.path.reset();
                this.pointIndex = 0;

                int lastIndex;
                // Upper envelope, left to right
                while (true) {
                    lastIndex = this.pointIndex;
                    // Stops before a step would run past pointCount; lastIndex keeps the first
                    // pointIndex not drawn, so the lower pass can start from the last one that
                    // was.
                    if (lastIndex >= this.pointCount - stride) {
                        break;
                    }

                    // An even index holds a block maximum: pointIndex 250 gives dataIndex 4, the
                    // pair for samples 200 to 299.
                    this.dataIndex = lastIndex / 100 * 2;
                    // An entry still equal to -Float.MAX_VALUE is handed to jnia.setChannelColor,
                    // together with the array, before it is read.
                    if (this.samples[this.dataIndex] == -3.4028235E38F) {
                        jnia.setChannelColor(this.seriesId, this.dataIndex, this.samples);
                    }

                    this.maxSample = this.samples[this.dataIndex];
                    if (blocks > 1) {
                        // Scans blocks even entries forward from the step's first pair, keeping
                        // the largest; pointIndex 250 with blocks 2 reads indexes 4 and 6.
                        while (this.dataIndex < blocks * 2 + this.pointIndex / 100 * 2) {
                            if (this.samples[this.dataIndex] == -3.4028235E38F) {
                                jnia.setChannelColor(this.seriesId, this.dataIndex, this.samples);
                            }

                            float value = this.samples[this.dataIndex];
                            if (value > this.maxSample) {
                                this.maxSample = value;
                            }

                            this.dataIndex += 2;
                        }
                    }

                    this.screenX = view.timeToX(this.pointIndex * this.maxTime + this.timeOffset);
                    this.screenY = view.valueToY(this.maxSample + this.transform.position);
                    // Only the first point starts the path; every later point, including those in
                    // the lower pass, extends the same outline.
                    if (this.pointIndex == 0) {
                        this.path.moveTo(this.screenX, this.screenY);
                    } else {
                        this.path.lineTo(this.screenX, this.screenY);
                    }

                    this.pointIndex += stride;
                }

                // lastIndex - stride is the last point drawn, so the lower pass retraces the same
                // x positions from right to left.
                this.pointIndex = lastIndex - stride;

                // Lower envelope, back from right to left
                while (this.pointIndex > 0) {
                    // An odd index holds a block minimum, and maxSample here keeps the smallest
                    // value. The scan runs backward over blocks entries, e.g. pointIndex 450 with
                    // blocks 2 reads 9 then 7, and dataIndex >= 0 stops it at the start of the
                    // array.
                    this.dataIndex = this.pointIndex / 100 * 2 + 1;
                    this.maxSample = this.samples[this.dataIndex];
                    if (blocks > 1) {
                        while (this.dataIndex > this.pointIndex / 100 * 2 + 1 - blocks * 2 && this.dataIndex >= 0) {
                            float value = this.samples[this.dataIndex];
                            if (value < this.maxSample) {
                                this.maxSample = value;
                            }

                            this.dataIndex -= 2;
                        }
                    }

                    this.screenX = view.timeToX(this.pointIndex * this.maxTime + this.timeOffset);
                    this.screenY = view.valueToY(this.maxSample + this.transform.position);
                    this.path.lineTo(this.screenX, this.screenY);
                    this.pointIndex -= stride;
                }

                // Clipping to view.bounds keeps the envelope and the zero line inside the plot
                // area.
                canvas.save();
                canvas.clipRect(view.bounds);
                this.paint.setAlpha(100);
                canvas.drawPath(this.path, this.paint);
                this.screenY = view.valueToY(this.transform.position);
                // Horizontal line at the channel's position level, spanning sample 0 to
                // pointCount, drawn with the same translucent paint.
                canvas.drawLine(view.timeToX(0 * this.maxTime + this.timeOffset), this.screenY, view.timeToX(this.pointCount * this.maxTime + this.timeOffset), this.screenY, this.paint);
                // Restored to full opacity because the same paint is used by the native branch and
                // by later draws.
                this.paint.setAlpha(255);
                canvas.restore();
                return;
            }

            canvas.save();
            canvas.clipRect(view.bounds);
            // Below 100 samples per step, the native code draws the trace after it receives the
            // channel's zeroLevel and position.
            jnia.setPosition(this.seriesId, (float) this.transform.zeroLevel, (float) this.transform.position);
            jnia.drawNative(canvas, this.paint, null);
            canvas.restore();
        }
    }

    @Override
    public final float[] getData() {
        return null;
    }

    @Override
    public final String getTitle() {
        return null;
    }

    @Override
    public final double getMinimum() {
        return this.owner.getElapsedTime();
    }

    @Override
    public final double getMaximum() {
        return this.transform.zeroLevel;
    }

    @Override
    public final double getAverage() {
        // Raw statistics map to displayed values as raw * zeroLevel + position; e.g. avg 0.5 with
        // zeroLevel 2 and position 1 gives 2.
        return this.stats.avg * this.transform.zeroLevel + this.transform.position;
    }

    @Override
    public final double getRms() {
        return this.stats.max * this.transform.zeroLevel + this.transform.position;
    }

    @Override
    public final double getPeak() {
        return this.peak;
    }

    @Override
    public final double getScale() {
        return this.transform.position;
    }

    @Override
    public final double getOffset() {
        return this.offset;
    }

    @Override
    public final boolean isEmpty() {
        return false;
    }

    @Override
    public final boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public final double getRange() {
        // The same mapping is applied to stats.min and then shifted up by stats.margin; getWidth
        // instead shifts the mapped stats.maxValue down by the margin.
        return this.stats.min * this.transform.zeroLevel + this.transform.position + this.stats.margin;
    }

    @Override
    public final int getCount() {
        return this.color;
    }

    @Override
    public final void setListener(ScopeView view) {
        this.views.add(view);
    }

    @Override
    public final void setBounds(double position, double zeroLevel) {
        // Every mapped getter and both drawing paths read these two values, so the change shows on
        // the next draw.
        this.transform.position = position;
        this.transform.zeroLevel = zeroLevel;
    }

    @Override
    public final float scaleValue(float value) {
        return (float) jnia.getInstance().a_cd(4, this.seriesId, 0, 0, value, 0.0, null);
    }

    @Override
    public final double getSum() {
        return 0.0D;
    }

    @Override
    public final double getStep() {
        return this.owner.secondsPerSample;
    }

    @Override
    public final double getWidth() {
        return this.stats.maxValue * this.transform.zeroLevel + this.transform.position - this.stats.margin;
    }

    @Override
    public final int indexOf(double time) {
        // Truncates toward zero: 0.0025 s at 0.001 s per sample gives index 2.
        return (int) (time / this.owner.secondsPerSample);
    }

    @Override
    public double valueAt(int kind) {
        double result;
        // Only kind 2 has a value; every other kind reports Double.MAX_VALUE.
        switch (kind) {
            case 2:
                result = this.stats.smoothError;
                break;
            default:
                result = Double.MAX_VALUE;
        }

        return result;
    }
}
