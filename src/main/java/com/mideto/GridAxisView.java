/*
 * Draws the scope grid, value labels and unit captions on each draw call. It reads the visible
 * range from the host's touch controller and recomputes the vertical step and per-trace unit
 * weights only when that range or span changed. It then draws horizontal lines with labels, extra
 * label columns for traces scaled differently from trace 0, and unit captions. Vertical time
 * divisions come last, captioned with page numbers in delay mode or with seconds otherwise. When
 * the widest label changes, the host is notified so it can re-measure the axis.
 */
package com.mideto;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.text.DecimalFormat;

public class GridAxisView extends ChartRenderer {
    // region Variables
    public final ScopeController3 settings;
    public final AdaptiveNumberFormat numberFormat;

    /**
     * Loop counter shared by several passes in draw, so it is reset before each loop.
     */
    public int index;
    public double startValue;
    public double stepValue;
    public double viewSpan;
    public double viewRange;
    public double scrollOffset;
    /**
     * Top of the visible value range; labels start two steps above it.
     */
    public double viewHeight;
    /**
     * Rounded time step between vertical lines, in axis units; deltaPx converts it to pixels.
     */
    public double gridStepPx;

    public double labelX;
    public double labelY;
    public double labelStep;
    /**
     * Reused as the time value of the current vertical line and, briefly, as a pixel scan
     * position.
     */
    public double lineOffset;

    public int lineIndex;
    /**
     * Length of the longest value label this frame; it is compared with tickCount to detect a
     * width change.
     */
    public int maxLabelLength = 0;
    /**
     * When the visible time span covers only a few whole seconds, labels are drawn relative to
     * unitDigits, and unitSuffix becomes the shared caption.
     */
    public String unitSuffix = "";
    public boolean useCommonUnit = false;
    public int unitDigits = 0;
    public boolean needsRelayout;

    // endregion

    // region Constructor
    public GridAxisView(ScopeView host, ScopeController3 settings) {
        super(host);
        this.settings = settings;
        lineWidth = 1;
        numberFormat = new AdaptiveNumberFormat(new DecimalFormat("#.0##"), new DecimalFormat("#.###"));
        numberFormat.chart = host.touchController;
    }
    // endregion

