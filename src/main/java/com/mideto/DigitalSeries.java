/*
 * Draws up to five digital channels from a shared byte buffer onto a ScopeView as stepped traces.
 * The traces are stacked below a draggable "D" cursor, and channels that have a module get extra
 * rows beneath them. On layer 1, drawMarker calls updateLayout to place each channel's rows, turns
 * the visible samples into line segments, draws them, and then passes each module its row
 * rectangles and sample range through renderFrame. Layer 2 draws the cursor. The bounds,
 * labelBounds, textHeight and paint settings are shared mutable state, so drawMarker must set the
 * row rectangles before any module draws into them.
 */
package com.mideto;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.mideto.hscope.App;
import com.mideto.hscope.R;
import com.mideto.hscope.graph.ScrollerGraphView;

import java.nio.ByteBuffer;

public class DigitalSeries implements Trace, ScopeUpdateCallback  {
    public final ScopeView chart;
    public final DigitalChannels parentGroup;
    public final ModuleManager model;
    public final Paint linePaint;
    public final Paint labelPaint;
    /**
     * Copied from parentGroup.dataLength at the start of each trace pass; it caps how far into the
     * buffer samples are read.
     */
    public int lastIndex = 0;
    public boolean visible;
    public boolean dragging;
    public double cursorValue;
    /**
     * Sample i sits at time i * timeScale + timeOffset; indexOf is the inverse of this mapping.
     */
    public double timeScale;
    public double timeOffset;

    public int textHeight;
    public int textSize;
    public int charWidth;
    public boolean darkTheme = false;

    public final ColorPair[] channelColors;
    public final Paint fillPaint;
    public final Paint cursorPaint;
    public final Paint gridPaint;
    public final Paint textPaint;

    /**
     * The parent group's buffer holds one byte per sample, and bit n of that byte is the level of
     * channel n.
     */
    public final ByteBuffer dataBuffer;
    public float pixelX;
    public double windowEnd;
    public double windowStart;

    public final RectF bounds;
    public final RectF labelBounds;

    /**
     * Each enabled flag gives the channel a row in updateLayout and a trace in drawMarker.
     */
    public final boolean[] channelEnabled;

    public int activeChannels;
    /**
     * The sample step used when building traces: 1 normally, larger when several samples share one
     * pixel.
     */
    public int stride;
    /**
     * Per-channel line endpoints as x0,y0,x1,y1 groups, ready for Canvas.drawLines; sampleCounts
     * holds how many floats are filled.
     */
    public final float[][] samples;
    public final int[] sampleCounts;

    /**
     * Pixels per sample, computed from timeScale in drawMarker and also reused by measureText.
     */
    public float scaleFactor;
    public float leftEdge;
    public final Path path;

    public double maxValue;
    public int activeIndex = 0;

    /**
     * The row metrics are recalculated on every layer-1 draw by updateLayout; the constructor only
     * seeds them.
     */
    public float rowSpacing;
    public float rowGap;
    public float labelGap;
    public float rowHeight;
    public float yPos;
    public float markerX;

    public final PointF touchPoint = new PointF();
    public int channelIndex;

    public int bitIndex;
    public float markerY;

