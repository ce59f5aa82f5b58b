/*
 * Draws a crank-angle overlay on a scope chart. The span between two draggable cursors is split
 * into four equal sections and labelled 0–720º, 0–360º or 0–100, with optional coloured phase
 * strips, two angle markers, trace readouts at the markers and cursors, and a time difference and
 * RPM figure. drawForeground recomputes scaleLeft, scaleRight and tickStep from the cursor times
 * each frame, and drawBackground's direction arrows use the values it last stored. onTouchDown
 * cycles modes through three buttons, while onTouchEvent starts, moves and ends cursor drags.
 * Fields such as baseY, lineY, cursorX, index and pointCount are scratch values shared by every
 * method and overwritten by each.
 */
package com.mideto;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.mideto.hscope.App;
import com.mideto.hscope.R;
import com.mideto.hscope.graph.ScopeGraphView;

import java.util.ArrayList;

/**
 * Registers itself as a chart listener in its constructor and drops that registration in onEvent
 * on event 999, so layout and theme events reach it only while attached.
 */
public class PistonCycleGraph extends GraphLayer implements ScopeUpdateCallback {

    // Attributes ======================================================================================================

    public boolean redraw;

    /**
     * The reference to a dragged marker.
     */
    public FilterState draggedCursor = null;

    /**
     * Holds exactly two cursors, added in the constructor; index 0 is the left edge of the scale
     * and index 1 the right edge, and code addresses them directly as get(0) and get(1).
     */
    public final ArrayList<FilterState> cursors = new ArrayList<>();
    /**
     * Built on the same two cursors as secondMarker; its pixel position is recomputed from its
     * time value in drawBackground, and updateFromPercent re-places it whenever a boundary cursor
     * moves.
     */
    public final DialPointer firstMarker;
    /**
     * Visible only when the feature check passes, and after a settings tap only in scaleMode 0.
     */
    public final DialPointer secondMarker;

    public final Paint linePaint;   // Paint for lines and boxes
    public final Paint textPaint;   // Paint for text
    /**
     * Used for the translucent span overlay and as the button fill; drawForeground restores the
     * button colour after painting the overlay.
     */
    public final Paint fillPaint;

    /**
     * Shared outline paint of all three buttons; it is black with a white background and unused
     * otherwise, because the stroke paints are cleared.
     */
    public final Paint buttonPaint;
    /**
     * Tapping it cycles scaleMode; labelButton cycles displayMode and toggleButton locks the two
     * cursors together.
     */
    public final TimeoutControl settingsButton;
    public final ToggleButton2 toggleButton;
    public final TimeoutControl labelButton;

    /**
     * True when the configured background is white; it switches text, circles and tick outlines to
     * black.
     */
    public boolean darkTheme = false;
    public int lightColor;
    public int darkColor;
    public int expansionColor;
    public int exhaustColor;
    public int intakeColor;
    public int compressionColor;

    /**
     * 0 and 1 label the span 0–720º, 2 labels it 0–360º and 3 labels it 0–100; mode 1 adds
     * coloured phase strips and slanted direction lines in place of the minor ticks.
     */
    public int scaleMode = 0;
    public float baseY;
    public float lineY;
    public float arrowTop;
    public float arrowBottom;
    /**
     * Pixel x of the two cursors, refreshed at the start of each drawForeground.
     */
    public float scaleLeft, scaleRight;
    /**
     * One quarter of the pixel span between the cursors, i.e. the distance between adjacent major
     * labels.
     */
    public float tickStep;
    /**
     * 0 shows no readouts, 1 shows trace values at the markers, and 2 also shows them at both
     * cursors.
     */
    public int displayMode;

    public int savedColor;
    /**
     * Measured width of "000º"; it is also the touch hit radius and one fifth of the minimum pixel
     * gap between the cursors.
     */
    public float labelWidth;
    /**
     * Measured width of a value label; fractions of it size the angle and time label boxes.
     */
    public float valueWidth;
    /**
     * Half of the chart's padding.
     */
    public float padding;

    /**
     * Plot geometry copied from the layout in applyLayout.
     */
    public float graphHeight, graphWidth, left, top;

    /**
     * First holds the time between the cursors, then is overwritten with the RPM derived from it.
     */
    public float deltaT;
    public float cursorX;

    /**
     * Loop counter shared by several methods; drawBackground also parks the line paint colour here
     * and restores it from here.
     */
    public int index;
    public int pointCount;

    // Constructor =====================================================================================================

