/*
 * Draws a statistics overlay for one measured channel onto an Android Canvas, in passes chosen by
 * the type argument. Pass 0 decides whether a box as wide as 1/trend on screen fits, shades the
 * samples inside it, and records the peak and minimum times and the smallest step between samples.
 * Passes 1 and 2 read those fields to draw MAX, MIN and RMS labels, arrows and a side histogram,
 * either around the box or in a right-edge column. Pass 0 therefore has to run first for the
 * values to be current, and boxRect serves as the working rectangle for every pass and for
 * drawHistogram.
 */
package com.mideto;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.Arrays;

public class StatsOverlayRenderer {

    public static final int colorDark   = Color.rgb(20, 20, 20);
    /**
     * Colour for histogram bars inside the central 95% band and for the band-width text.
     */
    public static final int colorAccent = Color.rgb(107, 135, 215);

    /**
     * Set by pass 0 as 1/trend; the -1 check there treats a trend of -1 as having no period.
     */
    public volatile double timeStep;
    /**
     * Set by pass 0; it decides whether passes 1 and 2 annotate the centred box or the right-edge
     * column.
     */
    public volatile boolean boxVisible;
    public volatile float boxWidth;

    /**
     * Channel index captured in pass 0 and used by drawHistogram to fetch that channel's samples
     * and stats from the session.
     */
    public int seriesIndex;
    /**
     * Bin count; every drawHistogram call replaces this default.
     */
    public int sampleCount = 256;

    /**
     * peakX and minX are sample times found in pass 0; smoothPeakX and smoothMinX are derived from
     * them and their own previous values, so they carry over between frames. minStep is the
     * smallest nonzero change between neighbouring raw samples and sets the histogram bin size;
     * scratch and valueY are reused as temporaries.
     */
    public float peakX = 0f, minX = 0f,
        smoothPeakX = 0f, smoothMinX = 0f, minStep, scratch, valueY;
    /**
     * Scaled peak and minimum found in pass 0; they start at the float extremes so the first
     * compared sample replaces them.
     */
    public float peakValue, minValue;
    /**
     * Copied in each pass 0 from the whiteBackground display setting; when true the overlay uses
     * white fills and black text.
     */
    public boolean nightMode = false;

    /**
     * Keeps the text colour while the band width is drawn in the accent colour, so it can be put
     * back.
     */
    public int savedColor;
    public String label;

    /**
     * Shared by all passes and by drawArrow, so colour and style are set before each use; stroke
     * width and alpha are restored after temporary changes.
     */
    public final Paint paint;
    /**
     * Working rectangle: the centred box in pass 0, redefined in pass 1, then moved to the
     * histogram column, and overwritten with each bar by drawHistogram.
     */
    public final RectF boxRect = new RectF();
    public final Path linePath = new Path();
    /**
     * Closed outline of the samples inside the box, rebuilt on each pass 0.
     */
    public final Path fillPath = new Path();