    public DigitalSeries(ScopeView chart, DigitalChannels parentGroup) {
        visible = false;
        dragging = false;
        cursorValue = 0d;

        this.chart = chart;
        this.parentGroup = parentGroup;
        this.model = parentGroup.channelIo;
        // A TaskRunner for this series is registered with the parent group's listeners.
        TaskRunner occ = new TaskRunner(this, 1);
        parentGroup.listeners.add(occ);
        // Shares the parent group's buffer rather than holding its own, so new data is seen
        // without copying.
        this.dataBuffer = this.parentGroup.dataBuffer;

        channelEnabled = new boolean[5];

        linePaint = MathUtils.makePaint(Color.WHITE, Paint.Style.STROKE, 1f, 0xFF);
        labelPaint = MathUtils.makeViewTextPaint(this.chart, Color.BLACK, "bender.ttf", 12f, 0xFF);
        labelPaint.setTextAlign(Paint.Align.CENTER);

        // Initial per-channel colour pairs; applyTheme overwrites them right away according to the
        // background setting.
        channelColors = new ColorPair[] {
                new ColorPair("#05d6ff", "#0f2226"),
                new ColorPair("#00ed7a", "#0f261b"),
                new ColorPair("#ffb424", "#261e0f"),
                new ColorPair("#e76100", "#26190f"),
                new ColorPair("#e76100", "#26190f")
        };

        fillPaint = MathUtils.makePaint(Color.WHITE, Paint.Style.FILL, 1f, 0xFF);
        cursorPaint = MathUtils.makePaint(Color.WHITE, Paint.Style.FILL, 1f, 0xFF);
        gridPaint = MathUtils.makePaint(Color.GRAY, Paint.Style.FILL, 2f, 150);
        textPaint = MathUtils.makePaint(Color.BLACK, Paint.Style.FILL, 30f, 0xFF);
        // Text size comes from setting 13; linePaint uses 0.8 of it.
        textPaint.setTextSize(Config.getSetting(13));
        textPaint.setTextAlign(Paint.Align.CENTER);

        int baseTs = Config.getSetting(13);
        linePaint.setTextSize((float) (baseTs * 0.8));
        textPaint.setTextSize(baseTs);

        new Path();
        this.path = new Path();
        this.bounds = new RectF();
        this.labelBounds = new RectF();

        // Each channel can hold 18000 floats, which is 4500 line segments, per frame.
        this.samples = new float[5][18000];
        this.sampleCounts = new int[5];
        activeChannels = 0;
        new Path();
        this.rowSpacing = MathUtils.dpToPx(32f);
        this.rowGap = MathUtils.dpToPx(32f) * 0.8f;
        this.labelGap = this.rowSpacing - this.rowGap;

        // The theme is applied before registering, so the first draw already uses the right
        // palette.
        applyTheme();
        this.chart.addListener(this);
    }

    /**
     * Draws a rounded block between sample indexes group and level into labelBounds, the lower
     * module row. Its top and bottom must already have been set by drawMarker.
     */
    public final void drawBlock(ScopeView chart, Canvas canvas, ColorItem colorItem) {
        labelBounds.left = (float) chart.timeToX(colorItem.group * timeScale + timeOffset);
        labelBounds.right = (float) chart.timeToX(colorItem.level * timeScale + timeOffset);

        // Blocks narrower than 2 pixels are skipped entirely, label included.
        if (!(labelBounds.width() < 2)) {
            linePaint.setStyle(Paint.Style.FILL);
            linePaint.setColor(colorItem.color);
            float cornerRadius = 6f;
            canvas.drawRoundRect(labelBounds, cornerRadius, cornerRadius, linePaint);

            linePaint.setColor(Color.BLACK);
            linePaint.setStyle(Paint.Style.STROKE);
            canvas.drawRoundRect(labelBounds, cornerRadius, cornerRadius, linePaint);
            linePaint.setStyle(Paint.Style.FILL);

            labelPaint.setColor(Color.BLACK);

            if (colorItem.label != null && !colorItem.label.isEmpty()) {
                // A label is drawn only if the block is wider than a tenth of the label's
                // full-size width. When it does not fit, the text size is scaled in proportion.
                // Example: charWidth 10 and a 5-character label give a full width of 50; a 30 px
                // block uses 0.6 * textSize, and a 4 px block draws no label.
                if (labelBounds.width() > charWidth * colorItem.label.length() / 10f) {
                    if (labelBounds.width() >= charWidth * (colorItem.label.length())) {
                        labelPaint.setTextSize(textSize);
                        textHeight = MathUtils.getTextHeight(labelPaint);
                    } else {
                        labelPaint.setTextSize(labelBounds.width() / (charWidth * colorItem.label.length()) * textSize);
                        textHeight = MathUtils.getTextHeight(labelPaint);
                    }
                    // Adding half the text height to centerY centres the text vertically;
                    // textHeight / 2 is integer division.
                    canvas.drawText(colorItem.label, labelBounds.centerX(), labelBounds.centerY() + textHeight / 2, labelPaint);
                }
            }
        }
    }

