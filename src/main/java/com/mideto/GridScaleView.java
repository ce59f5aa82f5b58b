/*
 * Paints the value grid of a ScopeView chart: horizontal lines with value labels for each axis,
 * unit captions, and vertical time lines, then runs the inherited draw and a roll-mode marker.
 * Each draw reads the view minimum, the viewport yMin and two spans from the touch controller, and
 * sets dirty when either span differs from the last one seen. While dirty, it rounds the spans
 * into maxScale and minScale, rebuilds the title and checks whether all axes match. Label lengths
 * are tracked while drawing; a change updates the axis width and notifies listeners with code 9
 * once dragging stops.
 */
package com.mideto;

import android.graphics.Canvas;
import android.graphics.Paint;

public class GridScaleView extends ChartRenderer {
    public double textX;
    public double textY;
    public double gridStart;
    public int lineIndex;
    /**
     * Length in characters of the longest label drawn this frame, compared with tickCount to
     * detect a width change.
     */
    public int maxLabelLength = 0;
    public final RollModeOverlay markerOverlay;
    public int lineCount;
    /**
     * Minimum X of the view, used to phase the vertical lines against multiples of minScale.
     */
    public volatile double viewOffset;
    /**
     * Taken from viewport.yMin; the first horizontal line is placed two steps past it.
     */
    public volatile double viewSpan;
    /**
     * Spans from the previous frame; a difference from the current span sets dirty.
     */
    public volatile double lastScaleValue;
    public volatile double lastOffsetValue;
    /**
     * The span held in lastOffsetValue is cut into about 8 steps and the one in lastScaleValue
     * into about 10, before significant-digit rounding.
     */
    public double horizontalSpan, verticalSpan, spacing, scaleFactor = 8, scaleMultiplier = 10;
    /**
     * layoutChanged is set when the label width changes and cleared only once listeners are told,
     * outside a drag.
     */
    public boolean dirty = true, layoutChanged;
    public String label, longestLabel = "";

    public GridScaleView(ScopeView view) {
        super(view);
        new AdaptiveNumberFormat().chart = host.touchController;
        subtitle = "V";
        lineWidth = 1;
        setGridVisible(false);
        markerOverlay = new RollModeOverlay(this);
    }