    public PistonCycleGraph(ScopeView chart) {

        // Add default cursors
        cursors.add(new FilterState());
        // Two cursors are required, because both markers and the scale are defined between cursor
        // 0 and cursor 1.
        cursors.add(new FilterState());

        // Add default lines
        firstMarker = new DialPointer(this, cursors.get(0), cursors.get(1));
        // Both markers span the same cursor pair, so moving either cursor moves the reference for
        // both.
        secondMarker = new DialPointer(this, cursors.get(0), cursors.get(1));
        // The second marker starts hidden unless this feature check passes; onTouchDown repeats
        // the same check.
        if (!FeatureFlags.checkFeature(1753574400L, false)) {
            secondMarker.visible = false;
        }

        this.linePaint = DrawUtils.makePaint(Color.GRAY, Paint.Style.FILL_AND_STROKE, 1f, 255);
        this.textPaint = DrawUtils.makeViewTextPaint(chart, Color.LTGRAY, "bender.ttf", 12f, 255);
        // Setting 13 is the same key onScaleChanged reacts to, so text size follows that setting
        // after construction too.
        textPaint.setTextSize(Config.getSetting(13));
        textPaint.setTextAlign(Paint.Align.CENTER);

        this.fillPaint = DrawUtils.makePaint(Color.WHITE, Paint.Style.FILL, 1f, 255);
        this.buttonPaint = DrawUtils.makePaint(Color.WHITE, Paint.Style.FILL, 1f, 255);
        settingsButton = new TimeoutControl(R.drawable.btn_settings_2);
        settingsButton.setPaints(buttonPaint, fillPaint, null);
        settingsButton.cornerRadius = DrawUtils.dpToPx(3f);
        labelButton = new TimeoutControl(R.drawable.btn_label);
        labelButton.setPaints(buttonPaint, fillPaint, null);
        labelButton.cornerRadius = DrawUtils.dpToPx(3f);
        toggleButton = new ToggleButton2();
        toggleButton.setPaints(buttonPaint, fillPaint, null);
        toggleButton.cornerRadius = DrawUtils.dpToPx(3f);
        // Toggling the lock redraws the chart through this listener.
        toggleButton.listener = new ViewRedrawer(chart, 5);

        // Measures labelWidth and valueWidth and places the buttons before anything is drawn.
        applyLayout(chart);
        // Places the cursors one sixth of the plot width in from each side; with widthScale 600
        // the offset is 100 px, giving leftPad + 100 and rightPad − 100.
        cursors.get(0).updateWithLimit(chart, chart.widthScale / 6.0F + chart.leftPad);
        cursors.get(1).updateWithLimit(chart, chart.rightPad - chart.widthScale / 6.0F);
        // Re-centres both markers within the new cursor span.
        firstMarker.animateToMidpoint(chart);
        secondMarker.animateToMidpoint(chart);
        chart.addListener(this);

        // Runs after the buttons exist because it assigns their stroke paints and grayscale state.
        applyColors();
        // Restarting the timers makes the buttons show at start-up.
        settingsButton.restartTimer();
        labelButton.restartTimer();
        toggleButton.restartTimer();

    }

    // Overrides =======================================================================================================

