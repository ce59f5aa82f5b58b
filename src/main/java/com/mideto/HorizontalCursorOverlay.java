/*
 * Draws a draggable horizontal cursor across the scope plot: a dashed line at cursorValue, with
 * arrow markers and value labels at the left and, when the grid's second axis is usable, also at
 * the right. While drawing, the first such cursor among the view's overlays also collects up to
 * three cursor values, sorts them and labels the gaps between neighbours. A drag that starts near
 * the cursor in a side margin tracks cursorY and touchY and commits them to cursorValue on
 * release. Dropping the cursor in the vertical handle removes the overlay. An alarm button cycles
 * three states, and syncAlarmRecord keeps at most one matching record, keyed by createdAt, in the
 * shared tone alarm list.
 */
package com.mideto;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.mideto.hscope.App;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;
import com.mideto.hscope.graph.ScopeGraphView;

import java.util.ArrayList;
import java.util.Arrays;

public class HorizontalCursorOverlay extends GraphLayer implements ScopeUpdateCallback {
    public final ScopeView host;

    public final Paint linePaint, markerPaint, dimPaint, buttonPaint, buttonBackPaint;
    public final Path path;
    public final TimeoutControl alarmButton;
    /**
     * Key that ties this cursor to its record in the tone alarm list.
     */
    public final long createdAt;

    /**
     * 0 means no alarm, 1 the up icon and 2 the down icon; syncAlarmRecord stores count 0 for
     * state 1 and count 1 for state 2.
     */
    public volatile int alarmState;
    public boolean dragging;
    public float touchY;
    /**
     * markerY is reused: it briefly holds the right label's converted value, then the x position
     * of the gap lines. midpoint is the pixel y halfway between a pair.
     */
    public float midpoint, markerY, leftX;
    public float cursorY;
    /**
     * Three cursor values for the gap labels; unused slots are filled with Float.MAX_VALUE so that
     * sorting moves them to the end.
     */
    public final float[] markerValues;
    public int labelHeight, labelWidth;

    /**
     * cursorValue is in graph units and is the source of truth; cursorPixel is recomputed from it
     * on every draw.
     */
    public float cursorValue;
    public float cursorPixel;

    public final int rulerColor, buttonSize;
    public int textColor;
    public String readoutText;
    /**
     * Copied from Config's whiteBackground in applyTheme and used to choose colours and the
     * dragged-marker outline.
     */
    public boolean darkMode = false;

    public HorizontalCursorOverlay(ScopeView host) {
        final Resources res = host.getContext().getResources();
        buttonSize = (int)res.getDimension(R.dimen.overlay_btn_width); // Button range - width = height
        res.getDimension(R.dimen.overlay_btn_padding); // Icon padding (value unused)
        markerValues = new float[3];
        this.host = host;
        host.addListener(this);

        float dash = MathUtils.dpToPx(3);
        float gap = MathUtils.dpToPx(6);
        rulerColor = host.getResources().getColor(R.color.rulerH);
        // The stroke width comes from Config setting 14; onScaleChanged type 14 later updates this
        // paint and dimPaint.
        linePaint = MathUtils.makePaint(rulerColor, Paint.Style.STROKE, Config.getSetting(14), 255);
        // Copied before the dash effect is added, so the markers and boxes drawn with markerPaint
        // are solid.
        markerPaint = new Paint(linePaint);
        markerPaint.setStyle(Paint.Style.FILL);
        linePaint.setPathEffect(new DashPathEffect(new float[]{dash, gap}, 0));
        dimPaint = MathUtils.makePaint(Color.GRAY, Paint.Style.FILL, Config.getSetting(14), 255);
        buttonPaint = MathUtils.makePaint(Color.WHITE, Paint.Style.FILL, 1f, 255);
        buttonBackPaint = MathUtils.makePaint(Color.WHITE, Paint.Style.FILL, 1f, 255);

        path = new Path();
        // The starting value is viewport yMax plus half of getNegativeXRange(), and its pixel
        // comes from valueToY.
        double center = host.touchController.viewport.yMax + host.touchController.getNegativeXRange() / 2.0;
        float xCenter = host.valueToY(center);
        cursorValue = (float) center;
        cursorPixel = xCenter;
        createdAt = System.currentTimeMillis();
        alarmButton = new TimeoutControl(R.drawable.btn_alarm_none);
        alarmButton.setPaints(buttonPaint, buttonBackPaint, null);
        alarmButton.cornerRadius = MathUtils.dpToPx(3);
        alarmButton.setActive(false);
        // refreshBounds sets labelHeight and labelWidth, which drawBackground needs, and
        // applyTheme sets textColor and the button paints.
        refreshBounds();
        applyTheme();
    }

