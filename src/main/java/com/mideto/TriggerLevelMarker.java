package com.mideto;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.SparseArray;
import android.view.MotionEvent;

/**
 * Trigger level arrow at the left edge of the plot, on the trigger source trace. touchPoint.y holds
 * the level and offsetY the trace offset; ScopeGraphView drags it and sends the new level.
 */
public class TriggerLevelMarker extends WaveformSeries {
    /**
     * The scope view this marker belongs to.
     */
    public final ScopeView view;
    public Object source;
    public boolean dragging;
    /**
     * The trace the marker sits on. Drawing is skipped while it is null.
     */
    public MeasureGraph parentChannel;
    public final PointF touchPoint = new PointF();
    public double lastValue;
    /**
     * dragY is the finger's y position in pixels, used instead of the stored level while dragging
     * is true.
     */
    public float markerX, dragY;
    public final Path arrow = new Path();
    public final Paint paint = DrawUtils.makePaint(Color.WHITE, Paint.Style.FILL, 1, 255);

    public TriggerLevelMarker(ScopeView view) {
        super(0);
        this.view = view;
        enabled = false;
    }

    /**
     * Runs only in pass 2. On every draw it reloads the level from
     * TriggerController.instance.scale and the offset from the parent channel's position, so any
     * changes made elsewhere show up on the next frame.
     */
    @Override
    public void drawMarker(ChartView layout, Canvas canvas, int pass) {
        if (pass != 2 || !enabled || parentChannel == null || TriggerController.instance == null) return;
        touchPoint.y = TriggerController.instance.scale;
        offsetY = parentChannel.channel != null ? parentChannel.channel.position : 0;
        markerX = layout.leftPad;
        touchPoint.x = markerX;
        // While dragging, the arrow follows the finger rather than the stored level, so it does
        // not jump back before the new level has been sent.
        float y = dragging ? dragY : layout.valueToY(touchPoint.y + offsetY);
        float h = layout.textHeight;
        // Builds a triangle whose tip is at leftPad and which points right, textHeight wide and
        // textHeight tall.
        arrow.reset();
        arrow.moveTo(markerX, y);
        arrow.lineTo(markerX - h, y - h / 2);
        arrow.lineTo(markerX - h, y + h / 2);
        arrow.close();
        // Takes the colour of the parent trace's line.
        paint.setColor(parentChannel.linePaint.getColor());
        canvas.drawPath(arrow, paint);
        // A horizontal guide line across the plot is drawn only while dragging.
        if (dragging) layout.drawHLine(canvas, layout.leftPad, layout.rightPad, y);
    }

    @Override
    public String getUnits() {
        return parentChannel != null && parentChannel.channel != null ? parentChannel.channel.unit : "";
    }

    @Override
    public double getPeak() {
        return touchPoint.y;
    }

    @Override
    public double valueAt(int index) {
        // Returns MAX_VALUE for every index, so this series has no real samples.
        return Double.MAX_VALUE;
    }

    @Override
    public boolean onTouch(ScopeView state, MotionEvent event, SparseArray<PointF> positions) {
        // Never consumes touches itself. Dragging is handled by the owning view.
        return false;
    }

    @Override
    public void drawLabels(Canvas canvas) {
    }
}