    @Override
    public final void drawBackground(ScopeView chart, Canvas canvas) {
        // Saves the current line colour in index so it can be restored once the marker graphics
        // are done.
        this.index = this.linePaint.getColor();
        this.linePaint.setColor(Color.MAGENTA);
        if (darkTheme) { this.textPaint.setColor(Color.BLACK); }
        // Marker positions are derived from their time values each frame, so zoom or scroll
        // changes move them with the data.
        if (firstMarker.visible) firstMarker.position = chart.timeToX(firstMarker.value);
        if (secondMarker.visible) secondMarker.position = chart.timeToX(secondMarker.value);

        // Draws a zig-zag in four phase colours across the four sections, alternating between
        // arrowTop and arrowBottom, then a rotated "PISTON DIRECTION" label left of the span.
        if (scaleMode == 1) {
            if (darkTheme) { chart.strokePaint.setColor(Color.BLACK); }
            savedColor = linePaint.getColor();
            linePaint.setColor(expansionColor);
            canvas.drawLines(new float[]{scaleLeft, arrowTop, scaleLeft + tickStep, arrowBottom}, linePaint);
            linePaint.setColor(exhaustColor);
            canvas.drawLines(new float[]{(tickStep + scaleLeft), arrowBottom, ((tickStep * 2) + scaleLeft), arrowTop}, linePaint);
            linePaint.setColor(intakeColor);
            canvas.drawLines(new float[]{(tickStep * 2 + scaleLeft), arrowTop, ((tickStep * 3) + scaleLeft), arrowBottom}, linePaint);
            linePaint.setColor(compressionColor);
            canvas.drawLines(new float[]{((tickStep * 3) + scaleLeft), arrowBottom, scaleRight, arrowTop}, linePaint);
            linePaint.setColor(savedColor);
            lineY = Helpers.scaledOffsetF(arrowBottom, arrowTop, 2f, arrowTop);
            textPaint.setTextAlign(Paint.Align.CENTER);
            // After a −90º rotation, a point drawn at (x, y) lands at screen (y, −x). Passing
            // −arrowTop and −arrowBottom as horizontal extents therefore spans screen y
            // arrowTop…arrowBottom, and scaleLeft − padding becomes the screen x.
            canvas.rotate(-90f, 0, 0);
            chart.strokePaint.setStrokeWidth(Config.getSetting(14));
            chart.drawLabelBox(canvas, "PISTON DIRECTION", -arrowTop, -arrowBottom, scaleLeft - padding, true);
            chart.strokePaint.setStrokeWidth(DrawUtils.dpToPx(1f));
            chart.strokePaint.setColor(Color.GRAY);
            // Undoes the rotation so later drawing uses normal coordinates.
            canvas.rotate(90f, 0, 0);
        }

        // Needs both markers shown at distinct times; it draws a bar between them and labels it
        // with their percent difference as degrees.
        if (firstMarker.visible && secondMarker.visible && (firstMarker.value != secondMarker.value)) {
            float degree_between_marker = Math.abs(firstMarker.percent - secondMarker.percent);
            cursorX = (chart.timeToX((firstMarker.value + secondMarker.value) / 2));
            lineY = padding * 2f + (top + chart.padding) + chart.textHeight * 4;
            canvas.drawLine(firstMarker.position, lineY, secondMarker.position, lineY, linePaint);
            // If the centred box would run past the left marker, the box moves right of the
            // rightmost marker. With markers at 200 and 230 and valueWidth 100 (half box 40), the
            // midpoint 215 gives 175 < 200, so cursorX becomes 270 and the box spans 230–310.
            if (cursorX - valueWidth / 2.5f <  Math.min(firstMarker.position, secondMarker.position)) {
                cursorX = Math.max(firstMarker.position, secondMarker.position) + valueWidth / 2.5f;
            }
            chart.drawLabelBox(canvas, String.format("%.1fº", degree_between_marker), cursorX - valueWidth / 2.5f, cursorX + valueWidth / 2.5f, lineY + chart.textHeight + 1, false);
        }
        DialPointer.draw(firstMarker, canvas, chart);
        DialPointer.draw(secondMarker, canvas, chart);

        // Restores the colour saved at the top of the method.
        this.linePaint.setColor(this.index);

        // Clip lines that are out of bounds of the plot
        canvas.save();
        // Clips the readout circles and labels to the plot; the buttons below are drawn after
        // restore so they stay visible.
        canvas.clipRect(chart.bounds);

        this.linePaint.setColor(Color.LTGRAY);
        if (darkTheme) { this.linePaint.setColor(Color.BLACK); }

        // Draw trace values at the markers ------------------------------------------------------------------------------
        if (displayMode > 0) {
            // Reads at most two traces for the markers, stopping after the second; unlike the
            // cursor loop, traces are not skipped when disabled or empty.
            this.pointCount = 0;
            for (Trace trace : chart.traces) {
                if (firstMarker.visible) {
                    // The trace value at the marker time becomes a screen y through the trace
                    // offset plus scale times the value, which places the circle on the trace.
                    firstMarker.history[pointCount] = trace.scaleValue((float) firstMarker.value);
                    baseY = chart.valueToY(trace.getOffset() + trace.getScale() * (double) firstMarker.history[pointCount]);
                    // 0x2081 is Unicode SUBSCRIPT ONE, so trace 0 is labelled A₁ and trace 1 A₂.
                    firstMarker.filter.addLabel(chart, 0, pointCount, String.format("A" + (char) (pointCount +  0x2081) + ": %.2f", firstMarker.history[pointCount]), firstMarker.position, baseY, trace.getStep(), trace.getWidth());
                    canvas.drawCircle(firstMarker.position, baseY, 5, linePaint);
                }
                if (secondMarker.visible) {
                    secondMarker.history[pointCount] = trace.scaleValue((float) secondMarker.value);
                    baseY = chart.valueToY(trace.getOffset() + trace.getScale() * (double) secondMarker.history[pointCount]);
                    secondMarker.filter.addLabel(chart, 1, pointCount, String.format("A" + (char) (pointCount +  0x2081) + ": %.2f", secondMarker.history[pointCount]), secondMarker.position, baseY, trace.getStep(), trace.getWidth());
                    canvas.drawCircle(secondMarker.position, baseY, 5, linePaint);
                }
                if (++pointCount > 1) { break; }
            }

            if (firstMarker.visible) { firstMarker.filter.drawLabels(canvas, chart, pointCount); }
            if (secondMarker.visible) { secondMarker.filter.drawLabels(canvas, chart, pointCount); }

            // Mode 2 also labels every enabled, non-empty trace at each cursor, numbering only the
            // traces that pass the check.
            if (displayMode == 2) {
                // Loop through available cursors -----------------------------------------------------------------------------
                for (this.index = 0; index < cursors.size(); ++index) {
                    // Update screen position
                    cursors.get(index).position = chart.timeToX(cursors.get(this.index).value);

                    cursorX = (cursors.get(this.index).position + chart.padding);
                    this.pointCount = 0;
                    for (Trace trace : chart.traces) {
                        if (trace.isEnabled() && !trace.isEmpty()) {
                            cursors.get(index).history[pointCount] = trace.scaleValue((float) cursors.get(this.index).value);

                            baseY = chart.valueToY(trace.getOffset() + trace.getScale() * (double) cursors.get(index).history[pointCount]);
                            cursors.get(index).filter.addLabel(chart, index, pointCount, String.format("A" + (char) (pointCount +  0x2081) + ": %.2f", cursors.get(index).history[pointCount]), cursors.get(index).position, baseY, trace.getStep(), trace.getWidth());
                            canvas.drawCircle(cursors.get(index).position, baseY, 5, linePaint);
                            ++this.pointCount;
                        }
                    }

                    cursors.get(index).filter.drawLabels(canvas, chart, pointCount);
                }
            }
        }

        // Time and RPM labels ------------------------------------------------------------------------
        this.cursorX = (cursors.get(1).position + chart.padding);
        deltaT = Math.abs(cursors.get(1).value - cursors.get(0).value);
        baseY = top + graphHeight - chart.padding * 2 - chart.textHeight;
        chart.drawLabelBox(canvas, "∆t: ".concat(NumberFormat2.formatWithUnit(deltaT, 1)), cursorX, cursorX + valueWidth * 1.3f, baseY, false);
        // Mode 3, the 0–100 scale, shows no RPM.
        if (scaleMode == 2 || scaleMode == 0 || scaleMode == 1) {
            float degree_timeBetweenMarkers = deltaT;
            if (scaleMode == 2) {
                // A 360º span is one revolution, so RPM = 60 / Δt; a 720º span is two, so RPM =
                // 120 / Δt. With Δt = 0.04 s this gives 1500 or 3000 RPM, and equal cursor times
                // give float infinity, which the int cast turns into Integer.MAX_VALUE.
                deltaT = 60f / degree_timeBetweenMarkers;
            } else {
                deltaT = 120f / degree_timeBetweenMarkers;
            }
            baseY = baseY + (chart.textHeight * 2 + chart.padding);
            chart.drawLabelBox(canvas, (new StringBuilder().append((int)deltaT)).append(" RPM").toString(), cursorX, cursorX + valueWidth * 1.3f, baseY, false);
        }

        // Ends the clip begun before the readouts.
        canvas.restore();

        settingsButton.draw(canvas);  // Draw the settings icon
        labelButton.draw(canvas);    // Draw the label icon
        toggleButton.drawBox(canvas);    // Draw the lock toggle

        // redraw is true only while a drag is in progress, so borders show only then.
        if (redraw) { chart.drawBorders(canvas); }

    }

