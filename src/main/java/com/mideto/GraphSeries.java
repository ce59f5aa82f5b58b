/*
 * Holds one displayable trace of samples and draws it on a graph view. Stored values are raw;
 * drawn and reported values are mapped through the bound channel as value * zeroLevel + position,
 * and time as index * sampleStep + startOffset. setChannel binds the channel and its calc
 * statistics, setBounds updates the mapping, and refreshBounds copies statistics into the cached
 * fields the getters return. drawSeries chooses a segment-by-segment line for zoomed-in views, or
 * the max/min band from drawDownsampled when many samples share a pixel. Drawing reuses
 * linePoints, path and the index fields as scratch, so one series must not be drawn from two
 * threads at once.
 */
package com.mideto;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.mideto.hscope.graph.ScrollerGraphView;

import java.util.ArrayList;

public abstract class GraphSeries implements Trace {

    /**
     * Shared by every series and created on first construction; scaleValue relies on it.
     */
    public static SincInterpolator converter;

    /**
     * Receives the views passed to setListener.
     */
    public final ArrayList items = new ArrayList();
    /**
     * Raw samples; drawing reads only the first size entries.
     */
    public float[] values;
    public int size = 0;
    public volatile double sampleStep; //Abtastintervall
    public double minimum;
    public double startOffset;
    public double averageRaw;
    public double scaleRaw;
    public int attenuation;
    public int color = 0xFF0077CC;
    public boolean enabled = false;
    public Paint paint = DrawUtils.makePaint(color, Paint.Style.FILL_AND_STROKE, DisplaySettings.getSetting(14), 255);
    public String title;
    public String name;
    public float offset;
    public float stepValue;
    public volatile StatsAccumulator params;
    public volatile ChannelState2 channel;
    public int pointCount;
    public int index;
    public int firstIndex;
    public int lastIndex;
    public boolean pendingStart;
    public float screenX;
    public float screenY;
    public float lastX;
    public float lastY;
    /**
     * Scratch for drawLines with 4 floats per segment, so at most 4500 segments per frame.
     */
    public final float[] linePoints = new float[18000];
    public final Path path = new Path();
    public int groupCount;

    public GraphSeries() {
        if (converter == null) {
            converter = SincInterpolator.getInstance();
        }
        enabled = false;
    }

    @Override
    public final double getRange() {
        // Returns 0 until params is set; otherwise the anchorLow + maxStep statistic in display
        // units, which also needs channel.
        return params != null ? (params.anchorLow + params.maxStep) * channel.zeroLevel + channel.position : 0.0D;
    }

    @Override
    public final double getOffset() {
        return offset;
    }

    @Override
    public final double getSum() {
        return startOffset;//偏移
    }

    @Override
    public final double getAverage() {
        // Requires setChannel first: channel is read here, and in getScale, getWidth and
        // getMaximum, with no null check.
        return averageRaw * channel.zeroLevel + channel.position;//平均值
    }

    @Override
    public double getScale() {
        return channel.position;
    }

    @Override
    public final double getRms() {
        return params != null ? (params.anchorHigh - params.maxStep) * channel.zeroLevel + channel.position : 0.0D;
    }

    @Override
    public final double getWidth() {
        return scaleRaw * channel.zeroLevel + channel.position;//宽度
    }

    @Override
    public final double getMinimum() {
        return minimum;//最小值
    }

    @Override
    public final double getMaximum() {
        return channel.zeroLevel;
    }

    @Override
    public final double getPeak() {
        return sampleStep;
    }