    public StatsOverlayRenderer() {
        // Starts as a grey stroke paint with round caps; the passes overwrite its colour and style
        // as they draw.
        paint = DrawUtils.makePaint(Color.GRAY, Paint.Style.STROKE, DisplaySettings.getSetting(14), 30);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Type 0 lays out the box and shading, and types 1 and 2 draw labels; any other type draws
     * nothing. Types 1 and 2 also draw nothing while graph.params is null.
     */
    public final void drawStats(Canvas canvas, ScopeView state, MeasureGraph graph, int type) {
        if (type == 1 || type == 2) {
            if (graph.params != null) {
                // With the box visible only pass 1 draws; pass 2 returns at once.
                if (boxVisible) {
                    if (type == 1) {
                        // Night mode only: fills a strip six paddings wide to the left of boxRect
                        // as the previous call left it, and outlines it at 1 px, keeping the old
                        // stroke width in valueY.
                        if (nightMode) {
                            state.fillPaint.setStyle(Paint.Style.FILL);
                            RectF rectF = this.boxRect;
                            float left = rectF.left;
                            this.scratch = left;
                            canvas.drawRect(left - ((float) (state.padding * 6)), rectF.top, left, rectF.bottom, state.fillPaint);
                            this.paint.setColor(Color.GRAY);
                            this.paint.setStyle(Paint.Style.STROKE);
                            this.valueY = this.paint.getStrokeWidth();
                            this.paint.setStrokeWidth(1.0f);
                            canvas.drawRect(this.scratch - ((float) (state.padding * 6)), this.boxRect.top, this.scratch, this.boxRect.bottom, this.paint);
                            this.paint.setStrokeWidth(this.valueY);
                        }
                        // boxRect now spans the box width centred on centerX, from the average's y
                        // to the width's y, without the three-padding margin used in pass 0.
                        this.boxRect.left = state.centerX - (this.boxWidth / 2.0f);
                        this.boxRect.right = (this.boxWidth / 2.0f) + state.centerX;
                        this.boxRect.top = state.valueToY(graph.getAverage());
                        this.boxRect.bottom = state.valueToY(graph.getWidth());
                        // All annotations are skipped when the box lies wholly outside the topPad
                        // to bottomPad range.
                        if (!(this.boxRect.top > state.bottomPad) && !(this.boxRect.bottom < state.topPad)) {
                            if (this.nightMode) {
                                this.paint.setColor(Color.BLACK);
                                state.textPaint.setColor(Color.BLACK);
                            } else {
                                this.paint.setColor(Color.GRAY);
                            }
                            this.paint.setStyle(Paint.Style.FILL);
                            this.label = "MAX";
                            // scratch is the x of the smoothed peak time; the value text and the
                            // horizontal guide run from the box edge towards it.
                            this.scratch = state.timeToX(this.smoothPeakX);
                            state.textPaint.setTextAlign(Paint.Align.RIGHT);
                            canvas.drawText(this.label, this.boxRect.left - state.padding * 2, this.boxRect.top + ((float) (state.padding / 2)), state.textPaint);
                            state.textPaint.setTextAlign(Paint.Align.CENTER);
                            canvas.drawText(NumberFormat2.formatWithUnit(graph.params.max, graph.channel.unit), Helpers.scaledOffsetF(this.scratch, this.boxRect.left, 2.0f, this.boxRect.left), this.boxRect.top - ((float) state.padding), state.textPaint);
                            drawArrow(canvas, this.boxRect.left, this.boxRect.top, (float) state.padding);
                            state.drawHLine(canvas, this.boxRect.left + DrawUtils.dpToPx(1.0f), this.scratch, this.boxRect.top);
                            this.label = "MIN";
                            this.scratch = state.timeToX(this.smoothMinX);
                            state.textPaint.setTextAlign(Paint.Align.RIGHT);
                            canvas.drawText(this.label, this.boxRect.left - state.padding * 2, this.boxRect.bottom + ((float) (state.padding / 2)), state.textPaint);
                            state.textPaint.setTextAlign(Paint.Align.CENTER);
                            canvas.drawText(NumberFormat2.formatWithUnit(graph.params.min, graph.channel.unit), Helpers.scaledOffsetF(this.scratch, this.boxRect.left, 2.0f, this.boxRect.left), this.boxRect.bottom - ((float) state.padding), state.textPaint);
                            drawArrow(canvas, this.boxRect.left, this.boxRect.bottom, (float) state.padding);
                            state.drawHLine(canvas, this.boxRect.left + DrawUtils.dpToPx(1.0f), this.scratch, this.boxRect.bottom);
                            this.label = "RMS";
                            // The RMS level sits at position + stdDev × zeroLevel, the same
                            // scaling pass 0 applies to raw samples.
                            this.valueY = state.valueToY(graph.channel.position + (graph.params.stdDev * graph.channel.zeroLevel));
                            state.textPaint.setTextAlign(Paint.Align.RIGHT);
                            canvas.drawText(this.label, this.boxRect.left - state.padding * 2, this.valueY + ((float) (state.padding / 2)), state.textPaint);
                            state.textPaint.setTextAlign(Paint.Align.CENTER);
                            canvas.drawText(NumberFormat2.formatWithUnit(graph.params.stdDev, graph.channel.unit), this.boxRect.centerX(), this.valueY + ((float) state.padding) + ((float) state.padding), state.textPaint);
                            drawArrow(canvas, this.boxRect.left, this.valueY, (float) state.padding);
                            state.drawHLine(canvas, this.boxRect.left + DrawUtils.dpToPx(1.0f), this.boxRect.right - DrawUtils.dpToPx(1.0f), this.valueY);
                            // The info line sits two paddings below the box bottom.
                            this.valueY = state.valueToY(graph.getWidth()) + state.padding * 2;
                            // trend is shown as f and its reciprocal as ∆t.
                            this.label = "f=" + NumberFormat2.formatWithUnit(graph.params.trend, 2) + ", ∆t=" + NumberFormat2.formatWithUnit(1.0 / graph.params.trend, 1);
                            // A duty cycle of exactly -1 is shown as NA.
                            if (graph.params.dutyCycle == -1.0d) {
                                this.label = Helpers.concatTwo(this.label, ", D=NA");
                            } else {
                                // Truncates to one decimal: 47.86 × 10 = 478.6, cast to 478, then
                                // divided back to 47.8.
                                this.label = Helpers.newBuilderTexts(this.label, ", D=").append(((int) (graph.params.dutyCycle * 10.0d)) / 10.0f).append("%").toString();
                            }
                            state.textPaint.setTextAlign(Paint.Align.LEFT);
                            canvas.drawText(this.label, this.boxRect.left + ((float) state.padding), this.valueY, state.textPaint);
                            if (this.nightMode) {
                                this.paint.setColor(Color.WHITE);
                            } else {
                                this.paint.setColor(colorDark);
                            }
                            this.paint.setStyle(Paint.Style.FILL);
                            // boxRect moves to a 59 dp column starting at the box's right edge,
                            // inside the 60 dp strip pass 0 added. It extends three paddings past
                            // each end and is filled as the histogram background.
                            this.boxRect.top = state.valueToY(graph.getAverage()) - ((float) (state.padding * 3));
                            this.boxRect.bottom = state.valueToY(graph.getWidth()) + ((float) (state.padding * 3));
                            this.boxRect.left = this.boxRect.right;
                            this.boxRect.right = this.boxRect.left + DrawUtils.dpToPx(59.0f);
                            canvas.drawRect(this.boxRect, this.paint);
                            // The histogram axis starts 6 dp inside the column.
                            double histessize = drawHistogram(state,
                                canvas,
                                com.mideto.hscope.MainActivity.getInstance().scopeState,
                                graph,
                                this.paint,
                                this.boxRect.left + DrawUtils.dpToPx(6.0f));
                            // A positive band width is printed on the info line's y, centred on
                            // boxRect, which drawHistogram leaves holding its last bar.
                            if (histessize > 0) {
                                this.savedColor = state.textPaint.getColor();
                                state.textPaint.setColor(colorAccent);
                                state.textPaint.setTextAlign(Paint.Align.CENTER);
                                canvas.drawText(NumberFormat2.formatWithUnit(histessize, graph.channel.unit), this.boxRect.centerX(), this.valueY, state.textPaint);
                                state.textPaint.setColor(this.savedColor);
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                }
                // With no box, pass 1 fills a 59 dp column against the right padding edge, from
                // top to bottom padding.
                if (type == 1) {
                    if (this.nightMode) {
                        this.paint.setColor(Color.WHITE);
                    } else {
                        this.paint.setColor(colorDark);
                    }
                    this.paint.setStyle(Paint.Style.FILL);
                    this.boxRect.top = state.topPad;
                    this.boxRect.bottom = state.bottomPad;
                    this.boxRect.left = state.rightPad - DrawUtils.dpToPx(59.0f);
                    this.boxRect.right = state.rightPad;
                    canvas.drawRect(this.boxRect, this.paint);
                }
                // Pass 2 labels the column that pass 1 left in boxRect. It draws a 1 px line on
                // the column's left edge, then places MAX, RMS and MIN right-aligned to its left
                // at each level's y, with the label one padding above and the value two paddings
                // below.
                if (type == 2) {
                    if (this.nightMode) {
                        this.paint.setColor(Color.BLACK);
                        state.textPaint.setColor(Color.BLACK);
                    } else {
                        this.paint.setColor(Color.GRAY);
                    }
                    this.paint.setStyle(Paint.Style.FILL);
                    if (this.nightMode) {
                        this.paint.setColor(Color.GRAY);
                    } else {
                        this.paint.setColor(-12303292);
                    }
                    this.paint.setStyle(Paint.Style.STROKE);
                    // The stroke width is parked in scratch for the 1 px line and restored
                    // afterwards.
                    this.scratch = this.paint.getStrokeWidth();
                    this.paint.setStrokeWidth(1.0f);
                    canvas.drawLine(this.boxRect.left, this.boxRect.top, this.boxRect.left, this.boxRect.bottom, this.paint);
                    this.paint.setStrokeWidth(this.scratch);
                    this.paint.setStyle(Paint.Style.FILL);
                    state.textPaint.setTextAlign(Paint.Align.RIGHT);
                    this.label = "MAX";
                    this.scratch = this.boxRect.left - ((float) state.padding);
                    this.valueY = state.valueToY(graph.channel.position + (graph.params.max * graph.channel.zeroLevel));
                    canvas.drawText(this.label, this.boxRect.left - state.padding * 2, this.valueY - ((float) state.padding), state.textPaint);
                    canvas.drawText(NumberFormat2.formatWithUnit(graph.params.max, graph.channel.unit), this.boxRect.left - state.padding * 2, this.valueY + ((float) state.padding) + ((float) state.padding), state.textPaint);
                    drawArrow(canvas, this.boxRect.left, this.valueY, (float) state.padding);
                    this.label = "RMS";
                    this.valueY = state.valueToY(graph.channel.position + (graph.params.stdDev * graph.channel.zeroLevel));
                    canvas.drawText(this.label, this.boxRect.left - state.padding * 2, this.valueY - ((float) state.padding), state.textPaint);
                    canvas.drawText(NumberFormat2.formatWithUnit(graph.params.stdDev, graph.channel.unit), this.boxRect.left - state.padding * 2, this.valueY + ((float) state.padding) + ((float) state.padding), state.textPaint);
                    drawArrow(canvas, this.boxRect.left, this.valueY, (float) state.padding);
                    this.label = "MIN";
                    this.valueY = state.valueToY(graph.channel.position + (graph.params.min * graph.channel.zeroLevel));
                    canvas.drawText(this.label, this.boxRect.left - state.padding * 2, this.valueY - ((float) state.padding), state.textPaint);
                    canvas.drawText(NumberFormat2.formatWithUnit(graph.params.min, graph.channel.unit), this.boxRect.left - state.padding * 2, this.valueY + ((float) state.padding) + ((float) state.padding), state.textPaint);
                    drawArrow(canvas, this.boxRect.left, this.valueY, (float) state.padding);
                    double histessize2 = drawHistogram(state,
                        canvas,
                        com.mideto.hscope.MainActivity.getInstance().scopeState,
                        graph,
                        this.paint,
                        this.boxRect.left + DrawUtils.dpToPx(6.0f));
                    // The band width is printed on the MIN value's row, centred on the last
                    // histogram bar.
                    if (histessize2 > 0) {
                        this.savedColor = state.textPaint.getColor();
                        state.textPaint.setColor(colorAccent);
                        state.textPaint.setTextAlign(Paint.Align.CENTER);
                        canvas.drawText(NumberFormat2.formatWithUnit(histessize2, graph.channel.unit), this.boxRect.centerX(), this.valueY + ((float) state.padding) + ((float) state.padding), state.textPaint);
                        state.textPaint.setColor(this.savedColor);
                        return;
                    }
                    return;
                }
                return;
            }
            return;
        }
        if (type == 0) {
            this.nightMode = DisplaySettings.getInstance().whiteBackground;
            this.seriesIndex = graph.channel.channelIndex;
            // Example: a trend of 50 gives a timeStep of 0.02, and boxWidth is that time span
            // converted to pixels.
            this.timeStep = (float) (1.0 / graph.params.trend);
            this.boxWidth = state.timeToWidth(this.timeStep);
            this.minStep = Float.MAX_VALUE;
            int i = 0;
            // The box is shown only when its width is at least 96 dp and at most 80% of
            // widthScale; with a widthScale of 1000, any width above 800 px hides it.
            if (!(this.timeStep == -1) && !(this.boxWidth < DrawUtils.dpToPx(96.0f)) && !(this.boxWidth > state.widthScale * 0.8d)) {
                this.boxVisible = true;
                this.boxRect.left = state.centerX - (this.boxWidth / 2.0f);
                // The right edge reaches 60 dp past the box width to leave room for the histogram
                // column that pass 1 draws.
                this.boxRect.right = (this.boxWidth / 2.0f) + state.centerX + DrawUtils.dpToPx(60.0f);
                this.boxRect.top = state.valueToY(graph.getAverage()) - ((float) (state.padding * 3));
                this.boxRect.bottom = state.valueToY(graph.getWidth()) + ((float) (state.padding * 3));
                if (this.nightMode) {
                    this.paint.setColor(Color.WHITE);
                } else {
                    this.paint.setColor(Color.argb(160, 20, 20, 20));
                }
                this.paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(this.boxRect, this.paint);
                if (this.nightMode) {
                    this.paint.setColor(Color.GRAY);
                } else {
                    this.paint.setColor(-12303292);
                }
                this.paint.setStyle(Paint.Style.STROKE);
                // The border is drawn at 1 px, with the previous stroke width kept in scratch.
                this.scratch = this.paint.getStrokeWidth();
                this.paint.setStrokeWidth(1.0f);
                canvas.drawRect(this.boxRect, this.paint);
                this.paint.setStrokeWidth(this.scratch);
                // Sample indices covering the box's time span; the +1 includes the sample at the
                // right edge.
                int minTimeIndex = graph.indexOf(state.pixelToTime(this.boxRect.left));
                int maxTimeIndex = graph.indexOf(state.pixelToTime(this.boxRect.left + this.boxWidth)) + 1;
                if (minTimeIndex < 0) {
                    minTimeIndex = 0;
                }
                // The start index is clamped to 0..length-2 and the end to 1..length-1, because
                // the loop reads values[i + 1]. With 100 samples and raw indices -5 and 140, the
                // loop runs i = 0..98.
                int minTimeIndex2 = minTimeIndex >= graph.values.length ? graph.values.length - 2 : minTimeIndex;
                if (maxTimeIndex < 1) {
                    maxTimeIndex = 1;
                }
                if (maxTimeIndex >= graph.values.length) {
                    maxTimeIndex = graph.values.length - 1;
                }
                this.fillPath.reset();
                // The path starts on the channel's baseline (its position), so the traced samples
                // enclose an area down to it.
                this.fillPath.moveTo(state.timeToX(minTimeIndex2 * graph.sampleStep + graph.startOffset), state.valueToY(graph.channel.position));
                this.peakX = 0.0f;
                this.minX = 0.0f;
                this.peakValue = -3.4028235E38f;
                this.minValue = Float.MAX_VALUE;
                this.minStep = Float.MAX_VALUE;
                // Each sample is scaled as value × zeroLevel + position; the first index is left
                // out of the peak and minimum search.
                for (int minTimeIndex3 = minTimeIndex2; minTimeIndex3 < maxTimeIndex; minTimeIndex3++) {
                    this.scratch = (float) (graph.startOffset + (minTimeIndex3 * graph.sampleStep));
                    this.valueY = (float) ((graph.values[minTimeIndex3] * graph.channel.zeroLevel) + graph.channel.position);
                    if (this.valueY > this.peakValue && minTimeIndex3 > minTimeIndex2) {
                        this.peakValue = this.valueY;
                        this.peakX = this.scratch;
                    }
                    if (this.valueY < this.minValue && minTimeIndex3 > minTimeIndex2) {
                        this.minValue = this.valueY;
                        this.minX = this.scratch;
                    }
                    // Equal neighbours are skipped, so flat runs cannot force minStep to zero.
                    if (graph.values[minTimeIndex3] != graph.values[minTimeIndex3 + 1] && Math.abs(graph.values[minTimeIndex3] - graph.values[minTimeIndex3 + 1]) < this.minStep) {
                        this.minStep = Math.abs(graph.values[minTimeIndex3] - graph.values[minTimeIndex3 + 1]);
                    }
                    this.fillPath.lineTo(state.timeToX(this.scratch), state.valueToY(this.valueY));
                }
                // Closes the path back to the baseline at the last sample's time, still held in
                // scratch.
                this.fillPath.lineTo(state.timeToX(this.scratch), state.valueToY(graph.channel.position));
                // Each smoothed position comes from scaledOffsetF applied to the new time and the
                // previous smoothed value.
                this.smoothPeakX = Helpers.scaledOffsetF(this.peakX, this.smoothPeakX, 20.0f, this.smoothPeakX);
                this.smoothMinX = Helpers.scaledOffsetF(this.minX, this.smoothMinX, 20.0f, this.smoothMinX);
                this.paint.setColor(DisplaySettings.getChannelColor(graph.channel.channelIndex));
                this.paint.setAlpha(50);
                this.paint.setStyle(Paint.Style.FILL);
                // Clipping to boxRect keeps the shading inside the box; alpha 50 applies only to
                // this fill and is reset to 255 afterwards.
                canvas.save();
                canvas.clipRect(this.boxRect);
                canvas.drawPath(this.fillPath, this.paint);
                canvas.restore();
                this.paint.setAlpha(255);
                return;
            } else {
                // Without a box, minStep is still estimated for the histogram from the first tenth
                // of the samples, ignoring differences of 1e-5 or less. With 1000 samples, indices
                // 0..99 are compared with their next sample; with fewer than 10 samples it stays
                // at Float.MAX_VALUE.
                this.boxVisible = false;
                while (true) {
                    int index = i;
                    if (index < graph.values.length / 10) {
                        this.scratch = Math.abs(graph.values[index] - graph.values[index + 1]);
                        if (graph.values[index] != graph.values[index + 1] && this.scratch < this.minStep && this.scratch > 1.0E-5d) {
                            this.minStep = this.scratch;
                        }
                        i = index + 1;
                    } else {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Bins every sample of the channel in the session into bars of size minStep. It draws them
     * right of xpos, scaled so the fullest bin is 48 dp long, and returns the distance between the
     * bounds found while drawing the outer 5% of bar area. Each bar is written into boxRect.
     */
    public final double drawHistogram(ScopeView scopeState,
                                           Canvas canvas,
                                           Session session,
                                           MeasureGraph graph,
                                           Paint paint,
                                           float xpos) {
        double percentile95l;
        int j;
        float histogramWidth = 48.0f;
        double v1;
        // Example: a range of 2 with a minStep of 0.5 gives 4 + 1 = 5 bins; a minStep still at
        // Float.MAX_VALUE gives 1 bin.
        this.sampleCount = ((int) ((graph.params.maxValue - graph.params.minValue) / minStep)) + 1;
        // A maxValue below minValue by at least minStep leaves fewer than one bin, and nothing is
        // drawn.
        if (this.sampleCount < 1) {
            return 0;
        }
        // Above 1024 bins the count is capped and the shared minStep is widened to the session
        // stats range split into 1023 steps; a range of 10 with minStep 0.001 becomes 1024 bins of
        // about 0.00978.
        if (this.sampleCount > 1024) {
            this.sampleCount = 1024;
            this.minStep = (float) ((session.channelStats(this.seriesIndex).maxValue - session.channelStats(this.seriesIndex).minValue) / (this.sampleCount - 1));
        }

        canvas.drawLine(xpos,
                        scopeState.valueToY(graph.getAverage()),
                        xpos,
                        scopeState.valueToY(graph.getWidth()),
                        paint);

        float[] values = session.channelSamples(this.seriesIndex);
        final int arrayLen = session.dataLength;
        final double maxV = graph.params.maxValue;
        final double minV = graph.params.minValue;

        float[] histo = new float[this.sampleCount];
        v1 = maxV - minV;
        int maxCount = 0;
        Arrays.fill(histo, 0f);
        // Example: 5 bins over 0..4 put 2.6 in bin round(4 × 2.6 / 4) = 3; values outside the
        // range land in the end bins.
        for (int n = 0; n < arrayLen; n++) {
            float val = values[n];
            int index = (int) Math.round((this.sampleCount - 1) * (val - minV) / v1);
            if (index < 0) index = 0;
            if (index >= this.sampleCount) index = this.sampleCount - 1;
            histo[index]++;
            if (histo[index] > maxCount) {
                maxCount = (int) histo[index];
            }

        }

        // Normalising by the largest count makes the fullest bin equal 1, which is a 48 dp bar.
        for(int j_ = 0; j_ < this.sampleCount; ++j_) {
            histo[j_] /=  (float) maxCount;
        }

        float bin_height = scopeState.valueToHeight(minStep);

        // The band bounds start at the session's extremes, so with no tail bins the returned width
        // is the full stats range.
        double percentile95h = session.channelStats(this.seriesIndex).maxValue;
        percentile95l = session.channelStats(this.seriesIndex).minValue;

        double Area_sum = 0;
        int sampleLen = this.sampleCount - 1;

        for(j = 0; j < this.sampleCount; ++j){
            Area_sum += histo[j];
        }

        // Bins drawn while the cumulative area taken from both ends stays under 5% of the total
        // count as tail.
        double _percentile95 = Area_sum * 0.95;

        // bins are drawn from both ends inward; tail bins outside 95% of the total are greyed out
        j = 0;
        double mainPeakY = 0;
        // Two cursors move inward, j from the low end and sampleLen from the high end; each step
        // draws the smaller end bin (the low one on ties) until they meet. For normalised bins
        // 0.1, 1, 0.2 this draws bin 0, then bin 2, and finally the meeting bin 1 after the loop.
        while (j != sampleLen) {
            if (histo[j] <= histo[sampleLen]) {
                // The bar for bin j sits at the scaled value min + j × minStep − minStep/2 and
                // extends bin_height upward on screen from it.
                double binValue = session.channelStats(this.seriesIndex).minValue + j * minStep - this.minStep / 2;
                double val = graph.channel.position + (graph.channel.zeroLevel * binValue);
                float smp = scopeState.valueToY(val);
                boxRect.set(xpos, smp - bin_height, (DrawUtils.dpToPx(histogramWidth) * histo[j]) + xpos,smp);
                mainPeakY += histo[j];
                // A lower-tail bar gets the tail colour, and the lower bound becomes min + (j + 1)
                // × minStep.
                if (Area_sum - mainPeakY > _percentile95)  {
                    paint.setColor(-12303292);
                    percentile95l = session.channelStats(this.seriesIndex).minValue + ((j + 1) * minStep);
                } else {
                    paint.setColor(colorAccent);
                }
                canvas.drawRect(boxRect, paint);
                j++;
            } else {
                double val = graph.channel.position + (graph.channel.zeroLevel * (session.channelStats(seriesIndex).minValue + sampleLen * minStep - this.minStep / 2));
                float smp1 = scopeState.valueToY(val);
                boxRect.set(xpos, smp1 - bin_height, (DrawUtils.dpToPx(histogramWidth) * histo[sampleLen]) + xpos, smp1);
                mainPeakY += histo[sampleLen];
                if (Area_sum - mainPeakY > _percentile95) {
                    paint.setColor(-12303292);
                    // A upper-tail bar sets the upper bound to min + (sampleLen − 1) × minStep.
                    percentile95h = session.channelStats(this.seriesIndex).minValue + ((sampleLen - 1) * minStep);
                } else {
                    paint.setColor(colorAccent);
                }
                canvas.drawRect(boxRect, paint);
                sampleLen--;
            }
        }
        // The bin where the cursors met is drawn last, using the same tail test.
        double val1 = graph.channel.position + (graph.channel.zeroLevel * (session.channelStats(seriesIndex).minValue + sampleLen * minStep - this.minStep / 2));
        float smp2 = scopeState.valueToY(val1);
        boxRect.set(xpos, smp2 - bin_height, (DrawUtils.dpToPx(histogramWidth) * histo[sampleLen]) + xpos, smp2);

        mainPeakY += histo[sampleLen];
        if (Area_sum - mainPeakY > _percentile95) {
            paint.setColor(-12303292);
        } else {
            paint.setColor(colorAccent);
        }
        canvas.drawRect(boxRect, paint);

        return (percentile95h - percentile95l);
    }

    /**
     * Draws a right-pointing chevron with its tip 0.4·s left of (x, y) and its arms ending 1.2·s
     * left and 0.5·s above and below. It uses paint in whatever colour and style the caller left.
     */
    public final void drawArrow(Canvas canvas, float x, float y, float s) {
        linePath.reset();
        linePath.moveTo(x - (1.2f * s), y - (0.5f * s));
        linePath.lineTo(x - (0.4f * s), y);
        linePath.lineTo(x - (1.2f * s), y + (0.5f * s));
        linePath.moveTo(x - (1.2f * s), y - (0.5f * s));
        canvas.drawPath(linePath, paint);
    }
}