    // region Rendering
    @Override
    public final void draw(ScopeView host, Canvas canvas) {
        // Changes in the x range or in the negative x range mark the renderer active, which
        // triggers the step recomputation below.
        scrollOffset = host.touchController.getMinX(false);
        viewHeight = host.touchController.viewport.yMax;
        double range = host.touchController.getXRange(false);
        yOffset = range;
        if (viewRange != range) {
            viewRange = range;
            active = true;
        }
        double span = host.touchController.getNegativeXRange();
        xOffset = span;
        if (viewSpan != span) {
            viewSpan = span;
            active = true;
        }
        if (active) {
            // The vertical step is the span over padding, rounded by roundSignificant; for
            // example, a span of 10 with padding 8 gives 1.25 before rounding.
            stepValue = DrawUtils.roundSignificant(viewSpan / (double) padding);
            labelStep = host.valueToHeight(stepValue);
            // Listeners hear code 8 only when the rounded horizontal scale actually changes.
            double scale = DrawUtils.roundSignificant(viewRange / (double) textSize);
            if (scale != minScale) {
                minScale = scale;
                host.notifyListeners(8);
            }
            // Labels start two whole steps above the view top; for example, viewHeight 3.4 with
            // step 1 gives (3 + 2) * 1 = 5.
            startValue = ((int) (viewHeight / stepValue) + 2) * stepValue;
            allSame = true;
            uniformStep = true;
            // Trace 0 uses the raw values, and every other trace maps them through its own origin
            // and span. The two flags record whether all traces share origin, span, weight and
            // unit marker.
            computeGridLine(startValue, stepValue, 0);
            for (index = 1; index < pointCount; ++index) {
                int run = index;
                computeGridLine((startValue - origins[index]) / 1.0 / spans[index], stepValue / spans[index], run);
                if (origins[index] != origins[index - 1] || spans[index] != spans[index - 1] || weights[index] != weights[index - 1]) {
                    allSame = false;
                }
                if (markers[index] != markers[index - 1] || weights[index] != weights[index - 1]) {
                    uniformStep = false;
                }
            }
        }
        if (stepValue != 0.0) {
            textPaint.setColor(style.valueColor);
            fillPaint.setColor(style.gridColor);
            if (isUsable()) {
                textPaint.setColor(colors[0]);
            }
            // Values are walked as longs in millionths; for example, step 0.5 with viewHeight 2.2
            // starts at 500000 * (4 + 2) = 3000000, that is 3.0.
            long value = (long) (stepValue * 1000000.0 * ((int) (viewHeight / stepValue) + 2));
            maxLabelLength = 0;
            labelY = host.valueToY((double) value / 1000000.0);
            float labelMargin = DrawUtils.dpToPx(5.0f);
            labelX = Helpers.scaledOffsetF(left, DrawUtils.dpToPx(6.0f), 2.0f, labelMargin);
            // Lines go top to bottom: labelY grows by labelStep while the value drops one step,
            // until the plot bottom.
            while (labelY <= plotBottom) {
                if (labelY >= top && labelY <= plotBottom) {
                    double v = Math.abs((double) value / 1000000.0);
                    float lx = left;
                    float rx = plotRight;
                    float y = (float) labelY;
                    // A line within 1e-4 of zero uses strokePaint, so the zero level is drawn with
                    // a different paint from other grid lines.
                    if (v < 1.0E-4f) {
                        canvas.drawLine(lx, y, rx, y, strokePaint);
                    } else {
                        canvas.drawLine(lx, y, rx, y, fillPaint);
                    }
                    // Labels are skipped within 1.5 text ascents of the top edge.
                    if (style.showLabels && labelY > top + textAscent * 1.5) {
                        // Dividing by weights[0] applies trace 0's unit weight, 1 or 0.001, before
                        // converting back from millionths; the longest string is kept in footer
                        // for width measurement.
                        unit = NumberFormat2.formatPlain((long) ((double) value / weights[0]) / 1000000.0);
                        if (unit.length() > maxLabelLength) {
                            maxLabelLength = unit.length();
                            footer = unit;
                        }
                        canvas.drawText(unit, (float) labelX, (float) labelY, textPaint);
                    }
                }
                labelY += labelStep;
                value = (long) (value - stepValue * 1000000.0);
            }
        }

        // When traces differ in scaling, each trace after the first gets its own label column,
        // with the shared value converted through its origin, weight and span.
        if (!allSame) {
            for (index = 1; index < pointCount; ++index) {
                int run = index;
                if (stepValue != 0.0) {
                    textPaint.setColor(colors[run]);
                    long value = (long) (stepValue * 1000000.0 * ((int) (viewHeight / stepValue) + 2));
                    labelY = host.valueToY(startValue);
                    // Traces 2 and 3 are shifted down by labelOffset, and traces 1 and 3 sit right
                    // of the plot, so up to four columns are kept apart.
                    if (run == 2 || run == 3)
                        labelY += style.labelOffset;
                    if (run == 1 || run == 3) {
                        float labelMargin = plotRight;
                        labelX = Helpers.scaledOffsetF(canvas.getWidth() - DrawUtils.dpToPx(6.0f), plotRight, 2.0f, labelMargin);
                    } else {
                        float labelMargin = DrawUtils.dpToPx(5.0f);
                        labelX = Helpers.scaledOffsetF(left, DrawUtils.dpToPx(6.0f), 2.0f, labelMargin);
                    }
                    while (labelY <= plotBottom) {
                        // These columns use a fixed 32 dp top margin instead of the ascent-based
                        // one.
                        if (labelY >= top && labelY <= plotBottom && (style.showLabels && (labelY > top + DrawUtils.dpToPx(32.0f)))) {
                            unit = NumberFormat2.formatPlain((long) ((value - origins[run] * 1000000.0) / weights[run] / spans[run]) / 1000000.0);
                            canvas.drawText(unit, (float) labelX, (float) labelY, textPaint);
                            if (unit.length() > maxLabelLength) {
                                maxLabelLength = unit.length();
                                footer = unit;
                            }
                        }
                        labelY += labelStep;
                        value = (long) (value - stepValue * 1000000.0);
                    }
                }
            }
        }
        labelY = host.baselineY;

        // A single caption is drawn when all traces share weight and marker; otherwise there is
        // one caption per trace, in fixed slots when isUsable holds or in a row otherwise.
        if (uniformStep) {
            float labelMargin = DrawUtils.dpToPx(5.0f);
            labelX = Helpers.scaledOffsetF(left, DrawUtils.dpToPx(6.0f), 2.0f, labelMargin);
            textPaint.setColor(style.valueColor);
            subtitle = NumberFormat2.unitSuffix(weights[0], markers[0]);
            canvas.drawText(subtitle, (float) labelX, (float) labelY, textPaint);
        } else if (isUsable()) {
            textPaint.setTextAlign(Paint.Align.LEFT);
            for (index = 0; index < pointCount; ++index) {
                textPaint.setColor(colors[index]);
                switch (index) {
                    case 0:
                        labelX = DrawUtils.dpToPx(6.0f);
                        break;
                    case 1:
                        labelX = plotRight + DrawUtils.dpToPx(1.0f);
                        break;
                    case 2:
                        labelX = DrawUtils.dpToPx(6.0f) + host.labelWidth * 2;
                        break;
                    case 3:
                        labelX = plotRight + host.labelWidth * 2;
                        break;
                }
                subtitle = NumberFormat2.unitSuffix(weights[index], markers[index]);
                canvas.drawText(subtitle, (float) labelX, (float) labelY, textPaint);
            }
            textPaint.setTextAlign(Paint.Align.CENTER);
        } else {
            subtitle = "";
            textPaint.setTextAlign(Paint.Align.LEFT);
            for (index = 0; index < pointCount; ++index) {
                textPaint.setColor(colors[index]);
                // The offset uses the previous trace's caption length because subtitle is
                // reassigned after it; for trace 0 subtitle is empty, giving just 6 dp.
                labelX = DrawUtils.dpToPx(6.0f) + index * host.labelWidth * (subtitle.length() + 1);
                subtitle = NumberFormat2.unitSuffix(weights[index], markers[index]);
                canvas.drawText(subtitle, (float) labelX, (float) labelY, textPaint);
            }
            textPaint.setTextAlign(Paint.Align.CENTER);
        }

        // The footer's width plus host padding becomes the axis width, and a change in it or in
        // the longest label length requests a relayout.
        yOffset = textPaint.measureText(footer);
        int newWidth = (int) Math.round(yOffset) + host.padding;
        if (newWidth != sampleIndex || maxLabelLength != tickCount) {
            sampleIndex = newWidth;
            tickCount = maxLabelLength;
            needsRelayout = true;
        }
        // In delay mode, vertical divisions are captioned with a page number and the time per
        // division instead of per-line seconds.
        if (settings.hasDelay) {
            int scrollFactor = settings.delayCount;
            fillPaint.setColor(style.gridColor);
            gridStepPx = DrawUtils.roundSignificant(viewRange / (double) textSize);
            if (gridStepPx != 0.0) {
                textPaint.setColor(style.textColor);
                // offsetFraction aligns lines to multiples of the step; for example, scrollOffset
                // 2.3 with step 1 gives 0.3, so the first candidate lies 0.3 step left of the edge
                // and moves right one step.
                double deltaPx = gridStepPx * (double) plotWidth / viewRange;
                double offsetFraction = scrollOffset % gridStepPx;
                labelX = left - (double) plotWidth * offsetFraction / viewRange;
                index = 0;
                lineIndex = 0;
                if (labelX <= left) {
                    labelX += deltaPx;
                    ++index;
                }
                // counter is the sample index at the left edge; dividing it by delayCount gives a
                // zero-based page, which is printed one-based.
                int counter = (int) (host.pixelToTime(left) / settings.secondsPerSample);
                labelY = host.baselineY;
                while (labelX < plotRight) {
                    lineOffset = (double) index * gridStepPx + scrollOffset - offsetFraction;
                    // A line at time zero is drawn alone with strokePaint; the others are packed
                    // four floats each into buffer for one drawLines call.
                    if (Math.abs(lineOffset) < 1.0E-6f) {
                        canvas.drawLine((float) labelX, top, (float) labelX, plotBottom, strokePaint);
                    } else {
                        buffer[lineIndex] = (float) labelX;
                        buffer[lineIndex + 1] = top;
                        buffer[lineIndex + 2] = (float) labelX;
                        buffer[lineIndex + 3] = plotBottom;
                        lineIndex += 4;
                    }
                    labelX += deltaPx;
                    ++index;
                }
                canvas.drawLines(buffer, 0, lineIndex, fillPaint);
                labelPaint.setTextAlign(Paint.Align.LEFT);
                // A delayCount of zero or less would divide by zero, so Page 1 is shown instead.
                if (scrollFactor > 0) {
                    canvas.drawText("Page " + (counter / scrollFactor + 1), host.pageLabelX, (float) host.baselineY, labelPaint);
                } else {
                    canvas.drawText("Page 1", host.pageLabelX, (float) host.baselineY, labelPaint);
                }
                labelPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(NumberFormat2.formatWithUnit(gridStepPx, 1).concat("/div"), host.scaleLabelX, (float) host.baselineY, labelPaint);
            }
        } else {
            fillPaint.setColor(style.gridColor);
            gridStepPx = DrawUtils.roundSignificant(viewRange / (double) textSize);
            if (gridStepPx != 0.0) {
                textPaint.setColor(style.textColor);
                double deltaPx = gridStepPx * (double) plotWidth / viewRange;
                double offsetFraction = scrollOffset % gridStepPx;
                labelX = left - (double) plotWidth * offsetFraction / viewRange;
                index = 0;
                lineIndex = 0;
                if (labelX <= left) {
                    labelX += deltaPx;
                    ++index;
                }
                // The base is one below the first line's time rounded up; for example, a first
                // line at 12.5 s gives ceil(12.5) - 1 = 12.
                unitDigits = (int) Math.ceil(host.pixelToTime((float) labelX)) - 1;
                lineOffset = labelX;
                // The loop steps past the right edge, then backs off one step to find the last
                // visible line.
                while (lineOffset < plotRight) {
                    lineOffset += deltaPx;
                }
                lineOffset -= deltaPx;
                int digitsEnd = (int) host.pixelToTime((float) lineOffset);
                // If the first and last lines lie within two seconds of the base, labels are
                // relative to it and the caption reads, for example, 12s; otherwise plain seconds
                // are shown with caption s.
                if (unitDigits + 2 >= digitsEnd) {
                    useCommonUnit = true;
                    unitSuffix = Helpers.appendInt(new StringBuilder(), unitDigits, "s");
                } else {
                    useCommonUnit = false;
                    unitDigits = 0;
                    unitSuffix = "s";
                }
                labelY = host.baselineY;
                while (labelX < (double) plotRight) {
                    lineOffset = gridStepPx * index + scrollOffset - offsetFraction;
                    if (Math.abs(lineOffset) < 1.0E-6f) {
                        canvas.drawLine((float) labelX, top, (float) labelX, plotBottom, strokePaint);
                    } else {
                        buffer[lineIndex] = (float) labelX;
                        buffer[lineIndex + 1] = top;
                        buffer[lineIndex + 2] = (float) labelX;
                        buffer[lineIndex + 3] = plotBottom;
                        lineIndex += 4;
                    }
                    // Labels start only 60 px right of the plot edge; closer lines may instead
                    // show a whole-second marker.
                    if (labelX > left + 60.0f) {
                        // In common-unit mode, a line more than one second past the base advances
                        // the base and prints its full value with labelPaint; other lines print
                        // their offset from the base.
                        if (useCommonUnit && Math.abs(lineOffset - (double) unitDigits) > 1.0) {
                            ++unitDigits;
                            unit = Helpers.appendTexts(new StringBuilder(), numberFormat.format2(lineOffset, true), "s");
                            canvas.drawText(unit, (float) labelX, (float) host.baselineY, labelPaint);
                        } else {
                            unit = numberFormat.format2(lineOffset - unitDigits, true);
                            canvas.drawText(unit, (float) labelX, (float) host.baselineY, textPaint);
                        }
                        // The first drawn label sets frameCount to 1.5 ascents and requests a
                        // relayout once.
                        if (frameCount == 0) {
                            frameCount = Math.round(textAscent + 0.5f * textAscent);
                            needsRelayout = true;
                        }
                    } else if (Math.abs(lineOffset - (double) unitDigits - 1.0) < 1.0E-4f) {
                        unit = Helpers.appendInt(new StringBuilder(), (int) lineOffset, "s");
                        canvas.drawText(unit, (float) labelX, (float) host.baselineY, labelPaint);
                        unitSuffix = null;
                    }
                    labelX += deltaPx;
                    ++index;
                }
                canvas.drawLines(buffer, 0, lineIndex, fillPaint);
                labelPaint.setTextAlign(Paint.Align.CENTER);
                if (unitSuffix != null) {
                    canvas.drawText(unitSuffix, host.pageLabelX, (float) host.baselineY, labelPaint);
                }
            }
        }
        super.draw(host, canvas);
        // Code 9 is sent only when the host has no layout pending; otherwise the flag stays set
        // and is tried again on the next draw.
        if (needsRelayout) {
            if (!host.isLayoutRequested()) {
                needsRelayout = false;
                host.notifyListeners(9);
            }
        }
    }
    // endregion

    // region Helpers
    public final void computeGridLine(double stepY, double width, int series) {
        // The weight defaults to 1 and drops to 0.001 only when the start is under 1 in magnitude
        // and within 1 of twelve steps; for example, start 0.6 with width 0.05 gives |0.6 - 0.6| =
        // 0.
        weights[series] = 1.0;
        if (Math.abs(stepY) < 1.0 && Math.abs(stepY - (width * 12.0)) < 1.0) {
            weights[series] = 0.001;
        }
    }
    // endregion

    // region Accessors
    @Override
    public final double getMaxScale() {
        // Returns the vertical step from the last recomputation, which is 0 before any active
        // draw.
        return stepValue;
    }
    // endregion
}