    @Override
    public final void drawForeground(ScopeView chart, Canvas canvas) {
        // The clip spans the plot width but runs to the canvas bottom, so the tick labels below
        // the plot are kept.
        canvas.save();
        canvas.clipRect(left, top, left + graphWidth, canvas.getHeight());
        linePaint.setStrokeWidth(Config.getSetting(14));
        chart.fillPaint.setStyle(Paint.Style.FILL);
        // These values are also read by drawBackground's direction arrows, and drawTicks takes
        // scaleLeft and tickStep as arguments.
        scaleLeft = chart.timeToX(cursors.get(0).value);
        scaleRight = chart.timeToX(cursors.get(1).value);
        tickStep = (scaleRight - scaleLeft) / 4f;
        // Pixel positions are rewritten from the cursor times here, so they follow chart zoom and
        // scroll.
        cursors.get(0).position = scaleLeft;
        cursors.get(1).position = scaleRight;

        baseY = top + graphHeight;
        // Darkens or lightens the span with a translucent rectangle, then resets fillPaint to the
        // colour the buttons use.
        if (Config.getInstance().whiteBackground) {
            fillPaint.setColor(Color.argb(150, 255, 255, 255));                               // ARGB for transparent white
            canvas.drawRect(scaleLeft, top, scaleRight, baseY, fillPaint);      // Overlay the rectangle
            fillPaint.setColor(Color.WHITE);
        } else {
            fillPaint.setColor(Color.argb(150, 0, 0, 0));                               // ARGB for transparent black
            canvas.drawRect(scaleLeft, top, scaleRight, baseY, fillPaint);      // Overlay the rectangle
            fillPaint.setColor(App.appContext.getColor(R.color.topMenuAutomotiveBtnBack));
        }

        switch (scaleMode) {
            // Draws the five major lines, then 23 minor ticks in the bottom quarter at tickStep /
            // 6 spacing, which is 24 divisions across the span. In mode 0 that is one tick per
            // 30º, in mode 2 one per 15º.
            case 0, 2, 3 -> {
                linePaint.setColor(lightColor);
                canvas.drawLines(new float[]{scaleLeft, top, scaleLeft, baseY}, linePaint);
                canvas.drawLines(new float[]{scaleRight, top, scaleRight, baseY}, linePaint);
                canvas.drawLines(new float[]{scaleLeft + tickStep, top, scaleLeft + tickStep, baseY}, linePaint);
                canvas.drawLines(new float[]{tickStep * 2f + scaleLeft, top, tickStep * 2f + scaleLeft, baseY}, linePaint);
                canvas.drawLines(new float[]{tickStep * 3f + scaleLeft, top, tickStep * 3f + scaleLeft, baseY}, linePaint);
                linePaint.setStrokeWidth(Config.getSetting(14) / 2);
                lineY = top + (graphHeight * 3f / 4f);
                cursorX = scaleLeft;
                for (index = 0; index < 23; index++) {
                    cursorX += tickStep / 6f;
                    canvas.drawLines(new float[]{cursorX, lineY, cursorX, baseY}, linePaint);
                }
                linePaint.setStrokeWidth(Config.getSetting(14));
            }
            // Mode 1 keeps only the two boundary lines, because the phase strips mark the
            // sections.
            case 1 -> {
                linePaint.setColor(lightColor);
                canvas.drawLines(new float[]{scaleLeft, top, scaleLeft, baseY}, linePaint);
                canvas.drawLines(new float[]{scaleRight, top, scaleRight, baseY}, linePaint);
            }
        }
        linePaint.setColor(lightColor);

        // Draw shapes ----------------------------------------------------------------------------
        chart.drawShape(canvas, scaleLeft, top + graphHeight, linePaint);
        chart.drawShape(canvas, scaleRight, top + graphHeight, linePaint);

        // tempPath belongs to the chart and is shared, so it is shifted to each cursor and shifted
        // back to leave it at its origin for other users.
        chart.tempPath.offset(scaleLeft, top);
        canvas.drawPath(chart.tempPath, linePaint);
        chart.tempPath.offset(-scaleLeft, -top);

        chart.tempPath.offset(scaleRight, top);
        canvas.drawPath(chart.tempPath, linePaint);
        chart.tempPath.offset(-scaleRight, -top);

        // Draw background rectangles and time-steps ----------------------------------------------
        textPaint.setColor(Color.WHITE);
        linePaint.setColor(darkColor);
        linePaint.setStyle(Paint.Style.FILL);
        // drawTicks uses baseY, still top + graphHeight here, as the top of its band and label
        // boxes.
        drawTicks(canvas, scaleLeft, tickStep, false);

        // Outline the tick boxes in dark theme ---------------------------------------------------
        if (darkTheme) {
            textPaint.setColor(Color.BLACK);
            linePaint.setColor(Color.BLACK);
            linePaint.setStyle(Paint.Style.STROKE);
            drawTicks(canvas, scaleLeft, tickStep, true);
            linePaint.setStyle(Paint.Style.FILL);
        }

        // Draw labels ----------------------------------------------------------------------------
        baseY = canvas.getHeight() - this.padding;
        switch (scaleMode) {
            case 0, 1 -> {
                canvas.drawText("0º", scaleLeft, baseY, textPaint);
                canvas.drawText("180º", scaleLeft + tickStep, baseY, textPaint);
                canvas.drawText("360º", scaleLeft + tickStep * 2, baseY, textPaint);
                canvas.drawText("540º", scaleLeft + tickStep * 3, baseY, textPaint);
                canvas.drawText("720º", scaleRight, baseY, textPaint);
            }
            case 2 -> {
                canvas.drawText("0º", scaleLeft, baseY, textPaint);
                canvas.drawText("90º", scaleLeft + tickStep, baseY, textPaint);
                canvas.drawText("180º", scaleLeft + tickStep * 2, baseY, textPaint);
                canvas.drawText("270º", scaleLeft + tickStep * 3, baseY, textPaint);
                canvas.drawText("360º", scaleRight, baseY, textPaint);
            }
            case 3 -> {
                canvas.drawText("0", scaleLeft, baseY, textPaint);
                canvas.drawText("25", scaleLeft + tickStep, baseY, textPaint);
                canvas.drawText("50", scaleLeft + tickStep * 2, baseY, textPaint);
                canvas.drawText("75", scaleLeft + tickStep * 3, baseY, textPaint);
                canvas.drawText("100", scaleRight, baseY, textPaint);
            }
        }

        canvas.restore();

        // While a drag is active, each frame eases the dragged cursor toward its target and
        // schedules another frame; frames stop once release clears draggedCursor.
        if (draggedCursor != null) {
            draggedCursor.smoothStep();

            // Move the other cursor along while locked
            if (toggleButton.locked) {
                if (cursors.get(0) == draggedCursor) {
                    cursors.get(1).smoothStep();
                } else {
                    cursors.get(0).smoothStep();
                }
                firstMarker.smoothStep();
                secondMarker.smoothStep();
            }
            chart.postInvalidate();
        }
    }