    @Override
    public final boolean isEmpty() {
        return values == null || values.length < 1;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public final float[] getData() {
        return values;
    }

    @Override
    public final String getTitle() {
        return title;
    }

    @Override
    public final double getStep() {
        return stepValue;
    }

    @Override
    public double valueAt(int i) {
        // Selector: 1 gives the attenuation copied by refreshBounds, 2 gives params.range, and any
        // other value returns Double.MAX_VALUE as no value.
        switch (i) {
            case 1:
                return attenuation;
            case 2:
                return params.range;
            default:
                return Double.MAX_VALUE;
        }
    }

    @Override
    public String getUnits() {
        return name;
    }

    @Override
    public final int indexOf(double value) {
        // Truncates toward zero, e.g. startOffset 0, sampleStep 0.001 and value 0.0255 give 25;
        // times before the start give 0 or a negative index that callers clamp.
        return (int) ((value - startOffset) / sampleStep);
    }

    @Override
    public float scaleValue(float value) {
        return converter.interpolate(size, sampleStep, startOffset, values, value);
    }

    @Override
    public final int getCount() {
        return color;
    }

    @Override
    public final void drawSeries(ScrollerGraphView graphView, Canvas cv) {
        if (isEnabled() && !isEmpty()) {
            // Width of one sample in pixels; below 1 the stride becomes samples per pixel, e.g.
            // 0.25 gives 4.
            float pixelsPerUnit = graphView.timeToWidth(sampleStep);
            if (pixelsPerUnit != 0.0f) {
                int deviceStride = 1;
                if (pixelsPerUnit < 1.0f) {
                    deviceStride = (int) (1.0f / pixelsPerUnit);
                }
                // Dense views (stride above 2 and at least 3/16 of params.ticks) use the band
                // drawing with groups of 6 strides instead of individual segments.
                if (deviceStride > 2 && deviceStride >= (params.ticks * 3 / 16)) {
                    drawDownsampled(graphView, cv, deviceStride, 6, false);
                    return;
                }
                // Visible range: the start is clamped to 0, and the end is padded by 2 samples so
                // the last segment reaches past the edge, then clamped to both the array length
                // and the valid count.
                if ((firstIndex = indexOf(graphView.viewport.getMinX(false))) < 0) {
                    firstIndex = 0;
                }
                int indexOfEnd = indexOf(graphView.viewport.viewport.xMax);
                if ((lastIndex = indexOfEnd + 2) > values.length) {
                    lastIndex = values.length;
                }
                if (lastIndex > size) {
                    lastIndex = size;
                }
                lastY = 0;
                lastX = 0;
                groupCount = 0;
                pointCount = 0;
                //屏幕上绘制[firstIndex...lastIndex]之间的点
                for (index = firstIndex; index < lastIndex && pointCount < (linePoints.length - 4); index += deviceStride) {
                    screenX = graphView.timeToX(index * sampleStep + startOffset);//采样间隔*采样点个数 = 总的时间长度(窗口中)
                    screenY = graphView.valueToY(values[index] * channel.zeroLevel + channel.position);
                    // Points left of the view only become the previous point, so the first visible
                    // segment starts off-screen and is cut by the clip.
                    if (screenX < 0) {
                        lastX = screenX;
                        lastY = screenY;
                    } else if (index > firstIndex) {
                        if (lastX != screenX || lastY != screenY) {//上个点和新点与前个之间，不能有y数值相同坐标点
                            // drawLines takes independent pairs, so each segment repeats the
                            // previous end point as its start.
                            linePoints[pointCount] = lastX;
                            linePoints[pointCount + 1] = lastY;
                            linePoints[pointCount + 2] = screenX;
                            linePoints[pointCount + 3] = screenY;
                            pointCount += 4;
                            lastX = screenX;
                            lastY = screenY;
                        }
                    } else {
                        lastX = screenX;
                        lastY = screenY;
                    }
                }
                // No segment was produced, so the canvas is left untouched.
                if (pointCount < 1) {
                    return;
                }
                cv.save();
                cv.clipRect(graphView.bounds);
                cv.drawLines(linePoints, 0, pointCount, paint);
                cv.restore();
            }
        }
    }

    /**
     * 由Samplesatz 降采样
     */
    public final void drawDownsampled(ChartView chart, Canvas cv, int deviceStride, int symmetrical, boolean drawOutline) {
        // Each path vertex covers deviceStride * symmetrical samples, e.g. 4 * 6 = 24.
        int stride = deviceStride * symmetrical;
        firstIndex = 0;
        if ((lastIndex = (size - 1)) <= 0) return;
        path.reset();
        int index;
        //左生成区
        for (index = 0; index < (size - 1); index += stride) {
            // Time here also applies channel.gain and channel.offset, unlike line mode. Groups
            // left of leftPad are skipped, and firstIndex keeps the last skipped one so the return
            // pass stops there.
            screenX = chart.timeToX((index * sampleStep * channel.gain) + startOffset - channel.offset);
            if (screenX < chart.leftPad) {
                firstIndex = index;
                continue;
            }
            // The upper edge uses each group's maximum.
            lastY = values[index];
            // Reads up to stride-1 samples past index, stopping at the end of the valid samples.
            for (int c = 1; c < stride && index + c < size; c++) {
                float s = values[index + c];
                if (s > lastY) lastY = s;
            }
            screenY = chart.valueToY((lastY * channel.zeroLevel) + channel.position);
            if (path.isEmpty()) {
                path.moveTo(screenX, screenY);
            } else {
                path.lineTo(screenX, screenY);
            }
            pointCount += 1;
            // Stops one group past rightPad so the band runs to the right edge of the grid.
            if (screenX > chart.rightPad) break;//超出网格
        }
        // Extends the upper edge 10 pixels right so the band turns outside the grid.
        path.lineTo(screenX + 10, screenY);
        pendingStart = true;
        //右生成区
        while (index >= firstIndex && index >= stride) {
            // The forward pass can leave index beyond the last valid sample; it steps back one at
            // a time until valid.
            if (index >= size) {
                index -= 1;
                continue;
            }
            lastY = values[index];
            index -= 1;
            for (groupCount = 1; groupCount < stride; groupCount++, index--) {
                float s = values[index];
                if (s < lastY) lastY = s;//stride's minimalen Wert
            }
            screenX = chart.timeToX((index * sampleStep * channel.gain) + startOffset - channel.offset);
            screenY = chart.valueToY((lastY * channel.zeroLevel) + channel.position);
            // The first lower vertex gets the same 10-pixel shift as the upper edge turn.
            if (pendingStart) {
                path.lineTo(screenX + 10, screenY);
                pendingStart = false;
            } else {
                path.lineTo(screenX, screenY);
            }
            pointCount += 1;
        }
        cv.save();
        cv.clipRect(chart.bounds);
        // Fill is drawn at alpha 100, then alpha 255 is restored because line mode uses the same
        // paint.
        paint.setAlpha(100);
        cv.drawPath(path, paint);
        paint.setAlpha(255);
        // Optional stroke outline for channel indices below 4; the paint is left in FILL style
        // afterwards.
        if (drawOutline && channel.channelIndex < 4) {
            paint.setStyle(Paint.Style.STROKE);
            cv.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
        }
        cv.restore();
    }

    @Override
    public final void setBounds(double position, double zeroLevel) {
        if (channel != null) {
            channel.position = position;
            // Non-positive scales are ignored so zeroLevel keeps its previous value, and cached
            // statistics are recopied only when params is bound.
            if (zeroLevel > 0) channel.zeroLevel = zeroLevel;
            if (params != null) this.refreshBounds();
        }
    }

    @Override
    public final void setListener(ScopeView tag) {
        items.add(tag);
    }

    public final void setChannel(ChannelState2 channel) {
        this.channel = channel;
        // Statistics come from channel.calc, so rebinding a channel also replaces params.
        params = channel.calc;
    }

    public final void refreshBounds() {
        // Cached for the getters: minValue feeds getWidth, maxValue feeds getAverage, offsetLow
        // becomes startOffset and offsetHigh becomes minimum.
        this.scaleRaw = this.params.minValue;
        this.averageRaw = this.params.maxValue;
        this.attenuation = this.channel.attenuation;
        this.startOffset = this.params.offsetLow;
        this.minimum = this.params.offsetHigh;
    }

}