    /**
     * Draws only the label of a span in bounds, pinning it with an arrow at the side where the
     * span runs off the plot.
     */
    public final void drawLabel(ScopeView chart, Canvas canvas, ColorItem colorItem) {
        // Spans whose end index is not past their start draw nothing.
        if (colorItem.level <= colorItem.group) return;

        bounds.left = (float) chart.timeToX(colorItem.group * timeScale + timeOffset);
        bounds.right = (float) chart.timeToX(colorItem.level * timeScale + timeOffset);

        labelPaint.setColor(colorItem.selectedColor);

        // If the span starts left of the trace area, the label is drawn 48dp inside the left edge
        // with a left arrow. If it ends past rightPad, it is drawn 48dp inside the right edge with
        // a right arrow.
        if (bounds.left < leftEdge) {
            canvas.drawText("\u2190 " + colorItem.label, leftEdge + MathUtils.dpToPx(48), bounds.centerY() + textHeight / 2, labelPaint);
        } else if (bounds.right > chart.rightPad) {
            canvas.drawText(Helpers.concatTwo(colorItem.label, " \u2192"), chart.rightPad - MathUtils.dpToPx(48), bounds.centerY() + textHeight / 2, labelPaint);
        } else {
            canvas.drawText(colorItem.label, bounds.centerX(), bounds.centerY() + textHeight / 2, labelPaint);
        }
    }

    @Override
    public final void drawSeries(ScrollerGraphView c, Canvas canvas) {

    }