    @Override
    public final double getThreshold(int index) {
        double threshold;
        switch (index) {
            case 100:
                threshold = 6;
                break;
            case 200:
                threshold = Helpers.scaledOffsetF(cursors.get(1).value, cursors.get(0).value, 2f, cursors.get(0).value);
                break;
            default:
                threshold = Double.MAX_VALUE;
                break;
        }
        return threshold;
    }

    @Override
    public final boolean onTouchDown(ScopeGraphView view, float x, float y) {
        // Settings button cycles through the scale modes
        if (settingsButton.contains(x, y)) {
            // Cycles 0 → 1 → 2 → 3 → 0.
            if (++scaleMode > 3) {
                scaleMode = 0;
            }
            // The second marker reappears only when the scale returns to mode 0 and the feature
            // check passes.
            if (scaleMode == 0 && FeatureFlags.checkFeature(1753574400L, false)) {
                secondMarker.visible = true;
            } else {
                secondMarker.visible = false;
            }
            // The scale meaning changed, so both markers are re-centred between the cursors.
            firstMarker.animateToMidpoint(view);
            secondMarker.animateToMidpoint(view);
            requestRedraw(view);
            return true;
        }
        // Label button cycles through the display modes
        if (labelButton.contains(x, y)) {
            // Cycles 0 → 1 → 2 → 0.
            if (++displayMode > 2) {
                displayMode = 0;
            }
            requestRedraw(view);
            return true;
        }
        if (toggleButton.contains(x, y)) {
            toggleButton.locked ^= true;
            requestRedraw(view);
            return true;
        }
        // Returning false leaves the touch to other handlers.
        return false;
    }