    @Override
    public final void draw(ScopeView view, Canvas canvas) {
        viewOffset = view.touchController.getMinX(false);
        viewSpan = view.touchController.viewport.yMin;
        // Scale grid with zoom
        horizontalSpan = view.touchController.getXRange(false);
        if (lastScaleValue != horizontalSpan) {
            lastScaleValue = horizontalSpan;
            dirty = true;
        }
        verticalSpan = view.touchController.getNegativeXRange();
        if (lastOffsetValue != verticalSpan) {
            lastOffsetValue = verticalSpan;
            dirty = true;
        }
        if (dirty) {
            // Find suitable grid scale
            maxScale = DrawUtils.roundSignificant(lastOffsetValue / scaleFactor);
            spacing = view.valueToHeight(maxScale);

            double step = DrawUtils.roundSignificant(lastScaleValue / scaleMultiplier);
            // Code 8 is sent only when the rounded time step actually changes.
            if (step != minScale) {
                minScale = step;
                host.notifyListeners(8);
            }

            // Use the minimum scale for axis
            title = NumberFormat2.formatWithUnit(minScale, 1);
            if (pointCount > 1) {
                title = Helpers.newBuilderTexts(title, "  [ ").append(NumberFormat2.formatWithUnit(maxScale, markers[0])).toString();
                // Set other axis title if available
                for (lineIndex = 1; lineIndex < pointCount; ++lineIndex) {
                    title = Helpers.newBuilderTexts(title, " | ").append(NumberFormat2.formatWithUnit(maxScale * spans[lineIndex], markers[lineIndex])).toString();
                }
                title = Helpers.concatTwo(title, " ]");
            } else {
                title = Helpers.newBuilderTexts(title, "  ").append(NumberFormat2.formatWithUnit(maxScale, markers[0])).toString();
            }

            // Detect if all axes are identical or not
            allSame = true;    // all axis attributes are the same
            uniformStep = true;        // axis increments are the same

            // Find offset of starting grid line (the last one)
            gridStart = (((int) (viewSpan / maxScale) + 2) * maxScale);

            updateMultiplier(gridStart, maxScale, 0);

            // Find multipliers for the other axes
            for (lineIndex = 1; lineIndex < pointCount; ++lineIndex) {
                // Convert logical value of this axis to labels
                updateMultiplier((gridStart - origins[lineIndex]) / 1.0 / spans[lineIndex], maxScale / spans[lineIndex], lineIndex);
                // Check if all are the same
                if (origins[lineIndex] != origins[lineIndex - 1] || spans[lineIndex] != spans[lineIndex - 1] || weights[lineIndex] != weights[lineIndex - 1])
                    allSame = false;
                if (markers[lineIndex] != markers[lineIndex - 1] || weights[lineIndex] != weights[lineIndex - 1])
                    uniformStep = false;
            }
        }

        // Horizontal grid lines and labels of the first axis, from the top down
        if (maxScale != 0.0) {
            fillPaint.setColor(style.gridColor);
            if (isUsable()) textPaint.setColor(colors[0]);
            else textPaint.setColor(style.textColor);

            // n is the grid value times 1e6, truncated to long, and starts at the same value as
            // gridStart; each line moves textY down by spacing and n down by one step.
            long n = (long) (maxScale * 1e6 * ((int) (viewSpan / maxScale) + 2));
            textY = host.valueToY(n / 1.0e6);
            maxLabelLength = 0;
            textX = Helpers.scaledOffsetF(left, DrawUtils.dpToPx(6.0f), 2.0f, DrawUtils.dpToPx(5.0f));
            // Lines above top are not drawn but still advance n, so values stay aligned with
            // positions.
            while (textY <= plotBottom) {
                if (textY >= top && textY <= plotBottom) {
                    // A value within 1e-5 of zero is drawn with strokePaint instead of the grid
                    // paint.
                    if (Math.abs(n / 1.0e6) < 0.00001f) {
                        // Make zero stronger
                        canvas.drawLine(left, (float) textY, plotRight, (float) textY, strokePaint);
                    } else {
                        canvas.drawLine(left, (float) textY, plotRight, (float) textY, fillPaint);
                    }
                    // Labels are skipped within 1.5 text ascents of the top edge.
                    if (style.showLabels && (textY > (top + textAscent * 1.5))) {
                        // With weight 0.001 the label shows thousandths, e.g. n = 500000 gives
                        // 500000 / 0.001 / 1e6 = 500.
                        label = NumberFormat2.formatPlain((long) (n / weights[0]) / 1.0e6);
                        if (label.length() > maxLabelLength) {
                            maxLabelLength = label.length();
                            longestLabel = label;
                        }
                        canvas.drawText(label, (float) (textX), (float) (textY), textPaint);
                    }
                }
                textY += spacing;
                n = (long) (n - maxScale * 1e6);
            }
        }

        // Draw additional horizontal axes if used
        if (!allSame) {
            for (lineIndex = 1; lineIndex < pointCount; lineIndex++) {
                if (maxScale != 0.0) {
                    textPaint.setColor(colors[lineIndex]);
                    long n = (long) (maxScale * 1e6 * ((int) (viewSpan / maxScale) + 2));
                    textY = host.valueToY(gridStart);
                    if (lineIndex == 2 || lineIndex == 3) {
                        textY += style.labelOffset;
                    }
                    if (lineIndex == 1 || lineIndex == 3) {
                        textX = Helpers.scaledOffsetF(canvas.getWidth() - DrawUtils.dpToPx(6.0f), plotRight, 2.0f, plotRight);
                    } else {
                        textX = Helpers.scaledOffsetF(left, DrawUtils.dpToPx(6.0f), 2.0f, DrawUtils.dpToPx(5.0f));
                    }
                    while (textY <= plotBottom) {
                        if (textY >= top && textY <= plotBottom) {
                            if (style.showLabels && (textY > (top + DrawUtils.dpToPx(32)))) {
                                // Converts the shared grid value into this axis: subtract the
                                // origin in millionths, then divide by weight and span.
                                label = NumberFormat2.formatPlain((long) ((n - origins[lineIndex] * 1e6) / weights[lineIndex] / spans[lineIndex]) / 1.0e6);
                                canvas.drawText(label, (float) (textX), (float) (textY), textPaint);
                                if (label.length() > maxLabelLength) {
                                    maxLabelLength = label.length();
                                    longestLabel = label;
                                }
                            }
                        }
                        textY += spacing;
                        n = (long) (n - maxScale * 1e6);
                    }
                }
            }
        }

        // Draw multiplier label, based on whether all axes share the same increment or not
        textY = host.baselineY;
        if (uniformStep) {
            // The increment is the same for all axis
            textX = Helpers.scaledOffsetF(left, DrawUtils.dpToPx(6.0f), 2.0f, DrawUtils.dpToPx(5.0f));
            textPaint.setColor(style.textColor);
            subtitle = NumberFormat2.unitSuffix(weights[0], markers[0]);
            canvas.drawText(subtitle, (float) (textX), (float) (textY), textPaint);
        } else if (isUsable()) {
            // Each axis has its own increment
            textPaint.setTextAlign(Paint.Align.LEFT);
            // Draw different text labels from left to right
            for (lineIndex = 0; lineIndex < pointCount; ++lineIndex) {
                textPaint.setColor(colors[lineIndex]);
                switch (lineIndex) {
                    case 0:
                        // Fixed positions cover axes 0 to 3; any higher index keeps the previous
                        // textX.
                        textX = (DrawUtils.dpToPx(6.0f));
                        break;
                    case 1:
                        textX = (plotRight + DrawUtils.dpToPx(1.0f));
                        break;
                    case 2:
                        textX = (DrawUtils.dpToPx(6.0f) + host.labelWidth * 2);
                        break;
                    case 3:
                        textX = (plotRight + host.labelWidth * 2);
                        break;
                }
                subtitle = NumberFormat2.unitSuffix(weights[lineIndex], markers[lineIndex]);
                canvas.drawText(subtitle, (float) (textX), (float) (textY), textPaint);
            }
            textPaint.setTextAlign(Paint.Align.CENTER);
        } else {
            // Each axis has its own increment
            subtitle = "";
            textPaint.setTextAlign(Paint.Align.LEFT);
            // Draw different text labels from left to right
            for (lineIndex = 0; lineIndex < pointCount; ++lineIndex) {
                textPaint.setColor(colors[lineIndex]);
                textX = DrawUtils.dpToPx(6.0f);
                // Offset is the axis index times one more than the previous caption's length, in
                // labelWidth units; e.g. axis 1 after a 3-character caption starts 4 * labelWidth
                // past 6 dp.
                textX += (subtitle.length() + 1) * lineIndex * host.labelWidth;
                subtitle = NumberFormat2.unitSuffix(weights[lineIndex], markers[lineIndex]);
                canvas.drawText(subtitle, (float) (textX), (float) (textY), textPaint);
            }
            textPaint.setTextAlign(Paint.Align.CENTER);
        }

        // Update Y-axis width if needed
        if (maxLabelLength != tickCount) {
            // Measure longest label
            horizontalSpan = textPaint.measureText(longestLabel);
            // Set width based on length and paddings
            sampleIndex = (int) Math.round(horizontalSpan) + view.padding;
            tickCount = maxLabelLength;
            // Redraw everything if changing width
            layoutChanged = true;
        }

        // Vertical grid lines
        fillPaint.setColor(style.gridColor);

        // Start at grid line
        if (minScale != 0.0) {
            textPaint.setColor(style.valueColor);
            // s is the pixel gap between vertical lines and offset is the view minimum's remainder
            // within one step, e.g. plotWidth 800, minScale 1, span 10 and viewOffset 2.5 give s =
            // 80, textX = left - 40, then left + 40 with lineIndex 1.
            double s = plotWidth * minScale / lastScaleValue;
            double offset = viewOffset % minScale;
            textX = left - (plotWidth * offset / lastScaleValue);
            lineIndex = 0;
            lineCount = 0;
            if (textX < left) {
                textX += s;
                lineIndex = 1;
            }
            while (textX < plotRight) {
                // The line's time value is viewOffset - offset + lineIndex * minScale; within
                // 1e-10 of zero it gets strokePaint.
                if (Math.abs((lineIndex * minScale + viewOffset) - offset) < 0.0000000001f) {
                    // Zero line is drawn stronger
                    canvas.drawLine((float) (textX), top, (float) (textX), plotBottom, strokePaint);
                } else {
                    // Other lines are collected and drawn in one call
                    buffer[lineCount++] = (float) (textX);
                    buffer[lineCount++] = top;
                    buffer[lineCount++] = (float) (textX);
                    buffer[lineCount++] = plotBottom;
                }
                textX += s;
                lineIndex++;
            }
            // Draw the collected lines
            canvas.drawLines(buffer, 0, lineCount, fillPaint);
        }

        super.draw(view, canvas);

        RollModeOverlay overlay = markerOverlay;
        if (overlay.dirty) {
            // Marker sits at the X of overlay.offset and is drawn only at or right of leftPad, 30
            // pixels left to 20 right of it, between the host pads, clipped to the view bounds.
            overlay.index = (int) view.timeToX(overlay.offset);
            if (overlay.index >= view.leftPad) {
                overlay.bounds.left = overlay.index - 30;
                overlay.bounds.right = overlay.index + 20;
                overlay.bounds.top = (int) overlay.owner.host.topPad;
                overlay.bounds.bottom = (int) overlay.owner.host.bottomPad;
                overlay.rollLineDrawable.setBounds(overlay.bounds);
                canvas.save();
                canvas.clipRect(view.bounds);
                overlay.rollLineDrawable.draw(canvas);
                canvas.restore();
            }
        }

        // While dragging, code 9 is held back; layoutChanged stays set, so a later frame sends it.
        if (layoutChanged && !view.touchController.dragging) {
            layoutChanged = false;
            host.notifyListeners(9);
        }
    }

    // Labels switch to 1/1000 units when values and step are small
    public final void updateMultiplier(double start, double step, int index) {
        weights[index] = 1.0;
        if (Math.abs(start) < 1.0) {
            if (Math.abs(start - step * 12.0) < 1.0) {
                weights[index] = 0.001;
            }
        }
    }
}