    /**
     * Draws the arrow-shaped "D" cursor at the left padding, at the y of cursorValue. While
     * dragging, it also draws a horizontal guide line.
     */
    public final void drawCursor(ScopeView chart, Canvas canvas) {
        path.reset();
        markerY = (float) chart.valueToY(cursorValue);

        // The marker is hidden when its half-height of textHeight would cross the chart's top or
        // bottom padding.
        if (markerY - chart.textHeight < chart.topPad || markerY + chart.textHeight > chart.bottomPad) {
            return;
        }
        markerX = chart.leftPad;

        // Arrow-shaped marker pointing right
        path.moveTo(markerX - chart.textHeight / 2, markerY - chart.textHeight);
        path.lineTo(markerX + chart.textHeight, markerY - chart.textHeight);
        path.lineTo(markerX + 2 * chart.textHeight, markerY);
        path.lineTo(markerX + chart.textHeight, markerY + chart.textHeight);
        path.lineTo(markerX - chart.textHeight / 2, markerY + chart.textHeight);

        if (dragging) {
            canvas.drawLine(leftEdge, markerY, (float) chart.rightPad, markerY, gridPaint);
        }

        linePaint.setColor(channelColors[0].startColor);
        linePaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, linePaint);
        chart.fillPaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, chart.fillPaint);
        canvas.drawText("D", markerX + chart.textHeight / 2, markerY + chart.textHeight / 2, textPaint);
        chart.fillPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public final float[] getData() {
        return null;
    }

    @Override
    public final String getUnits() {
        return null;
    }

    @Override
    public final String getTitle() {
        return null;
    }

    @Override
    public final boolean isEmpty() {
        return false;
    }

    @Override
    public final double getStep() {
        // The step reported is the same as getWidth, the value just below the channel stack.
        return getWidth();
    }

    @Override
    public final void drawLabels(Canvas c) {

    }

    @Override
    public final double valueAt(int index) {
        if (index == 100)
            return 1;
        else
            return 0;
    }

    @Override
    public final boolean isEnabled() {
        return visible;
    }

    @Override
    public final double getWidth() {
        // Gives the value at the bottom of the stack: the cursor value minus the height of all
        // channel and module rows in value units. Example: cursorValue 10, 2 channels,
        // model.activeCount 1 and rowHeight 0.5 give 10 - 1 - 0.5 = 8.5.
        return cursorValue - activeChannels * rowHeight - model.activeCount * rowHeight;
    }

    @Override
    public final double getRms() {
        // Like getWidth, but with the stack height widened by 1.2; the example above gives 10 -
        // 1.5 * 1.2 = 8.2.
        return cursorValue - (activeChannels * rowHeight + model.activeCount * rowHeight) * 1.2d;
    }

    @Override
    public final double getRange() {
        return cursorValue;
    }

    @Override
    public final double getMaximum() {
        return 0;
    }

    @Override
    public final double getMinimum() {
        return maxValue;
    }

    @Override
    public final double getPeak() {
        return 0;
    }

    @Override
    public final double getAverage() {
        return cursorValue;
    }

    @Override
    public final double getSum() {
        return timeOffset;
    }

    @Override
    public final void setBounds(double minValue, double maxValue) {
    }

    @Override
    public final double getScale() {
        return cursorValue;
    }

    @Override
    public final double getOffset() {
        return cursorValue;
    }

    @Override
    public final float scaleValue(float value) {
        return 0;
    }

    @Override
    public final void setListener(ScopeView chart) {
    }

    @Override
    public final void onEvent(ChartView layout, int event) {
        // Only event code 11 is handled; it makes the series re-read the theme.
        if (event != 11) return;
        applyTheme();
    }

    public final void applyTheme() {
        // darkTheme copies Config's whiteBackground flag. When it is set, text turns white and the
        // channels use deeper colours with a white second colour; otherwise the bright colours on
        // dark tints return.
        darkTheme = Config.getInstance().whiteBackground;
        if (darkTheme) {
            textPaint.setColor(Color.WHITE);
            gridPaint.setColor(Color.BLACK);
            cursorPaint.setColor(Color.BLACK);
            fillPaint.setColor(Color.WHITE);

            channelColors[0].setColors("#0495b3", "#ffffff");
            channelColors[1].setColors("#00994f", "#ffffff");
            channelColors[2].setColors("#996b15", "#ffffff");
            channelColors[3].setColors("#994000", "#ffffff");
            channelColors[4].setColors("#994000", "#ffffff");

        } else {
            textPaint.setColor(Color.BLACK);
            gridPaint.setColor(Color.GRAY);
            fillPaint.setColor(App.context.getResources().getColor(R.color.topMenuAutomotiveBtnBack));

            channelColors[0].setColors("#05d6ff", "#0f2226");
            channelColors[1].setColors("#00ed7a", "#0f261b");
            channelColors[2].setColors("#ffb424", "#261e0f");
            channelColors[3].setColors("#e76100", "#26190f");
            channelColors[4].setColors("#e76100", "#26190f");
        }
    }

    @Override
    public final boolean onTouch(ScopeView chart, MotionEvent event, SparseArray activePointers) {
        // A hidden series never takes touches, so the event falls through to other handlers.
        if (!visible) return false;

        int actionIndex = event.getActionIndex();
        int pointerId = event.getPointerId(actionIndex);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    double valueScale = chart.grid.maxScale;
                    double targetValue = chart.pixelToValue(((PointF) activePointers.get(pointerId)).y);
                    // Snaps the cursor to a tenth of the grid's maxScale. Example: maxScale 5
                    // gives a step of 0.5, and a pointer at 1.37 gives round(2.74) = 3, so 1.5.
                    // Code 3 is sent to listeners on every move.
                    cursorValue = valueScale / 10 * Math.round(targetValue / (valueScale / 10));
                    chart.notifyListeners(3);
                }
                return dragging;

            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                if (!dragging) {
                    // The grab zone runs from 3dp left of leftPad to 48dp right of it, and within
                    // 26dp vertically of the cursor's y. A hit starts dragging and notifies with
                    // code 2.
                    if (((PointF) activePointers.get(pointerId)).x < chart.leftPad + MathUtils.dpToPx(48)
                            && ((PointF) activePointers.get(pointerId)).x > chart.leftPad - MathUtils.dpToPx(3)
                            && ByteUtils.approxEqualsWithin(((PointF) activePointers.get(pointerId)).y, chart.valueToY(cursorValue), MathUtils.dpToPx(26))) {

                        dragging = true;
                        double valueScale = chart.grid.maxScale;
                        double targetValue = chart.pixelToValue(((PointF) activePointers.get(pointerId)).y);
                        cursorValue = valueScale / 10 * Math.round(targetValue / (valueScale / 10));
                        chart.notifyListeners(2);
                        return true;
                    }
                }

                touchPoint.x = event.getX(actionIndex);
                touchPoint.y = event.getY(actionIndex);

                if (ByteUtils.approxEquals(touchPoint.x, event.getX(actionIndex)) && ByteUtils.approxEquals(touchPoint.y, event.getY(actionIndex))) {
                    // A press outside the grab zone is tested against each channel's module rows,
                    // from the top of the upper row to the bottom of the lower one. The first
                    // match gets the touched sample index through setMode, and false is returned.
                    for (channelIndex = 0; channelIndex < 5; channelIndex++) {
                        if (model.getModule(channelIndex) != null) {
                            int sampleIndex = indexOf(chart.pixelToTime(((PointF) activePointers.get(pointerId)).x));
                            // The module rows are placed as in drawMarker, one rowSpacing below
                            // this channel's top.
                            float rowTop = channelColors[channelIndex].lowValue + rowSpacing;
                            float rowBottom = rowTop + rowGap + labelGap + rowGap;
                            if (((PointF) activePointers.get(pointerId)).y > rowTop && ((PointF) activePointers.get(pointerId)).y < rowBottom) {
                                model.getModule(channelIndex).setMode(sampleIndex);
                                return false;
                            }
                        }
                    }
                }
                return dragging;

            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Dragging ends only once activePointers is empty, so lifting one finger of
                // several keeps the drag alive. The end sends code 2, the same code as the start.
                if (dragging && activePointers.size() == 0) {
                    dragging = false;
                    chart.notifyListeners(2);
                    return true;
                }
                return dragging;
        }

        return dragging;
    }

    @Override
    public final int indexOf(double timeOffset) {
        // Converts a time to a sample index, truncating toward zero. Example: timeOffset 0,
        // timeScale 0.001 and time 0.0255 give 25. Times before timeOffset can yield 0 or
        // negatives, which drawMarker clamps.
        return (int) ((timeOffset - this.timeOffset) / timeScale);
    }

    @Override
    public final int getCount() {
        return 0;
    }

    @Override
    public final void drawMarker(ChartView screen, Canvas canvas, int layer) {
        try {
            if (!visible) return;
            if (activeChannels == 0) return;

            if (layer == 2) { // Draw cursor
                drawCursor((ScopeView) screen, canvas);
                return;
            } else if (layer != 1) {
                return; // Only handle layer 1
            }

            lastIndex = parentGroup.dataLength;
            windowEnd = ((ScopeView) screen).touchController.viewport.xMax;
            windowStart = ((ScopeView) screen).touchController.getMinX(false);

            double savedStart = ((ScopeView) screen).touchController.viewport.xMin;
            double savedSpan = ((ScopeView) screen).touchController.viewport.xMax;
            ((ScopeView) screen).touchController.clampX();
            ((ScopeView) screen).touchController.enableFixedMode(false);

            // Layout depends on leftEdge and the current cursor position, so it is redone on every
            // frame before any sample is placed.
            leftEdge = screen.leftPad;
            updateLayout((ScopeView) screen);
            stride = 1;
            scaleFactor = screen.timeToWidth(timeScale); // pixels per sample

            if (scaleFactor < 1) {
                // At low zoom several samples share a pixel, so the loop jumps ahead. Example:
                // scaleFactor 0.25 gives stride 4, and each segment then spans 4 * 0.25 = 1 pixel.
                stride = (int) (1 / scaleFactor); // skip samples at low zoom
            }

            // The start index is clamped at 0, and the end index is clamped to both the buffer
            // limit and the received data length, so only samples that exist are read.
            final int sampleStart = Math.max(indexOf(windowStart), 0);
            int sampleEnd = indexOf(windowEnd);

            if (sampleEnd > dataBuffer.limit()) {
                sampleEnd = dataBuffer.limit();
            }

            int endIdx = Math.min(sampleEnd, lastIndex);

            for (int ch = 0; ch < 5; ch++) {
                sampleCounts[ch] = 0; // reset sample buffers
            }

            for (int sampleIndex = sampleStart; sampleIndex < endIdx; sampleIndex += stride) {
                // Leaves room for one sample's segments; every channel's count is checked,
                // since any of them can fill first.
                boolean full = false;
                for (int c = 0; c < 5; c++) {
                    if (sampleCounts[c] >= samples[c].length - 4) full = true;
                }
                if (full) break;

                pixelX = (float) screen.timeToX(sampleIndex * timeScale + timeOffset);

                // Samples left of the view are skipped, and so is the first sample of the window,
                // so each trace begins at the second visible sample.
                if (pixelX < 0 || sampleIndex == sampleStart) continue;

                for (bitIndex = 0; bitIndex < 5; bitIndex++) {
                    if (!channelEnabled[bitIndex]) continue;

                    yPos = channelColors[bitIndex].lowValue;
                    byte value = dataBuffer.get(sampleIndex);

                    // A channel's high level sits at its row top, lowValue, and a cleared bit
                    // drops it by rowGap. Example: for bit 2 the mask is 0x04, so the byte 0x05
                    // stays high and 0x01 goes low.
                    if ((value & (0x01 << bitIndex)) != (0x01 << bitIndex)) {
                        yPos += rowGap;
                    }

                    float[] ch = samples[bitIndex];
                    int pos = sampleCounts[bitIndex];

                    ch[pos] = pixelX;
                    ch[pos + 1] = yPos;
                    ch[pos + 2] = pixelX + stride * scaleFactor;
                    ch[pos + 3] = yPos;

                    sampleCounts[bitIndex] += 4;
                    int current = sampleCounts[bitIndex];

                    // When the new level differs from the previous segment's y, stored at ch[pos -
                    // 1], a vertical segment at pixelX from the old y to the new one is appended
                    // after the horizontal one. pos > 0 guarantees that a previous segment exists.
                    if (current > 4 && ch[pos - 1] != yPos) { // level transition
                        ch[current] = ch[pos];
                        ch[pos + 5] = ch[pos -1];
                        ch[pos + 6] = ch[pos];
                        ch[pos + 7] = yPos;
                        sampleCounts[bitIndex] += 4;
                    }
                }
            }

            int firstSampleCount = sampleCounts[0];
            canvas.save();
            canvas.clipRect(0, screen.topPad, screen.rightPad, screen.bottomPad);

            linePaint.setStyle(Paint.Style.FILL);
            linePaint.setColor(Color.BLACK);
            if (darkTheme) linePaint.setColor(Color.WHITE);

            pixelX = MathUtils.dpToPx(5f);
            // Paints a backdrop in the left gutter, from 5dp to leftPad - 1. It runs vertically
            // from channel 0's top to channel activeChannels - 1's bottom, padded by a fifth of
            // rowGap.
            canvas.drawRect(pixelX, channelColors[0].lowValue - rowGap / 5f, screen.leftPad - 1, channelColors[activeChannels - 1].highValue + rowGap / 5f, linePaint);
            for (channelIndex = 0; channelIndex < 5; channelIndex++) {
                if (channelEnabled[channelIndex]) {
                    linePaint.setColor(channelColors[channelIndex].startColor);
                    linePaint.setStyle(Paint.Style.FILL);
                    // Each enabled channel gets a coloured bar in the middle fifth of the gutter,
                    // from 40% to 60% of its width. With a white background, the bar also gets a
                    // black outline.
                    canvas.drawRect(pixelX + (screen.leftPad - pixelX - 1) * 4f / 10f, channelColors[channelIndex].lowValue,
                            pixelX + (screen.leftPad - pixelX - 1) * 6f / 10f, channelColors[channelIndex].highValue,
                            linePaint);
                    if (darkTheme) {
                        linePaint.setColor(Color.BLACK);
                        linePaint.setStyle(Paint.Style.STROKE);
                        canvas.drawRect(pixelX + (screen.leftPad - pixelX - 1) * 4f / 10f, channelColors[channelIndex].lowValue,
                                pixelX + (screen.leftPad - pixelX - 1) * 6f / 10f, channelColors[channelIndex].highValue,
                                linePaint);
                    }
                }
            }

            // This clip intersects with the earlier one, so traces stay inside both the chart
            // bounds and the padding band; canvas.restore undoes both.
            canvas.clipRect(screen.bounds);
            linePaint.setStyle(Paint.Style.STROKE);

            for (channelIndex = 0; channelIndex < 5; channelIndex++) {
                if (channelEnabled[channelIndex]) {
                    linePaint.setColor(channelColors[channelIndex].startColor);
                    canvas.drawLines(samples[channelIndex], 0, sampleCounts[channelIndex], linePaint);

                    if (model.getModule(channelIndex) != null) {
                        activeIndex = channelIndex;
                        // Lays out the module rows: bounds is the upper row, one rowSpacing below
                        // the channel top, and labelBounds is the lower row, labelGap further
                        // down. drawSegment and drawBlock set only left and right, so they depend
                        // on these tops and bottoms.
                        float offset = channelColors[activeIndex].lowValue + rowSpacing;
                        bounds.top = offset;
                        bounds.bottom = bounds.top + rowGap;
                        labelBounds.top = bounds.bottom + labelGap;
                        labelBounds.bottom = labelBounds.top + rowGap;

                        model.getModule(channelIndex).renderFrame(this, (ScopeView) screen, canvas, dataBuffer, sampleStart, endIdx);
                    }
                }
            }

            canvas.restore();
        }
        catch (IndexOutOfBoundsException ignored) {

        }
    }

    /**
     * rowSpacing is a tenth of the chart height, capped at 32dp; rowGap is 90% of it and labelGap
     * the remaining 10%. Channels stack downward from the cursor's y. Example with rowSpacing 30:
     * a plain row spans y0 to y0 + 27. A row with a module spans y0 to y0 + 30 + 3 + 60 - 3 = y0 +
     * 90. The next channel starts 3 below the previous one's bottom.
     */
    public final void updateLayout(ScopeView chart) {
        rowSpacing = chart.heightScale / 10f;
        if (rowSpacing > MathUtils.dpToPx(32)) {
            rowSpacing = MathUtils.dpToPx(32);
        }
        // rowHeight is rowSpacing in value units, which getWidth and getRms use to turn the stack
        // height into values.
        rowHeight = (float) chart.pixelToDelta(rowSpacing);
        rowGap = 0.9f * rowSpacing;
        labelGap = rowSpacing - rowGap;

        boolean first = true;
        int lastIndex = 0;

        for (int i = 0; i < 5; i++) {
            if (channelEnabled[i]) {
                if (first) {
                    channelColors[i].lowValue = (float) chart.valueToY(cursorValue);
                    first = false;
                } else {
                    channelColors[i].lowValue = channelColors[lastIndex].highValue + labelGap;
                }

                channelColors[i].highValue = channelColors[i].lowValue + rowSpacing;

                if (model.getModule(i) != null) {
                    channelColors[i].highValue += labelGap + rowSpacing * 2;
                }

                channelColors[i].highValue = channelColors[i].highValue - labelGap;
                lastIndex = i;
            }
        }

        // Label text is 85% of the row height, and the width of a "W" serves as the per-character
        // width estimate for label fitting.
        textSize = (int) (rowSpacing * 0.85f);
        labelPaint.setTextSize(textSize);

        Rect rect = new Rect();
        labelPaint.getTextBounds("W", 0, 1, rect);
        charWidth = rect.width();
    }

    /**
     * Converts a width in samples to pixels with scaleFactor, fits labelPaint's size to it,
     * updates textHeight, and returns bounds.right. Example: maxWidth 20 and scaleFactor 1.5 give
     * 30.
     */
    public final float measureText(String text, float maxWidth) {
        bounds.left = 0;
        bounds.right = maxWidth * scaleFactor;

        MathUtils.fitTextInRect(labelPaint, bounds, text);
        textHeight = MathUtils.getTextHeight(labelPaint);

        return bounds.right;
    }

    /**
     * Draws a rounded span into bounds, the upper module row, skipping spans under 2 pixels wide.
     * Unlike drawBlock, a non-empty label is always drawn, shrunk in proportion when the span is
     * narrower than its full-size width.
     */
    public final void drawSegment(ScopeView chart, Canvas canvas, ColorItem colorItem) {
        bounds.left = (float) chart.timeToX(colorItem.group * timeScale + timeOffset);
        bounds.right = (float) chart.timeToX(colorItem.level * timeScale + timeOffset);

        if (!(bounds.width() < 2)) {
            linePaint.setStyle(Paint.Style.FILL);
            linePaint.setColor(colorItem.color);
            float cornerRadius = 6f;
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, linePaint);

            linePaint.setColor(Color.BLACK);
            linePaint.setStyle(Paint.Style.STROKE);
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, linePaint);
            linePaint.setStyle(Paint.Style.FILL);

            labelPaint.setColor(Color.BLACK);

            if (colorItem.label != null && !colorItem.label.isEmpty()) {
                if (bounds.width() >= charWidth * (colorItem.label.length())) {
                    labelPaint.setTextSize(textSize);
                    textHeight = MathUtils.getTextHeight(labelPaint);
                } else {
                    labelPaint.setTextSize(bounds.width() / (charWidth * colorItem.label.length()) * textSize);
                    textHeight = MathUtils.getTextHeight(labelPaint);
                }
                canvas.drawText(colorItem.label, bounds.centerX(), bounds.centerY() + textHeight / 2, labelPaint);
            }
        }
    }
}