    @Override
    public final boolean onTouchEvent(ScopeView chart, MotionEvent event, SparseArray pointerMap) {
        // The pointer id selects the touch position on down events; move events read the first
        // entry of pointerMap instead.
        final int idx = event.getActionIndex();
        final int id = event.getPointerId(idx);
        switch (event.getActionMasked()) {
            // Drag cursor
            case MotionEvent.ACTION_MOVE:

                if (draggedCursor != null) {

                    // Process movement
                    double xDelta = draggedCursor.update(chart, ((PointF) pointerMap.valueAt(0)).x);

                    // Move other cursor if locked
                    if (toggleButton.locked) {
                        if (cursors.get(0) == draggedCursor) {
                            // The partner cursor is shifted by the returned delta and its target
                            // time is recomputed from its new pixel, so smoothStep eases it there.
                            cursors.get(1).position -= xDelta;
                            cursors.get(1).target = (float) chart.pixelToTime(cursors.get(1).position);
                        } else if (cursors.get(1) == draggedCursor) {
                            cursors.get(0).position -= xDelta;
                            cursors.get(0).target = (float) chart.pixelToTime(cursors.get(0).position);
                        }
                    }

                    // Keeps the cursors at least five label widths apart by pushing the one not
                    // being dragged. With labelWidth 30 the gap is 150 px: dragging cursor 0 to
                    // 500 with cursor 1 at 600 pushes cursor 1 to 650.
                    if (cursors.get(1).position - cursors.get(0).position < labelWidth * 5) {
                        if (draggedCursor == cursors.get(0)) {
                            cursors.get(1).updateWithLimit(chart, cursors.get(0).position + labelWidth * 5);  // keep a minimum gap
                        } else {
                            cursors.get(0).updateWithLimit(chart, cursors.get(1).position - labelWidth * 5);  // keep a minimum gap
                        }
                    }
                    // Moving a boundary cursor changes the scale, so the markers are re-placed
                    // from their stored percent; while a marker is dragged they are left alone.
                    if (draggedCursor != firstMarker && draggedCursor != secondMarker) {
                        firstMarker.updateFromPercent(chart);
                        secondMarker.updateFromPercent(chart);
                    }
                }

                // Claims move events only while a drag is active.
                if (redraw) { requestRedraw(chart); return true; }
                break;

            // Begin cursor drag; only near the top or bottom edge of the view
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:

                float x = ((PointF) pointerMap.get(id)).x;
                float y = ((PointF) pointerMap.get(id)).y;
                // Drags start only in the top or bottom tenth of the view; with a height of 800,
                // touches between y 80 and 720 are declined.
                if (y > chart.getHeight() * 0.1 && y < chart.getHeight() * 0.9) { return false; }

                // Markers are tested before cursors, so a marker wins when both are within reach.
                if (Math.abs(x - firstMarker.position) < labelWidth) {
                    draggedCursor = firstMarker;
                    redraw = true;
                    requestRedraw(chart);
                    return true;
                }

                if (secondMarker.visible && Math.abs(x - secondMarker.position) < labelWidth) {
                    draggedCursor = secondMarker;
                    redraw = true;
                    requestRedraw(chart);
                    return true;
                }

                // Cursors are tested from last to first, so the right cursor wins when the two
                // overlap.
                for (index = cursors.size() - 1; index > -1; --index)
                    if (Math.abs(x - cursors.get(index).position) < labelWidth) {
                        draggedCursor = cursors.get(index);
                        redraw = true;
                        requestRedraw(chart);
                        return true;
                    }

                if (redraw) {
                    chart.invalidate();
                    return true;
                }
                chart.invalidate();
                break;

            // Release cursor; remove the overlay if it was dropped on the horizontal handle
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:

                // Any release ends the drag state, including a cancel or a secondary pointer
                // lifting.
                redraw = false;
                if (draggedCursor != null) {
                    // Dropping a cursor on the chart's horizontal handle removes this overlay from
                    // the chart.
                    if (chart.isInHorizontalHandle(draggedCursor.position)) {
                        chart.removeOverlay(this);
                    }
                    draggedCursor = null;
                    chart.invalidate();
                    return true;
                }

                break;
        }

        // False here, because redraw was cleared or no drag was active.
        return redraw;
    }