    @Override
    public final void drawBackground(ScopeView view, Canvas canvas) {
        canvas.save();
        // Clips to the plot's vertical extent between topPad and bottomPad; the matching restore
        // is at the end of the method.
        canvas.clipRect(0, view.topPad, view.getWidth(), view.bottomPad);

        float yShift = 0.0F;

        leftX = view.leftPad;
        // Recomputing the pixel each frame keeps the cursor fixed to its value when the viewport
        // moves or zooms.
        cursorPixel = view.valueToY(cursorValue + yShift);
        canvas.drawLine(leftX, cursorPixel, view.rightPad, cursorPixel, view.fillPaint);

        // === HORIZONTAL LINE ===
        float startX = leftX;
        float endX = view.rightPad;
        float lineY = cursorPixel;
        path.reset();
        path.moveTo(startX, lineY);
        path.lineTo(endX, lineY);
        canvas.drawPath(path, linePaint);

        // Left cursor rectangle + label
        markerPaint.setColor(rulerColor);
        markerPaint.setAlpha(255);
        path.reset();
        // A right-pointing triangle that reaches labelHeight + 2 above and below the line. It is
        // painted with fillPaint and then with markerPaint.
        path.moveTo(leftX, cursorPixel - labelHeight-2);
        path.lineTo(leftX + labelHeight, cursorPixel);
        path.lineTo(leftX, cursorPixel + labelHeight+2);
        canvas.drawPath(path, view.fillPaint);
        canvas.drawPath(path, markerPaint);

        view.textPaint.setTextAlign(Paint.Align.CENTER);
        markerPaint.setColor(textColor);

        // The left label box runs from 6dp to leftX and is 2 * labelHeight tall. Because
        // markerPaint is recoloured between shapes, the order of the setColor calls decides each
        // colour.
        canvas.drawRect(
                MathUtils.dpToPx(6),
                cursorPixel - labelHeight,
                leftX,
                cursorPixel + labelHeight,
                markerPaint
        );

        markerPaint.setColor(rulerColor);
        canvas.drawLine(MathUtils.dpToPx(6), cursorPixel + labelHeight,
                leftX, cursorPixel + labelHeight, markerPaint);
        canvas.drawLine(MathUtils.dpToPx(6), cursorPixel - labelHeight,
                leftX, cursorPixel - labelHeight, markerPaint);

        String text;
        // The zero test uses the raw value; other values are divided by weights[0]. Magnitudes
        // below 1 get three decimals without the leading zero, so 0.25 becomes ".250" and -0.25
        // becomes "-.250"; 2.5 becomes "2.50".
        if (cursorValue == 0)
            text = "0";
        else {
            float cursorScaled = (float) (cursorValue / view.grid.weights[0]);
            if (cursorScaled < 1 && cursorScaled > -1)
                text = String.format("%.3f", cursorScaled).replace("0.", ".");
            else
                text = String.format("%.2f", cursorScaled);
        }
        canvas.drawText(text, Helpers.scaledOffsetF(leftX, MathUtils.dpToPx(6), 2.0F,
                MathUtils.dpToPx(6)), cursorPixel + labelHeight / 2, view.textPaint);
        // Right cursor rectangle + label
        if (view.grid.isUsable()) {
            // Right
            markerPaint.setColor(rulerColor);
            markerPaint.setAlpha(255);
            path.reset();
            path.moveTo(view.rightPad, cursorPixel - labelHeight -2);
            path.lineTo(view.rightPad - labelHeight, cursorPixel);
            path.lineTo(view.rightPad, cursorPixel + labelHeight +2);
            canvas.drawPath(path, view.fillPaint);
            canvas.drawPath(path, markerPaint);

            markerPaint.setColor(textColor);
            canvas.drawRect(view.rightPad,
                    cursorPixel - labelHeight,
                    canvas.getWidth() - MathUtils.dpToPx(6),
                    cursorPixel + labelHeight,
                    markerPaint);

            markerPaint.setColor(rulerColor);
            canvas.drawLine(view.rightPad, cursorPixel + labelHeight,
                    canvas.getWidth() - MathUtils.dpToPx(6), cursorPixel + labelHeight, markerPaint);
            canvas.drawLine(view.rightPad, cursorPixel - labelHeight,
                    canvas.getWidth() - MathUtils.dpToPx(6), cursorPixel - labelHeight, markerPaint);

            // The right label shows this cursor's value converted to the second axis.
            float k = (float) view.grid.convertToValue(cursorValue);
            markerY = k;
            // Here the zero test uses the converted value, before it is divided by weights[1]; the
            // formatting then follows the left label's rules.
            if (k != 0D) {
                k = (float) (k / view.grid.weights[1]);
                if (k < 1 && k > -1)
                    text = String.format("%.3f", k).replace("0.", ".");
                else
                    text = String.format("%.2f", k);
            } else
                text = "0";
            canvas.drawText(text, Helpers.scaledOffsetF(leftX, MathUtils.dpToPx(6), 2.0F,
                    view.rightPad + MathUtils.dpToPx(3f)), cursorPixel + labelHeight / 2, view.textPaint);
        }

        // Collect the values of up to three horizontal cursors and sort them
        Arrays.fill(markerValues, Float.MAX_VALUE);
        int count = 0;
        for (Object item : view.overlays) {
            GraphLayer graphLayer = (GraphLayer) item;
            // Layers whose getThreshold(100) is 4, the value this class returns, are treated as
            // horizontal cursors and cast.
            if (graphLayer.getThreshold(100) == 4.0D) {
                // Only the first cursor in overlay order draws the gap labels. Any other cursor
                // breaks out with count 1 and skips them, so the gaps are drawn once per frame.
                if (++count == 1) {
                    HorizontalCursorOverlay first = (HorizontalCursorOverlay) graphLayer;
                    if (first != this) break;
                    markerValues[0] = first.cursorValue;
                }
                if (count == 2) markerValues[1] = ((HorizontalCursorOverlay)graphLayer).cursorValue;
                if (count == 3) markerValues[2] = ((HorizontalCursorOverlay)graphLayer).cursorValue;
            }
        }
        // Ascending sort: for cursors at 2.0 and -1.0 the array becomes [-1.0, 2.0, MAX_VALUE], so
        // with two cursors only slots 0 and 1 are used.
        Arrays.sort(markerValues);

        // A fourth or later cursor still raises count but is not stored, so the gap labels always
        // come from the three values stored.
        if (count > 1) {
            // first pair: 1st and 2nd
            markerY = view.leftPad + MathUtils.dpToPx(48);
            midpoint = view.valueToY((markerValues[0] + markerValues[1]) / 2);
            drawVerticalLine(canvas, view.valueToY(markerValues[0]),
                    view.valueToY(markerValues[1]), markerY);
            view.fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            // The gap is truncated, not rounded, to three decimals: 0.12345 gives (int)123.45 =
            // 123, shown as 0.123.
            view.drawLabel(canvas, "" + (int)(1000 * Math.abs(markerValues[0] - markerValues[1])) / 1000F, markerY,
                    midpoint + view.textHeight / 2);

            if (view.grid.isUsable()) {
                // The second-axis gap sits 48dp inside rightPad and is truncated to four decimals
                // of the converted values.
                markerY = view.rightPad - MathUtils.dpToPx(48);
                double value = view.grid.convertToValue(markerValues[0]);
                double value2 = view.grid.convertToValue(markerValues[1]);
                drawVerticalLine(canvas, view.valueToY(markerValues[0]),
                        view.valueToY(markerValues[1]), markerY);

                canvas.drawRect(markerY - MathUtils.dpToPx(24f), midpoint - view.textHeight,
                        markerY + MathUtils.dpToPx(24f), midpoint + view.textHeight, view.fillPaint);

                canvas.drawText("" + (int)(10000 * Math.abs(value - value2)) / 10000F, markerY,
                        view.valueToY((markerValues[0] + markerValues[1]) / 2) + view.textHeight / 2, view.textPaint);
            }
        }

        // second pair: second and third
        if (count > 2) {
            // The second gap reuses the left x position, and fillPaint goes back to FILL after the
            // first pair set FILL_AND_STROKE.
            markerY = view.leftPad + MathUtils.dpToPx(48);
            midpoint = view.valueToY((markerValues[1] + markerValues[2]) / 2);
            drawVerticalLine(canvas, view.valueToY(markerValues[1]),
                    view.valueToY(markerValues[2]), markerY);
            view.fillPaint.setStyle(Paint.Style.FILL);
            view.drawLabel(canvas, "" + (int)(1000 * Math.abs(markerValues[1] - markerValues[2])) / 1000F, markerY,
                    midpoint + view.textHeight / 2);
        }

        // Cursor being dragged
        if (dragging) {
            // Horizontal Line
            canvas.drawLine(leftX, cursorY + MathUtils.dpToPx(1), view.rightPad, cursorY, view.fillPaint);

            // Cursor ruler
            final ColorStyle rulerStyle = view.cursor;
            final RectF rectF = view.bounds;
            Paint paint = view.handlePaint;
            paint.setColor(rulerStyle.color);
            canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.top + rulerStyle.borderHeight, paint);
            canvas.drawRect(rectF.left, rectF.bottom - rulerStyle.borderHeight, rectF.right, rectF.bottom, paint);

            path.reset();
            path.moveTo(leftX, cursorY -labelHeight);
            path.lineTo(leftX + labelHeight, cursorY);
            path.lineTo(leftX, cursorY + labelHeight);
            canvas.drawPath(path, dimPaint);
            if (!darkMode) canvas.drawPath(path, view.fillPaint);

            view.fillPaint.setStyle(Paint.Style.FILL);
            if (view.grid.isUsable()) // wider readout background for the dual value
                canvas.drawRect(view.centerX - labelWidth, cursorY - view.textHeight - view.padding * 2,
                        view.centerX + labelWidth, cursorY,
                        view.fillPaint);
            else
                canvas.drawRect(view.centerX - labelWidth / 2,
                        cursorY - view.textHeight - view.padding * 2,
                        view.centerX + labelWidth / 2, cursorY, view.fillPaint);

            // touchY is recomputed from the preview pixel on every frame, and the release handler
            // commits that value.
            touchY = (float) (view.pixelToValue(cursorY) - 0D);
            canvas.drawLine(leftX, cursorY, view.rightPad, cursorY, dimPaint);

            readoutText = String.format("%.3f", touchY);
            // With a usable grid the readout shows both axes separated by " | ", each with three
            // decimals.
            if (view.grid.isUsable())
                readoutText += " | " + String.format("%.3f", view.grid.convertToValue(touchY));
            canvas.drawText(readoutText, view.centerX, cursorY - view.padding, view.textPaint);
        }
        canvas.restore();
    }

    @Override
    public final void drawOverlay(ScopeView view, Canvas canvas) {
        // The alarm button is drawn in the overlay pass, outside the clip used for the cursor.
        alarmButton.draw(canvas);
    }

    @Override
    public final double getThreshold(int type) {
        return type == 100 ? 4D : Double.MAX_VALUE;
    }

    @Override
    public final boolean onTouchDown(ScopeGraphView view, float x, float y) {
        // A tap on the button cycles the state 0 → 1 → 2 → 0, updates the icon and the alarm
        // record, redraws, restarts the button timer and consumes the touch; any other tap returns
        // false.
        if (alarmButton.contains(x, y)) {
            if (++alarmState > 2) alarmState = 0;
            switch (alarmState) {
                case 0: alarmButton.setIconResource(R.drawable.btn_alarm_none); break;
                case 1: alarmButton.setIconResource(R.drawable.btn_alarm_up); break;
                case 2: alarmButton.setIconResource(R.drawable.btn_alarm_down); break;
            }
            applyTheme();
            syncAlarmRecord();
            host.postInvalidate();
            alarmButton.startTimer(3000);
            return true;
        } else return false;
    }

    @Override
    public final boolean onTouchEvent(ScopeView view, MotionEvent event, SparseArray pointers) {
        int pointerId = event.getPointerId(event.getActionIndex());

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // A drag starts only if none is active and the pointer is within labelHeight * 3
                // of the cursor's pixel. It must also be left of leftPad or, when the grid is
                // usable, right of rightPad.
                if (!dragging)
                    if (ByteUtils.approxEqualsWithin(((PointF) pointers.get(pointerId)).y, view.valueToY(cursorValue), labelHeight * 3)
                            && (((PointF) pointers.get(pointerId)).x < view.leftPad || view.grid.isUsable() && ((PointF) pointers.get(pointerId)).x > view.rightPad)) {
                        dragging = true;
                        float value = (float) view.pixelToValue(((PointF) pointers.get(pointerId)).y);
                        float y = ((PointF) pointers.get(pointerId)).y;
                        touchY = value; cursorY = y;
                        view.postInvalidate();
                        // Starts the button timer with 0 when a drag begins; release restarts it
                        // with 3000.
                        alarmButton.startTimer(0);
                    }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    float value = (float) view.pixelToValue(((PointF) pointers.get(pointerId)).y);
                    float y = ((PointF) pointers.get(pointerId)).y;
                    touchY = value; cursorY = y;
                    view.postInvalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                // The drag ends only once pointers is empty, so lifting one of several fingers
                // keeps it going.
                if (dragging && pointers.size() == 0) {
                    dragging = false;
                    float value = touchY;
                    float y = cursorY;
                    cursorValue = value; cursorPixel = y;
                    // Dropping the cursor in the vertical handle clears any alarm and removes this
                    // overlay from the view.
                    if (view.isInVerticalHandle(cursorPixel)) {
                        if (alarmState != 0) { alarmState = 0; syncAlarmRecord(); }
                        view.removeOverlay(this);
                    }
                    // Runs after cursorValue is committed so that an active alarm record takes the
                    // new value.
                    syncAlarmRecord();
                    view.postInvalidate();
                    alarmButton.startTimer(3000);
                    return true;
                }
                break;
        }
        // Returning dragging lets the overlay claim events for the whole drag.
        return dragging;
    }

    @Override
    public final void onEvent(ChartView view, int eventType) {
        switch (eventType) {
            // Event 11 remeasures and re-themes, event 0 only remeasures, and event 999 detaches
            // this listener from the view.
            case 11: refreshBounds(); applyTheme(); break;
            case 0: refreshBounds(); break;
            case 999: view.removeListener(this); break;
        }
    }

    @Override
    public final void onScaleChanged(int type, int scale) {
        switch (type) {
            // Type 14 is the same setting index the constructor reads for stroke width, so both
            // line paints follow it.
            case 14: Paint paint = this.linePaint; float newWidth = scale; paint.setStrokeWidth(newWidth); dimPaint.setStrokeWidth(newWidth); break;
            case 13: refreshBounds(); break;
            // Type 999 switches off any active alarm and updates the shared list.
            case 999: if (alarmState != 0) { alarmState = 0; syncAlarmRecord(); } break;
        }
    }

    public final void refreshBounds() {
        Rect rect = new Rect();
        // Label size is measured from the seven-character sample "0.00000" in the host's text
        // paint, so it follows changes in text size.
        host.textPaint.getTextBounds("0.00000", 0, 7, rect);
        labelHeight = rect.height();
        labelWidth = rect.width();
        ShapeView button = alarmButton;
        PointF origin = host.markers.touchPoint;
        float alarmX = origin.x, alarmY = origin.y;
        // Places the square alarm button, buttonSize on each side, with its corner at the host
        // markers' touchPoint.
        button.setBounds(alarmX, alarmY, alarmX + buttonSize, alarmY + buttonSize);
    }

    public final void drawVerticalLine(Canvas canvas, float startY, float endY, float x) {
        path.reset();
        path.moveTo(x, startY);
        path.lineTo(x, endY);
        canvas.drawPath(path, linePaint);
    }

    /**
     * Removes any existing record with this cursor's timestamp, then adds a fresh one with the
     * current cursorValue for state 1 or 2; state 0 leaves no record.
     */
    public final void syncAlarmRecord() {
        ToneAlarm ta = MainActivity.getInstance().scopeState.toneAlarm;
        long ts = createdAt;
        ArrayList<SampleState> list = ta.alerts;
        for (int i = 0, n = list.size(); i < n; i++) {
            SampleState r = list.get(i);
            // Stopping after the first removal keeps the loop from running on a shortened list
            // with the old size n.
            if (r.timestamp == ts) { ta.alerts.remove(r); break; }
        }

        if (alarmState == 1) {
            SampleState record = new SampleState();
            record.timestamp = ts;
            record.value = cursorValue;
            record.count = 0;
            record.valid = false;
            ta.alerts.add(record);
        } else if (alarmState == 2) {
            SampleState record = new SampleState();
            record.timestamp = ts;
            record.value = cursorValue;
            record.count = 1;
            record.valid = false;
            ta.alerts.add(record);
        }
    }

    /**
     * With whiteBackground set: white text, a black stroke and a grayscale icon; otherwise
     * near-black text, the themed button background and no stroke.
     */
    public final void applyTheme() {
        DisplaySettings config = Config.getInstance();
        darkMode = config.whiteBackground;
        if (darkMode) {
            textColor = Color.WHITE;
            buttonPaint.setColor(Color.BLACK);
            buttonBackPaint.setColor(Color.WHITE);
            alarmButton.strokePaint = buttonPaint;
            alarmButton.setGrayscale(true);
            dimPaint.setColor(Color.BLACK);
        } else {
            textColor = Color.rgb(15, 15, 15);
            buttonBackPaint.setColor(App.context.getResources().getColor(R.color.topMenuAutomotiveBtnBack));
            alarmButton.strokePaint = null;
            alarmButton.setGrayscale(false);
            dimPaint.setColor(Color.GRAY);
        }
    }
}
