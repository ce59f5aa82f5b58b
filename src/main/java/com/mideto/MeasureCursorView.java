/*
 * Draws measurement cursors over a scope plot and lets the user place, drag and inspect them by
 * touch. Two TouchCursor objects each hold a pixel position (center) and a plot value (lastX).
 * onTouchEvent moves them through dragCursors. drawBackground turns lastX back into pixels on
 * every frame, then draws the lines, value labels, per-trace dots and markers, and, with two
 * cursors, the delta readout and optional MAX/MIN/RMS/DC statistics between them. drawForeground
 * adds harmonic lines for a single cursor in frequency mode. updateLayout, reached through
 * onEvent, gives the buttons their bounds, and setMode fills the label prefixes that drawing
 * reads.
 */
package com.mideto;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.mideto.hscope.App;
import com.mideto.hscope.R;
import com.mideto.hscope.jnia;

import java.util.ArrayList;

/**
 * Serves both as a drawing layer and as a scope-update listener; the constructor registers the
 * instance with the ScopeView in both roles.
 */
public class MeasureCursorView
        extends GraphLayer implements ScopeUpdateCallback {

    // States:
    /** 0 - Disabled*/
    final int NONE = 0;
    /** 1 - 1 Cursor */
    final int ONE = 1;
    /** 2 - 2 Cursors */
    final int TWO = 2;
    /** Display mode 1: Time */
    final int MODE_TIME = 1;
    /** Display mode 2: Frequency */
    final int MODE_FREQ = 2;

    // Display Mode
    public int displayMode;

    /** Display signal values on cursors */
    public boolean showPeaks;

    /**
     * Rule ids that getThreshold understands; any other id yields Double.MAX_VALUE.
     */
    private static final int MODE_TRIGGER_IN = 100;
    private static final int MODE_TRIGGER_OUT = 200;


    /**
     * The constructor fills this list with two cursors, and most code indexes get(0) and get(1)
     * directly, so it must hold at least two entries.
     */
    public final ArrayList<TouchCursor> cursors;
    /**
     * The cursor that a single finger moves in dragCursors. It stays null until the first grab,
     * and the two-finger path resets it to cursor 0.
     */
    public TouchCursor activeCursor = null;
    /**
     * cursorX, secondCursorX and cursorY serve as scratch values that drawBackground,
     * drawForeground and updateLayout overwrite freely. The plot and label geometry fields are
     * cached by updateLayout.
     */
    public float cursorX, secondCursorX, cursorY, cursorTop, labelY, textOffset,
            plotHeight, plotWidth, plotLeft, plotTop;
    /**
     * Plot-value range of the visible plot width, refreshed on each dragCursors call and used to
     * clamp two-finger drags.
     */
    public double minValue, maxValue;
    public volatile int cursorMode = NONE;
    /**
     * Loop counters kept as fields; drawBackground uses visibleCount to pick a label prefix and
     * cursorIndex to pick a cursor.
     */
    public int labelWidth, linePointIndex, sweepIndex, visibleCount, cursorIndex;
    /**
     * Slots 0 and 1 hold the per-cursor prefixes, slot 2 the delta prefix and slot 3 the
     * reciprocal prefix, which is empty in frequency mode. All four stay null until setMode runs.
     */
    public final String[] labels;
    public String label = "";
    public boolean ready;
    public boolean showStats = false;
    public final LockToggleControl statsButton;
    public final TimeoutControl labelButton, graphButton, deleteButton;
    public final Paint linePaint, buttonPaint, buttonBackPaint, arrowPaint;
    public boolean dragging;
    public boolean frequencyMode;
    /**
     * Holds 11 line segments of 4 floats each (x0, y0, x1, y1) for drawForeground: ten harmonics
     * plus the half-value line.
     */
    public final float[] lineBuffer;
    public boolean showHandle = false;
    public final int deleteBarColor;
    /**
     * Set by the delete button. While true, the plot outside a band around cursor 0 is shaded, and
     * the next touch elsewhere resolves the cut through listener.onSeek.
     */
    public boolean fillRegion = false;

    public int dotRadius = 3;

    /**
     * Marker Modes:
     * 0 = Markers off
     * 1 = Markers on
     * 2 = Markers and Info window on
     */
    public volatile int markerMode;

    /**
     * Counts the traces sampled for the cursor being drawn. It indexes both history and the marker
     * slots, and applyTheme also reads it.
     */
    public int peakCount;

    /**
     * Reused for every arrow in drawPeakLabel and reset before each use, so no allocation happens
     * per frame.
     */
    public final Path path;

    /**
     * Receives onSeek with cursor 0's value and a side flag (1 = right, 0 = left) when a shaded
     * delete region is confirmed.
     */
    public CallbackAdapter2 listener;

    //============================================================================================
    //MeasureCursorView Core
    //============================================================================================
    public MeasureCursorView(ScopeView scopeView) {
        scopeView.addOverlay(this);
        scopeView.addListener(this); // layout events give it the plot's bounds

        // Fill colour for the two shaded bars drawn while fillRegion is set.
        deleteBarColor = scopeView.getResources().getColor(R.color.rulerDeleteBar);

        cursors = new ArrayList<>();
        cursors.add(new TouchCursor(this));
        cursors.add(new TouchCursor(this));
        cursorMode = NONE;
        // Marker labels are skipped while their slot is null, so no cursor text shows until
        // setMode is called.
        labels = new String[4];

        // Stroke width comes from the same display setting that applyTheme reads again when the
        // theme changes.
        linePaint = DrawUtils.makePaint(Color.MAGENTA,
                Paint.Style.FILL_AND_STROKE, DisplaySettings.getSetting(14), 255);
        buttonPaint = DrawUtils.makePaint(Color.WHITE, Paint.Style.FILL, 1, 255);
        buttonBackPaint = DrawUtils.makePaint(Color.WHITE, Paint.Style.FILL, 1, 255);
        arrowPaint = DrawUtils.makePaint(Color.LTGRAY, Paint.Style.FILL, 1, 255);

        dotRadius = DrawUtils.dpToPx((float) DisplaySettings.getSetting(14));

        path = new Path();

        deleteButton = new TimeoutControl(R.drawable.ic_content_cut_black_24dp);
        deleteButton.setPaints(buttonPaint, buttonBackPaint, null);
        // Stays disabled until onScaleChanged(100, 1) enables it together with showHandle.
        deleteButton.enabled = false;
        deleteButton.listener = new ViewRedrawer(scopeView, 1);

        graphButton = new TimeoutControl(R.drawable.btn_bar_graph);
        graphButton.setPaints(buttonPaint, buttonBackPaint, null);
        graphButton.cornerRadius = DrawUtils.dpToPx(3);
        graphButton.listener = new ViewRedrawer(scopeView, 2);

        labelButton = new TimeoutControl(R.drawable.btn_label);
        labelButton.setPaints(buttonPaint,buttonBackPaint,null);
        labelButton.cornerRadius = DrawUtils.dpToPx(3);
        labelButton.listener = new ViewRedrawer(scopeView, 3);

        // The locked flag of this button makes a one-finger drag in dragCursors move both cursors
        // together.
        statsButton = new LockToggleControl();
        statsButton.setPaints(buttonPaint, buttonBackPaint,null);
        statsButton.cornerRadius = DrawUtils.dpToPx(3);
        statsButton.listener = new ViewRedrawer(scopeView,4);

        // Both cursors start inactive, so nothing is drawn for them until a touch or a two-finger
        // grab activates them.
        cursors.get(0).setActive(false);
        cursors.get(1).setActive(false);

        dragging = false;
        // The layer stays inert for drawing and touch until onScaleChanged(101, 1) sets enabled;
        // ready must also be true.
        enabled = false;
        frequencyMode = false;
        lineBuffer = new float[11 * 4];

        // Called last because it writes to every paint and button created above, and it measures
        // labelWidth with the view's text paint.
        applyTheme(scopeView);
    }


    @Override
    public void drawBackground(ScopeView scopeView, Canvas canvas) {
//Common Draw
        if (this.enabled && ready) {
            // This return comes before canvas.save(), so no unmatched save/restore pair is left on
            // the canvas.
            if (cursorMode == NONE)
                return;

            scopeView.textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.save();
            // Clipping keeps cursor lines and labels inside the plot. The buttons are drawn after
            // canvas.restore(), so they are not clipped.
            canvas.clipRect(scopeView.bounds);
            if (dragging) {
                scopeView.drawBorders(canvas);
            }
//Delete Area
            if (fillRegion) {
                // Shades everything except a gap of one overlay button width on each side of
                // cursor 0. For example, with the cursor at x 400 and a button width of 48, the
                // left bar ends at 352 and the right bar starts at 448.
                cursorX = (float) cursors.get(0).center;

                linePaint.setColor(deleteBarColor);
                canvas.drawRect(scopeView.leftPad, scopeView.topPad, cursorX - DisplaySettings.getInstance().overlayBtnWidth, scopeView.bottomPad, linePaint);
                canvas.drawRect(cursorX + DisplaySettings.getInstance().overlayBtnWidth, scopeView.topPad, scopeView.rightPad, scopeView.bottomPad, linePaint);
            }
//Delete Button
            linePaint.setColor(Color.MAGENTA);
            ShapeView button = deleteButton;
            if (showHandle) {
                // The delete button is placed at the markers' last touch point, one overlay button
                // width square.
                button.setBounds(scopeView.markers.touchPoint.x, scopeView.markers.touchPoint.y,
                        scopeView.markers.touchPoint.x + DisplaySettings.getInstance().overlayBtnWidth, scopeView.markers.touchPoint.y + DisplaySettings.getInstance().overlayBtnWidth);
                button.draw(canvas);
            }
//Two cursors
            if (cursorMode == TWO) {
                // Orders the two pixel positions so that cursorX is the left edge and
                // secondCursorX the right edge, whichever cursor is which.
                if (cursors.get(0).center < cursors.get(1).center) {
                    cursorX = (float) cursors.get(0).center;
                    secondCursorX = (float) cursors.get(1).center;
                } else {
                    cursorX = (float) cursors.get(1).center;
                    secondCursorX = (float) cursors.get(0).center;
                }
                // When both cursors lie off the same side of the plot, nothing is drawn. When only
                // one is outside, it is pulled to 1 px inside the plot edge so the span line and
                // text stay visible.
                if (cursorX < plotLeft + 1 && secondCursorX < plotLeft + 1
                        || cursorX > plotLeft + plotWidth - 1 && secondCursorX > plotLeft + plotWidth - 1) {
                    /* Draw nothing*/
                } else {
                    if (cursorX < plotLeft + 1) {
                        cursorX = plotLeft + 1;
                    }
                    if (secondCursorX > plotLeft + plotWidth - 1) {
                        secondCursorX = plotLeft + plotWidth - 1;
                    }
                    // The span line sits at cursorTop and is inset by one text height at each end,
                    // leaving room for the cursor lines.
                    canvas.drawLine(cursorX + scopeView.textHeight, cursorTop,
                            secondCursorX - scopeView.textHeight, cursorTop, linePaint);
                    // The delta comes from the plot values, not from the clamped pixels, so the
                    // readout stays correct when a cursor is scrolled off-screen.
                    double delta = Math.abs(cursors.get(1).lastX - cursors.get(0).lastX);

                    label = labels[2] + NumberFormat2.formatWithUnit(delta, displayMode);
                    // The text x is derived from the clamped edges by Helpers.scaledOffsetF, the
                    // same call drawPeakLabel uses, so the delta text and the statistics values
                    // line up horizontally.
                    cursorX = Helpers.scaledOffsetF(secondCursorX, cursorX, 2f, cursorX);
                    scopeView.drawClippedText(canvas, label, cursorX, textOffset,
                            scopeView.textPaint);

                    // labels[3] is empty in frequency mode, so the reciprocal appears only in time
                    // mode. For example, a delta of 0.002 s gives 1/0.002 = 500 Hz. When the
                    // cursors coincide, delta is 0 and 1f / delta is positive infinity.
                    if (!labels[3].isEmpty()) {
                        label = labels[3] + NumberFormat2.formatWithUnit(1f / delta, MODE_FREQ);
                        scopeView.drawClippedText(canvas, label, cursorX,
                                textOffset + scopeView.textHeight * 2, scopeView.textPaint);
                    }
                }
//Signal Statistics
                if (showStats) {
                    double amplitude;
                    scopeView.fillPaint.setStyle(Paint.Style.FILL);
                    // The shaded strip is labelWidth wide, ends at cursor 0 and spans the plot
                    // height. It backs the MAX/MIN/RMS/DC names drawn to the left of the cursor.
                    cursorX = (float) cursors.get(0).center;
                    canvas.drawRect(cursorX - labelWidth, plotTop + 1,
                            cursorX, plotTop + plotHeight - 1, scopeView.fillPaint);
                    for (Trace series : scopeView.traces) {
                        if (series.isEnabled()) {
                            // Only enabled, non-empty traces that pass the valueAt(100) == 0 test
                            // get statistics; the marker loop below uses the same test.
                            if (!series.isEmpty() && series.valueAt(100) == 0) {
                                ScopeSnapshot scopeSnapshot = new ScopeSnapshot();
                                // With no Java-side array, the values come from a native call and
                                // are read by fixed position. Positions 1 and 0 feed the MAX and
                                // MIN labels, 6 the RMS, 5 the DC, 7 the sample count and 11 the
                                // peak count shown after MAX.
                                if (series.getData() == null) {
                                    //NDK
                                    float[] results = jnia.readFloatsRange((int) series.valueAt(10),
                                            series.indexOf(cursors.get(0).lastX), series.indexOf(cursors.get(1).lastX));
                                    scopeSnapshot.offsetVolts = results[0];
                                    scopeSnapshot.volts = results[1];
                                    float minValue1 = results[3];
                                    float maxValue1 = results[4];
                                    scopeSnapshot.sampleRate = results[5];
                                    scopeSnapshot.maxValue = results[6];
                                    scopeSnapshot.sampleCount = (int) results[7];

                                    float offset = results[8];
                                    float offsetA = results[9];
                                    float trigger = results[10];
                                    scopeSnapshot.modeCode = (int) results[11];
                                } else {
                                    float[] data = series.getData();
                                    // Sample indices come from the cursors' plot values. If cursor
                                    // 0 lies to the right of cursor 1, then to ≤ from, nothing is
                                    // computed, and the labels show whatever the new snapshot
                                    // already holds.
                                    int from = series.indexOf(cursors.get(0).lastX);
                                    int to = series.indexOf(cursors.get(1).lastX);
                                    series.getPeak();

                                    // from is clamped to 0 and to is clamped to data.length, so
                                    // the loop never leaves the array even when a cursor sits past
                                    // either end of the trace.
                                    if (from < 0) from = 0;
                                    if (from <= data.length) {
                                        if (to > data.length) to = data.length;
                                        if (to > from) {
                                            // The running max starts at -MAX and the running min
                                            // at +MAX, so the first sample sets both. For samples
                                            // 1, 3 and -2: max 3, min -2, sum 2, sum of squares
                                            // 14, count 3, giving a mean of 0.667 and an RMS of
                                            // sqrt(14/3) ≈ 2.16.
                                            scopeSnapshot.trimB = Double.MAX_VALUE;
                                            scopeSnapshot.trimA = -Double.MAX_VALUE;
                                            scopeSnapshot.gainA = 0;
                                            scopeSnapshot.gainB = 0;

                                            scopeSnapshot.modeCode = 0;

                                            scopeSnapshot.sampleCount = to - from;
                                            for (int i = from; i < to; i++) {
                                                amplitude = data[i];

                                                if (amplitude > scopeSnapshot.trimA) scopeSnapshot.trimA = amplitude;
                                                if (amplitude < scopeSnapshot.trimB) scopeSnapshot.trimB = amplitude;

                                                scopeSnapshot.gainA += amplitude;
                                                scopeSnapshot.gainB += data[i] * data[i];
                                            }
                                            // Results are packed into the snapshot fields that the
                                            // drawing code reads: volts = max, offsetVolts = min,
                                            // sampleRate = mean (shown as DC) and maxValue = RMS.
                                            // modeCode stays 0, so no peak count is appended on
                                            // this path.
                                            scopeSnapshot.volts = scopeSnapshot.trimA;
                                            scopeSnapshot.offsetVolts = scopeSnapshot.trimB;
                                            scopeSnapshot.minValue = scopeSnapshot.gainA / scopeSnapshot.sampleCount;
                                            scopeSnapshot.sampleRate = scopeSnapshot.minValue;
                                            scopeSnapshot.maxValue = Math.sqrt(scopeSnapshot.gainB / scopeSnapshot.sampleCount);
                                        }
                                    }
                                }
                                // Restores the cursor pixels, because cursorX and secondCursorX
                                // were overwritten as scratch earlier in this frame.
                                cursorX = (float) cursors.get(0).center;
                                secondCursorX = (float) cursors.get(1).center;

                                // Trace values map to screen space as offset + maximum × value
                                // before valueToY. Every label below uses the same formula, so
                                // each label sits on the level it reports.
                                amplitude = series.getOffset() + series.getMaximum() * scopeSnapshot.volts;
                                cursorY = scopeView.valueToY(amplitude);

                                amplitude = series.getOffset() + series.getMaximum() * scopeSnapshot.offsetVolts;
                                scopeView.valueToY(amplitude);

                                // Only a positive modeCode, which only the native path can supply,
                                // appends the peak count to the MAX value.
                                if (scopeSnapshot.modeCode > 0) {
                                    drawPeakLabel(canvas, scopeView, "MAX", scopeSnapshot.volts,
                                            " (" + scopeSnapshot.modeCode + " peaks)", cursorX, secondCursorX,
                                            scopeView.valueToY(series.getOffset() + series.getMaximum() * scopeSnapshot.volts), true);
                                } else {
                                    drawPeakLabel(canvas, scopeView, "MAX", scopeSnapshot.volts,
                                            "", cursorX, secondCursorX,
                                            scopeView.valueToY(series.getOffset() + series.getMaximum() * scopeSnapshot.volts), true);
                                }

                                // MIN passes top = false, so its value text is drawn below its
                                // line, while the other labels are drawn above.
                                drawPeakLabel(canvas, scopeView, "MIN", scopeSnapshot.offsetVolts,
                                        "", cursorX, secondCursorX,
                                        scopeView.valueToY(series.getOffset() + series.getMaximum() * scopeSnapshot.offsetVolts), false);

                                // RMS and DC are shown only in time mode; frequency mode shows
                                // only MAX and MIN.
                                if (displayMode == MODE_TIME) {
                                    drawPeakLabel(canvas, scopeView, "RMS", scopeSnapshot.maxValue,
                                            "", cursorX, secondCursorX,
                                            scopeView.valueToY(series.getOffset() + series.getMaximum() * scopeSnapshot.maxValue), true);
                                    drawPeakLabel(canvas, scopeView, "DC", scopeSnapshot.sampleRate,
                                            "", cursorX, secondCursorX,
                                            scopeView.valueToY(series.getOffset() + series.getMaximum() * scopeSnapshot.sampleRate), true);

                                }
                            }
                        }
                    }
                    scopeView.textPaint.setTextAlign(Paint.Align.LEFT);
                    // Sample count = span / timeScale, truncated by the int cast. For example, a
                    // span of 0.001 with a timeScale of 0.00001 gives 100. The text is drawn just
                    // right of cursor 1.
                    String sampleLabel = "Sa: " + (int)(Math.abs(cursors.get(1).lastX - cursors.get(0).lastX)/ scopeView.touchController.timeScale);
                    scopeView.drawClippedText(canvas, sampleLabel, (float) cursors.get(1).center + scopeView.textHeight,
                            labelY + scopeView.textHeight + scopeView.padding, scopeView.textPaint);
                }
            }
//Markers
            visibleCount = 0;
            for (cursorIndex = 0; cursorIndex < cursors.size(); cursorIndex++) {
                if (cursors.get(cursorIndex).active && labels[visibleCount] != null) {
                    // center is recomputed from lastX on every frame, so each cursor stays on its
                    // value when the plot is panned or zoomed.
                    cursors.get(cursorIndex).center = scopeView.timeToX(cursors.get(cursorIndex).lastX);
                    if (cursors.get(cursorIndex).center < plotLeft || cursors.get(cursorIndex).center > plotLeft + plotWidth) {
                        continue;
                    }
                    //Marker (downward triangle)
                    cursorX = (float) cursors.get(cursorIndex).center;
                    cursorY = plotTop + plotHeight;
                    linePaint.setStyle(Paint.Style.FILL);
                    // The shape is drawn at the bottom edge of the plot, and the cursor line rises
                    // from there to plotTop.
                    scopeView.drawShape(canvas, cursorX, cursorY, linePaint);
                    //Vertical line
                    linePaint.setStyle(Paint.Style.STROKE);
                    canvas.drawLine(cursorX, plotTop, cursorX, cursorY, linePaint);
                    //Text
                    label = labels[visibleCount] + NumberFormat2.formatWithUnit(cursors.get(cursorIndex).lastX, displayMode);
                    if (cursorIndex == 0) {
                        scopeView.textPaint.setTextAlign(Paint.Align.LEFT);
                        scopeView.drawClippedText(canvas, label,
                                cursorX + scopeView.textHeight, labelY, scopeView.textPaint);

                    } else {
                        scopeView.textPaint.setTextAlign(Paint.Align.LEFT);
                        scopeView.drawClippedText(canvas, label,
                                cursorX + scopeView.textHeight, labelY, scopeView.textPaint);
                    }
                    // Resets the fill style, which the line drawing above switched to stroke; the
                    // dots and triangle need fill.
                    linePaint.setStyle(Paint.Style.FILL);
                    if (showPeaks) {
                        peakCount = 0;
                        scopeView.fillPaint.setStyle(Paint.Style.FILL);
                        if (markerMode != 0) {
                            for (Trace series : scopeView.traces) {
                                if (series.isEnabled()) {
                                    if (!series.isEmpty() && series.valueAt(100) == 0 ) {
                                        // Samples each trace at the cursor's value into
                                        // history[peakCount], then maps the sample to Y with the
                                        // same offset + maximum × value formula used for the
                                        // statistics.
                                        cursors.get(cursorIndex).history[peakCount] = series.scaleValue((float) cursors.get(cursorIndex).lastX);
                                        cursorY = scopeView.valueToY(series.getOffset() + series.getMaximum() * cursors.get(cursorIndex).history[peakCount]);
                                        // Both branches fill marker slot peakCount of this cursor
                                        // with text such as "A…: 1.23". String.format rounds to
                                        // two decimals in the default locale. The inline branch
                                        // puts the text one text height up and to the right of the
                                        // dot and stores the dot position in scaleX/scaleY.
                                        if (FeatureGate2.checkFeature(1690387200L, false)) {
                                            cursors.get(cursorIndex).pointBuffer.placeMarker(
                                                    scopeView, cursorIndex, peakCount, String.format("A" + (char) (peakCount + 0x2081) + ": %.2f", cursors.get(cursorIndex).history[peakCount]),
                                                    cursorX, cursorY, series.getCount(), series.getStep()
                                            );
                                        } else {
                                            MarkerLayout markers = cursors.get(cursorIndex).pointBuffer;
                                            int point = peakCount;
                                            String text1 = String.format("A" + (char) (peakCount + 0x2081) + ": %.2f", cursors.get(cursorIndex).history[peakCount]);
                                            float x = cursorX;
                                            float y = cursorY;
                                            float markerX2 = cursorX + labelWidth + scopeView.textHeight;
                                            Label mk = markers.markers[point];

                                            mk.text = text1;
                                            mk.x = x + scopeView.textHeight;
                                            mk.y = y - scopeView.textHeight;
                                            mk.width = markerX2;
                                            mk.height = y;
                                            mk.scaleX = x;
                                            mk.scaleY = y;
                                            mk.visible = true;
                                        }

                                        // Draws the dot after the marker is filled, using
                                        // dotRadius, which applyTheme derives from the line width
                                        // setting.
                                        canvas.drawCircle(cursorX, cursorY, dotRadius, linePaint);
                                    peakCount++;
                                    }
                                }
                            }
                        }
                        // Info windows are drawn for the peakCount slots just filled, which
                        // happens when markerMode is 2.
                        if (markerMode == 2 || cursorIndex == 2) {
                            cursors.get(cursorIndex).pointBuffer.drawMarkers(canvas, scopeView, peakCount);
                        }
                    }
                    visibleCount++;
                }
            }
            canvas.restore();
            // Drawn after restore, so the buttons are not clipped to the plot. The graph and stats
            // buttons only make sense with a span, so they appear only in TWO mode.
            if (cursorMode > NONE) {
                labelButton.draw(canvas);
                if (cursorMode == TWO) {
                    graphButton.draw(canvas);
                    statsButton.draw(canvas);
                }
            }
        }
    }
    /**
     * Works only with one cursor in frequency mode. Taking the cursor value f, truncated to an
     * int, it draws vertical lines at 2f through 11f and at f/2. For example, 1000 gives lines at
     * 2000, 3000, …, 11000 and 500. The lines are clipped to the view bounds.
     */
    @Override
    public void drawForeground(ScopeView scopeView, Canvas canvas) {
//Common Draw
        if (this.enabled && ready) {
            if (cursorMode == NONE)
                return;
//Frequency
            if (cursorMode == ONE && frequencyMode) {
                canvas.save();
                canvas.clipRect(scopeView.bounds);
                linePaint.setStyle(Paint.Style.STROKE);
                linePaint.setColor(Color.rgb(120, 0, 120));
                cursorY = plotTop + plotHeight;
                linePointIndex = 0;
                if (cursors.get(0).active) {
                    // secondCursorX holds a plot value here, not a pixel. Cursor 0 is preferred
                    // whenever it is active.
                    secondCursorX = (int) cursors.get(0).lastX;
                } else {
                    secondCursorX = (int) cursors.get(1).lastX;
                }
                // Ten iterations write 40 floats, and the half-value line below writes the last 4,
                // filling all 44 slots of lineBuffer so that drawLines draws 11 segments.
                for (sweepIndex = 0; sweepIndex < 10; sweepIndex++) {
                    cursorX = scopeView.timeToX(secondCursorX * (sweepIndex + 2));
                    lineBuffer[linePointIndex++] = cursorX;
                    lineBuffer[linePointIndex++] = plotTop;
                    lineBuffer[linePointIndex++] = cursorX;
                    lineBuffer[linePointIndex++] = cursorY;
                }
                cursorX = scopeView.timeToX(secondCursorX / 2);
                lineBuffer[linePointIndex++] = cursorX;
                lineBuffer[linePointIndex++] = plotTop;
                lineBuffer[linePointIndex++] = cursorX;
                lineBuffer[linePointIndex++] = cursorY;
                canvas.drawLines(lineBuffer, linePaint);
                canvas.restore();
            }
        }
    }

    /**
     * MODE_TRIGGER_IN always yields 3. MODE_TRIGGER_OUT yields the middle value of the two cursors
     * when cursorMode is 2 (cursors at 2 and 6 give 4). Otherwise it yields the first active
     * cursor's value, or Double.MAX_VALUE when none is active.
     */
    @Override
    public double getThreshold(int ruleId) {
        double threshold;
        switch (ruleId) {
            case MODE_TRIGGER_IN:
                threshold = 3;
                break;
            case MODE_TRIGGER_OUT:
                int state = cursorMode;
                if (state == 2) {
                    threshold = cursors.get(0).lastX + (cursors.get(1).lastX - cursors.get(0).lastX) / 2;
                } else {
                    for (TouchCursor touchCursor : cursors) {
                        if (touchCursor.active) {
                            return touchCursor.lastX;
                        }
                    }
                    threshold = Double.MAX_VALUE;
                }
                break;
            default:
                threshold = Double.MAX_VALUE;
                break;
        }
        return threshold;
    }

    //============================================================================================
    @Override
    public boolean onTouchEvent(ScopeView scopeView, MotionEvent event,
                                SparseArray<PointF> touchPoints) {
        // Checks are made in a fixed order: the delete button, then resolving a pending cut, then
        // the stats, graph and label buttons, and finally grabbing a cursor near the bottom. Each
        // hit breaks out of the switch, so one touch triggers only one action. The result is true
        // only when the touch was consumed.
        boolean result = false;
        if (enabled && ready) {
            // This is the id of the pointer that changed. touchPoints is keyed by pointer id, so
            // get(touchId) gives that finger's position.
            int touchId = event.getPointerId(event.getActionIndex());
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    float xfix = touchPoints.get(touchId).x;
                    float yfix = touchPoints.get(touchId).y;
                    ShapeView button = deleteButton;
                    if (button != null && button.contains(xfix, yfix)) {
                        // Toggles the shaded cut region. The delete button's timer is started with
                        // 0 when shading turns on and restarted when it turns off.
                        fillRegion = !fillRegion;
                        TimeoutControl delButton = deleteButton;
                        if (fillRegion)
                            delButton.startTimer(0);
                        else
                            delButton.restartTimer();
                        scopeView.postInvalidate();
                        result = true;
                        break;
                    }
                    // Any touch outside the delete button while shading is on resolves the cut. A
                    // touch right of cursor 0 reports side 1, otherwise side 0. Shading is then
                    // cleared, and the active cursor is deactivated, which requires activeCursor
                    // to be non-null here.
                    if (fillRegion) {
                        if (listener != null) {
                            if (xfix > cursors.get(0).center) {
                                listener.onSeek(cursors.get(0).lastX, 1);
                            } else {
                                listener.onSeek(cursors.get(0).lastX, 0);
                            }
                        }
                        fillRegion = false;
                        activeCursor.setActive(false);
                        scopeView.postInvalidate();
                        result = true;
                        break;
                    }
//Lock both cursors
                    if (statsButton.contains(xfix, yfix)) {
                        statsButton.locked ^= true;
                        refreshButtons(scopeView);
                        result = true;
                        break;
                    }
//Signal Statistics
                    if (graphButton.contains(xfix, yfix)) {
                        showStats = !showStats;
                        refreshButtons(scopeView);
                        result = true;
                        break;
                    }
                    if (labelButton.contains(xfix, yfix)) {
                        // Steps through 0, 1 and 2, then wraps back to 0.
                        markerMode++;
                        if (markerMode > 2) {
                            markerMode = 0;
                        }
                        refreshButtons(scopeView);
                        result = true;
                        break;
                    }
//Cursor and Markers
                    if (!dragging && yfix > scopeView.bottomPad * 0.9) {
                        if (cursors.get(0).isNear(touchPoints.get(touchId)) || cursors.get(1).isNear(touchPoints.get(touchId))) {
                            dragging = true;
                            // With one finger: in NONE mode cursor 0 is activated and grabbed; in
                            // ONE mode the active cursor is grabbed; in TWO mode the cursor nearer
                            // in x is grabbed, and cursor 0 wins ties.
                            if (touchPoints.size() == 1 && cursorMode == NONE) {
                                cursors.get(0).setActive(true);
                                activeCursor = cursors.get(0);
                            } else if (touchPoints.size() == 1 && cursorMode == ONE) {
                                if (cursors.get(0).active) {
                                    activeCursor = cursors.get(0);
                                } else {
                                    activeCursor = cursors.get(1);
                                }
                            } else if (touchPoints.size() == 1 && cursorMode == TWO) {
                                if (Math.abs(touchPoints.get(touchId).x - cursors.get(0).center)
                                        > Math.abs(touchPoints.get(touchId).x - cursors.get(1).center)) {
                                    activeCursor = cursors.get(1);
                                } else {
                                    activeCursor = cursors.get(0);
                                }
                            }
                            if (cursorMode == ONE) {
                                deleteButton.restartTimer();
                            }
                            dragCursors(scopeView, touchPoints);
                        }
                    }

                    // A second finger during a drag activates both cursors, and each finger then
                    // drives one cursor (see dragCursors).
                    if (dragging && touchPoints.size() == 2) {
                        cursors.get(0).setActive(true);
                        cursors.get(1).setActive(true);
                        activeCursor = cursors.get(0);
                        dragCursors(scopeView, touchPoints);
                        refreshButtons(scopeView);
                    }
                    if (dragging) {
                        scopeView.postInvalidate();
                        result = true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (dragging) {
                        dragCursors(scopeView, touchPoints);
                        refreshButtons(scopeView);
                        result = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The drag ends once no fingers remain or the grabbed cursor is gone or
                    // inactive. A cursor released inside the view's horizontal handle area is
                    // deactivated, which removes it.
                    if (dragging && (touchPoints.size() == 0 || activeCursor == null || !activeCursor.active)) {
                        dragging = false;
                        if (cursorMode == ONE) {
                            deleteButton.restartTimer();
                        }
                        if (activeCursor != null && activeCursor.active) {
                            if (scopeView.isInHorizontalHandle((float) activeCursor.center)) {
                                activeCursor.setActive(false);
                            }
                        }
                        scopeView.postInvalidate();
                        result = true;
                        break;
                    }
                    // When one of two fingers lifts in TWO mode, the remaining finger takes over
                    // whichever cursor it is near. The lookups use pointer ids 0 and 1, and
                    // SparseArray.get returns null for an absent id, so a missing id 0 falls back
                    // to id 1.
                    if (dragging && touchPoints.size() == 1 && cursorMode == TWO) {
                        PointF firstTouchPoint = touchPoints.get(0);
                        PointF secondTouchPoint = touchPoints.get(1);
                        if (firstTouchPoint == null) {
                            firstTouchPoint = secondTouchPoint;
                        }
                        if (cursors.get(0).isNear(firstTouchPoint)) {
                            activeCursor = cursors.get(0);
                        } else {
                            activeCursor = cursors.get(1);
                        }
                        scopeView.postInvalidate();
                        result = true;
                        break;
                    }
            }
        }
        return result;
    }

    @Override
    public void onScaleChanged(int mode, int newVal) {
        switch (mode) {
            case 100:
                final boolean state100 = (newVal == 1);
                this.showHandle = state100;
                deleteButton.enabled = state100;
                break;
            case 101:
                final boolean state101 = (newVal == 1);
                this.enabled = state101;
        }
    }

    @Override
    public void onEvent(ChartView layout, int id) {
        switch (id) {
            case 0:
            case 1:
                updateLayout(layout);
                return;

            case 11:
                updateLayout(layout);
                applyTheme(layout);
                return;

            case 999:
                layout.removeListener(this);

            default:
        }
    }

    public void updateLayout(ChartView layout) {
        plotHeight = layout.heightScale;
        plotWidth = layout.widthScale;
        plotLeft = layout.leftPad;
        plotTop = layout.topPad;
        labelY = layout.bottomPad - layout.textHeight * 3;
        cursorTop = layout.bottomPad - layout.textHeight * 7;
        textOffset = cursorTop - layout.textHeight / 2;

        final int side = DisplaySettings.getSetting(30);
        final int between = DisplaySettings.getSetting(31);
        final int marg = DisplaySettings.getSetting(32);

        // Stacks the buttons upward from the plot's bottom-right corner: label lowest, then graph,
        // then stats. With side 40, between 8, marg 10 and a 0..800 × 0..600 plot, the label
        // button spans y 550–590, graph 502–542 and stats 454–494, all at x 750–790.
        cursorY = plotTop + plotHeight - side - marg;
        labelButton.setBounds(plotLeft + plotWidth - side - marg, cursorY,
                plotLeft + plotWidth - marg, cursorY + side);
        cursorY -= side + between;
        graphButton.setBounds(plotLeft + plotWidth - side - marg, cursorY,
                plotLeft + plotWidth - marg, cursorY + side);
        cursorY -= side + between;
        statsButton.setBounds(plotLeft + plotWidth - side - marg, cursorY,
                plotLeft + plotWidth - marg, cursorY + side);
    }

    /**
     * Draws one statistic at height peakY. The name is right-aligned two text heights left of
     * cursorX and vertically centred on the line. An arrow points at the line, which spans between
     * the cursors inset by 1 dp.
     */
    public void drawPeakLabel(Canvas canvas, ScopeView scopeView, String name, double volts, String suffix,
                               float cursorX, float secondCursorX, float peakY, boolean top) {
        scopeView.textPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(name, cursorX - 2 * scopeView.textHeight, peakY + scopeView.textHeight / 2, scopeView.textPaint);
        scopeView.textPaint.setTextAlign(Paint.Align.CENTER);
        if (top) {
            // The value is truncated, not rounded, to two decimals: 1.239 becomes 1.23 and -1.239
            // becomes -1.23. With top it sits above the line; otherwise it sits below the line by
            // a text height plus padding.
            canvas.drawText((int) (volts * 100) / 100f + suffix,
                    Helpers.scaledOffsetF(secondCursorX, cursorX, 2, cursorX),
                    peakY - scopeView.padding, scopeView.textPaint);
        } else {
            canvas.drawText((int) (volts * 100) / 100f + suffix,
                    Helpers.scaledOffsetF(secondCursorX, cursorX, 2, cursorX),
                    peakY + scopeView.textHeight + scopeView.padding, scopeView.textPaint);
        }

//Draw arrows
        float S = scopeView.textHeight;
        // The arrow is an open chevron, stroked according to arrowPaint's style, running from 1.2
        // text heights left of cursorX in to 0.4 text heights and back, so its tip points right
        // toward the line.
        path.reset();
        path.moveTo(cursorX - 1.2f * S, peakY - 0.5f * S);
        path.lineTo(cursorX - 0.4f * S, peakY);
        path.lineTo(cursorX - 1.2f * S, peakY + 0.5f * S);
        path.moveTo(cursorX - 1.2f * S, peakY - 0.5f * S);
        canvas.drawPath(path, arrowPaint);
//Draw lines
        scopeView.drawHLine(canvas, cursorX + DrawUtils.dpToPx(1),
                secondCursorX - DrawUtils.dpToPx(1), peakY);
    }

    /**
     * Restarts the timers of the buttons visible in the current mode: delete in ONE mode, graph
     * and stats otherwise, and label always. It then requests a redraw.
     */
    public void refreshButtons(ScopeView scopeView) {
        if (cursorMode == 1) {
            deleteButton.restartTimer();
        } else {
            graphButton.restartTimer();
            statsButton.restartTimer();
        }
        labelButton.restartTimer();
        scopeView.postInvalidate();
    }

    /**
     * A white background gets black icons and strokes with grayscale buttons; otherwise the
     * buttons have no stroke and use the themed back colour. The line width, dot radius and
     * labelWidth are re-derived each time.
     */
    public void applyTheme(ChartView layout) {
        if (DisplaySettings.getInstance().whiteBackground) {
            arrowPaint.setColor(Color.BLACK);
            buttonPaint.setColor(Color.BLACK);
            buttonBackPaint.setColor(Color.WHITE);

            graphButton.strokePaint = buttonPaint;
            graphButton.setGrayscale(true);
            statsButton.strokePaint = buttonPaint;
            statsButton.setGrayscale(true);
            labelButton.strokePaint = buttonPaint;
            labelButton.setGrayscale(true);
            deleteButton.strokePaint = buttonPaint;
            deleteButton.setGrayscale(true);
        } else {
            arrowPaint.setColor(Color.LTGRAY);
            buttonBackPaint.setColor(App.appContext.getResources().getColor(R.color.topMenuAutomotiveBtnBack));

            graphButton.strokePaint = null;
            graphButton.setGrayscale(false);
            statsButton.strokePaint = null;
            statsButton.setGrayscale(false);
            labelButton.strokePaint = null;
            labelButton.setGrayscale(false);
            deleteButton.strokePaint = null;
            deleteButton.setGrayscale(false);
        }

        int width = DisplaySettings.getSetting(14);
        linePaint.setStrokeWidth(width);
        dotRadius = DrawUtils.dpToPx((float) width);

        // labelWidth is measured from a sample marker text containing "-0.00" plus 3 dp. It sets
        // the width of the statistics strip and the right edge of inline marker labels, so it must
        // be recomputed whenever the text paint changes.
        labelWidth = (int)(layout.textPaint.measureText("A" + (char) (peakCount + 0x2081) + ": -0.00") + DrawUtils.dpToPx(3));
    }

    /**
     * 1 selects time mode; any other value selects frequency mode, which empties the reciprocal
     * prefix and turns on frequencyMode for drawForeground. Both cursors are deactivated so none
     * carries a value over into the new unit.
     */
    public void setMode(int newMode) {
        if (newMode == 1) {
            this.displayMode = 1;

            for (int i = 0; i < 2; i++) {
                labels[i] = "t" + (char) (i + 0x2081) + ": ";
            }
            labels[2] = "\u2206t = ";    //delta-t
            labels[3] = "f = ";
            frequencyMode = false;
        } else {
            this.displayMode = 2;

            for (int i = 0; i < 2; i++) {
                labels[i] = "f" + (char) (i + 0x2081) + ": ";
            }
            labels[2] = "\u2206f = ";
            labels[3] = "";
            frequencyMode = true;
        }

        cursors.get(1).setActive(false);
        cursors.get(0).setActive(false);
    }

    public void dragCursors(ScopeView scopeView, SparseArray<PointF> touchPoints) {
        if (activeCursor != null) {
            if (activeCursor.active) {
                // The visible value range is recomputed on each call so clamping follows the
                // current zoom; only the two-finger branch uses it.
                minValue = scopeView.pixelToTime(plotLeft);
                maxValue = scopeView.pixelToTime(plotLeft + plotWidth);
                if (touchPoints.size() == 1) {
                    double oldLastX = activeCursor.lastX;
                    double oldLastXPix = activeCursor.center;
                    // One finger sets the active cursor to the first stored touch point, whichever
                    // pointer that is. This value is not clamped to the plot range.
                    activeCursor.center = touchPoints.valueAt(0).x;
                    activeCursor.lastX = scopeView.pixelToTime(touchPoints.valueAt(0).x);
//Move both markers
                    if (statsButton.locked) {
                        if (cursors.get(0) == activeCursor) {
                            cursors.get(1).center = cursors.get(1).center + (activeCursor.center - oldLastXPix);
                            cursors.get(1).lastX = cursors.get(1).lastX + (activeCursor.lastX - oldLastX);
                        } else {
                            cursors.get(0).center = cursors.get(0).center + (activeCursor.center - oldLastXPix);
                            cursors.get(0).lastX = cursors.get(0).lastX + (activeCursor.lastX - oldLastX);
                        }
                    }
                } else if (touchPoints.size() > 1) {
                    double l1, l2;
                    // With two fingers, cursor 0 always takes the left finger and cursor 1 the
                    // right. The outer values are clamped to the plot's time range, but the
                    // pixel centers are not.
                    if (touchPoints.valueAt(0).x >= touchPoints.valueAt(1).x) {
                        l1 = scopeView.pixelToTime(touchPoints.valueAt(1).x);
                        l2 = scopeView.pixelToTime(touchPoints.valueAt(0).x);
                        if (l1 < minValue) l1 = minValue;
                        if (l2 > maxValue) l2 = maxValue;
                        cursors.get(0).center = touchPoints.valueAt(1).x;
                        cursors.get(1).center = touchPoints.valueAt(0).x;
                    } else {
                        l1 = scopeView.pixelToTime(touchPoints.valueAt(0).x);
                        l2 = scopeView.pixelToTime(touchPoints.valueAt(1).x);
                        if (l1 < minValue) l1 = minValue;
                        if (l2 > maxValue) l2 = maxValue;
                        cursors.get(0).center = touchPoints.valueAt(0).x;
                        cursors.get(1).center = touchPoints.valueAt(1).x;
                    }
                    cursors.get(0).lastX = l1;
                    cursors.get(1).lastX = l2;
                }
            }
        }
    }

}