    @Override
    public final void onScaleChanged(int key, int val) {
        switch (key) {
            // Key 13 is the text-size setting; labelWidth and valueWidth keep their old
            // measurements until applyLayout runs again.
            case 13 -> {
                linePaint.setTextSize(val);
                textPaint.setTextSize(val);
            }
        }
    }

    //=====================================================================================================

    public final void applyLayout(ChartView layout) {
        // Copies plot size and offsets from the layout; every other geometry field is derived from
        // these.
        graphHeight = layout.heightScale;
        graphWidth = layout.widthScale;
        left = layout.leftPad;
        top = layout.topPad;
        this.textPaint.setTextSize(Config.getSetting(13));
        this.linePaint.setTextSize(Config.getSetting(13));
        Rect rect = new Rect();
        // All four characters of "000º" are measured, giving the width of the widest angle label.
        this.textPaint.getTextBounds("000º", 0, 4, rect);
        labelWidth = rect.width();
        // Measures the first nine characters of the sample readout with the layout's text paint
        // rather than this overlay's.
        layout.textPaint.getTextBounds("A0: -0.000", 0, 9, rect);
        valueWidth = rect.width();

        padding = (float) (layout.padding / 2);

        // Settings 30, 31 and 32 give button size, gap and edge padding.
        int bSize = Config.getSetting(30);
        int bGap = Config.getSetting(31);
        int bPadding = Config.getSetting(32);

        // Configure button layout
        baseY = top + graphHeight - bSize - bPadding;
        settingsButton.setBounds(left + graphWidth - bSize - bPadding, baseY, left + graphWidth - bPadding, baseY + bSize);

        baseY -= (float) (bSize + bGap);
        labelButton.setBounds(left + graphWidth - bSize - bPadding, baseY, left + graphWidth - bPadding, baseY + bSize);

        baseY -= (float) (bSize + bGap);
        toggleButton.setBounds(left + graphWidth - bSize - bPadding, baseY, left + graphWidth - bPadding, baseY + bSize);

        // Direction arrows run between one fifth and four fifths of the plot height.
        arrowTop = (top + graphHeight * 1f / 5f);
        arrowBottom = (top + graphHeight * 4f / 5f);
        Config.getSetting(13);
    }

    /**
     * Draws the label band below the plot, the coloured phase strips in mode 1 unless bordersOnly,
     * then five boxes centred on the quarter points; it reads baseY as the band's top edge.
     */
    public final void drawTicks(Canvas canvas, float baseX, float width, boolean bordersOnly) {
        linePaint.setStrokeWidth(1);
        if (Config.getInstance().whiteBackground) {
            linePaint.setColor(Color.WHITE);
        } else {
            linePaint.setColor(Color.argb(200, 0, 0, 0));
        }
        // The band is four section widths long and runs from one pixel under baseY to the canvas
        // bottom.
        canvas.drawRect(baseX, baseY + 1, baseX + width * 4, canvas.getHeight(), linePaint);

        linePaint.setColor(darkColor);
        if (!bordersOnly && scaleMode == 1) {
            cursorX = baseX;
            // baseY is moved down by padding for the strips and moved back at the end, so the
            // label boxes below start from the original edge.
            baseY = baseY + padding;
            lineY = canvas.getHeight() - padding;
            savedColor = linePaint.getColor();

            linePaint.setColor(expansionColor);
            linePaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(cursorX, baseY, cursorX + width, lineY, linePaint);
            linePaint.setColor(exhaustColor);
            // Java evaluates arguments left to right, so cursorX is advanced before cursorX +
            // width is read, and each strip spans the next section.
            canvas.drawRect(cursorX += width, baseY, cursorX + width, lineY, linePaint);
            linePaint.setColor(intakeColor);
            canvas.drawRect(cursorX += width, baseY, cursorX + width, lineY, linePaint);
            linePaint.setColor(compressionColor);
            canvas.drawRect(cursorX += width, baseY, cursorX + width, lineY, linePaint);

            linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            linePaint.setColor(savedColor);
            baseY = baseY - padding;
        }

        cursorX = baseX;
        lineY = canvas.getHeight();
        // Each box is labelWidth plus a padding on both sides, centred on a major tick.
        for (index = 0; index < 5; index++) {
            canvas.drawRect(cursorX - labelWidth / 2 - padding, baseY + 1, cursorX + labelWidth / 2 + padding, lineY, linePaint);
            cursorX += width;
        }
        // Restores the stroke width the rest of the drawing uses.
        linePaint.setStrokeWidth(Config.getSetting(14));
    }

    public final void requestRedraw(ScopeView chart) {
        // Restarting the timers and enabling the toggle makes the buttons show after any
        // interaction; postInvalidate may be called off the UI thread.
        settingsButton.restartTimer();
        labelButton.restartTimer();
        toggleButton.enabled = true;
        toggleButton.restartTimer();
        chart.postInvalidate();
    }

    public final void applyColors() {
        // With a white background, lines become black, buttons are drawn in grayscale with a black
        // outline, and the phase colours are fixed values. Otherwise colours come from app
        // resources and the buttons lose their outline.
        darkTheme = Config.getInstance().whiteBackground;
        if (darkTheme) {

            lightColor = Color.BLACK;
            darkColor = Color.rgb(255, 255, 64);

            buttonPaint.setColor(Color.BLACK);
            fillPaint.setColor(Color.WHITE);

            settingsButton.strokePaint = buttonPaint;
            settingsButton.setGrayscale(true);
            labelButton.strokePaint = buttonPaint;
            labelButton.setGrayscale(true);
            toggleButton.strokePaint = buttonPaint;
            toggleButton.setGrayscale(true);

            // --- THEME COLORS ---
            expansionColor = Color.parseColor("#e52929");
            exhaustColor = Color.parseColor("#80230b");
            intakeColor = Color.parseColor("#e5ac19");
            compressionColor = Color.parseColor("#b36710");
        } else {
            lightColor = App.appContext.getColor(R.color.overlay_menu_light);
            darkColor = App.appContext.getColor(R.color.overlay_menu_dark);

            fillPaint.setColor(App.appContext.getColor(R.color.topMenuAutomotiveBtnBack));

            settingsButton.strokePaint = null;
            settingsButton.setGrayscale(false);
            labelButton.strokePaint = null;
            labelButton.setGrayscale(false);
            toggleButton.strokePaint = null;
            toggleButton.setGrayscale(false);
            expansionColor = App.appContext.getColor(R.color.overlay_cyl_expension);
            exhaustColor = App.appContext.getColor(R.color.overlay_cyl_exaust);
            intakeColor = App.appContext.getColor(R.color.overlay_cyl_intake);
            compressionColor = App.appContext.getColor(R.color.overlay_cyl_compression);
        }
    }

    /**
     * Handles layout changes (0), theme changes (11) and detaching (999).
     */
    @Override
    public final void onEvent(ChartView layout, int event) {
        switch (event) {
            case 0 -> {
                // A layout change only needs geometry and text measurements recomputed.
                applyLayout(layout);
            }
            case 11 -> {
                // A theme change also re-reads text sizes, so layout is reapplied before the
                // colours.
                applyLayout(layout);
                applyColors();
            }
            case 999 -> {
                // Stops further events from the chart.
                layout.removeListener(this);
            }
        }
    }

}
