/*
 * A base chart View that converts between data coordinates and pixels inside a padded plot area
 * and draws overlays such as dashed lines, label boxes, clipped text and border handles. The
 * conversions read the axes controller from getAxes() together with the shared padding and scale
 * fields. They therefore need a subclass that returns a controller. initPaints builds every paint
 * and path, creates the cursor style, registers the view with DisplaySettings and applies the
 * current theme. A settings event 104 arrives through setSize and becomes event 11, which
 * re-themes the paints, informs each registered ScopeUpdateCallback and schedules a redraw.
 */
package com.mideto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChartView extends View implements ValueListener {

    /**
     * Returns null here, and every conversion below dereferences it, so a subclass must supply the
     * axes controller.
     */
    public ChartController getAxes() { return null; }

    public List getSeries() { return null; }

    public final RectF bounds = new RectF();
    /**
     * backColor is ARGB black with alpha 0x96, that is 150 of 255.
     */
    public int textColor, backColor = 0x96000000;
    public int textHeight, padding;
    public volatile Paint textPaint, fillPaint, strokePaint, linePaint;
    /**
     * leftPad and bottomPad are the pixel origins used by the conversions, widthScale and
     * heightScale the plot's pixel extent, and rightPad the right limit tested by isOutside.
     */
    public volatile float leftPad, bottomPad, topPad, rightPad, centerX, centerY;
    public volatile float widthScale, heightScale;
    public volatile long  frameStart, frameEnd;
    public double anchorX, anchorY;
    public volatile double rangeStart, rangeEnd;

    public volatile Bitmap buffer;
    public volatile Canvas bufferCanvas;
    public volatile boolean dirty;

    /**
     * Holds ScopeUpdateCallback entries, iterated by notifyListeners.
     */
    public final ArrayList listeners = new ArrayList();

    // Scratch path reused by the line drawing methods
    public Path workPath;
    /**
     * Kept positioned at the origin; drawShape moves it to the target point and back for each
     * draw.
     */
    public Path shapePath;

    public boolean isDirty() {
        return this.dirty;
    }

    public final void addListener(ScopeUpdateCallback listener) {
        listeners.add(listener);
    }

    public final void removeListener(ScopeUpdateCallback listener) {
        listeners.remove(listener);
    }

    /**
     * Inverse of timeToX. With leftPad 10, widthScale 200, an X range of 2 and a minimum of 0, x
     * 110 gives (110-10)·2/200 + 0 = 1.0.
     */
    public final double pixelToTime(double x)
    {
        return (x - leftPad) * getAxes().getXRange(false) / widthScale + getAxes().getMinX(false);
    }

    /**
     * Inverse of valueToY. It uses viewport.yMax as the reference value and getNegativeXRange() as
     * the vertical span.
     */
    public final double pixelToValue(float y)
    {
        return (bottomPad - y) * getAxes().getNegativeXRange() / heightScale + getAxes().viewport.yMax;
    }

    /**
     * With leftPad 10, widthScale 200, minimum 0 and range 2, time 1.0 maps to 10 + 200·1/2 = 110.
     */
    public final float timeToX(double x)
    {
        return (float) (leftPad + widthScale * (x - getAxes().getMinX(false)) / getAxes().getXRange(false));
    }

    /**
     * Offsets from bottomPad by the value's distance from viewport.yMax, scaled by heightScale
     * over the vertical span.
     */
    public final float valueToY(double y)
    {
        return (float) (bottomPad - heightScale * (y - getAxes().viewport.yMax) / getAxes().getNegativeXRange());
    }

    /**
     * Converts a value span to a pixel length with no origin offset, for sizes rather than
     * positions.
     */
    public final float valueToHeight(double y)
    {
        return (float) (heightScale * y / getAxes().getNegativeXRange());
    }

    /**
     * Converts a time span to a pixel width with no origin offset; a span of 1 at range 2 and
     * widthScale 200 gives 100.
     */
    public final float timeToWidth(double x)
    {
        return (float) (widthScale * x / getAxes().getXRange(false));
    }

    /**
     * Converts a pixel distance to a value span with no origin offset, the inverse of
     * valueToHeight.
     */
    public final double pixelToDelta(float y)
    {
        return y * getAxes().getNegativeXRange() / heightScale;
    }

    /**
     * Only the fill and dashed-line colours differ between themes; the stroke stays grey. The text
     * size comes from setting 13 and is read again on each call. Unlike initPaints, the line width
     * and dash lengths here are fixed at 1, 2 and 4 dp rather than scaled by setting 14.
     */
    public void applyTheme(boolean white) {
        if (white) {
            this.textColor = Config.lightTextColor;
            this.fillPaint.setColor(0xFFFFFFFF);
            this.strokePaint.setColor(0xFF888888);
            this.linePaint.setColor(Color.rgb(200,0,0));
        } else {
            this.textColor = Config.darkTextColor;
            this.fillPaint.setColor(0xFF000000);
            this.strokePaint.setColor(0xFF888888);
            this.linePaint.setColor(Color.rgb(240,0,0));
        }
        this.textPaint.setColor(textColor);
        this.textPaint.setTextSize(DisplaySettings.getSetting(13));
        this.textHeight = MathUtils.getTextHeight(textPaint);
        linePaint.setStrokeWidth(MathUtils.dpToPx(1));
        linePaint.setPathEffect(new DashPathEffect(new float[] {
                MathUtils.dpToPx(2),
                MathUtils.dpToPx(4)
        }, 0.0f));
    }

    /**
     * Event 11 re-themes before the callbacks run, so they see the new paints. Null entries are
     * skipped, and postInvalidate() may be called from any thread.
     */
    public void notifyListeners(int eventCode) {
        if (eventCode == 11) {
            applyTheme(DisplaySettings.getInstance().whiteBackground);
        }
        for (Iterator iterator = listeners.iterator(); iterator.hasNext(); ) {
            ScopeUpdateCallback callback = (ScopeUpdateCallback) iterator.next();
            if (callback != null)
                callback.onEvent(this, eventCode);
        }
        postInvalidate();
    }

    @Override
    public void setSize(int eventCode) {
        if (eventCode == 104) {
            notifyListeners(11);
        }
    }

    public Path tempPath;
    public Paint handlePaint;

    /**
     * The path is shifted to (cx, cy) for the draw and shifted back, so the next call starts from
     * the origin again.
     */
    public final void drawShape(Canvas canvas, float cx, float cy, Paint paint) {
        shapePath.offset(cx, cy);
        canvas.drawPath(shapePath, paint);
        shapePath.offset(-cx, -cy);
    }

    /**
     * Reuses the shared workPath, whose contents are replaced on every line draw.
     */
    public final void drawHLine(Canvas canvas, float x1, float x2, float y) {
        workPath.reset();
        workPath.moveTo(x1, y);
        workPath.lineTo(x2, y);
        canvas.drawPath(workPath, linePaint);
    }

    public final void drawVLine(Canvas canvas, float y1, float y2, float x) {
        workPath.reset();
        workPath.moveTo(x, y1);
        workPath.lineTo(x, y2);
        canvas.drawPath(workPath, linePaint);
    }

    /**
     * The box spans from textHeight plus 2·padding above baseline y to 2·padding below it. The
     * outline is drawn only when inactive is true, and the text is centred horizontally between
     * left and right.
     */
    public final void drawLabelBox(Canvas canvas, String text, float left, float right, float y, boolean inactive) {
        float rx = MathUtils.dpToPx(3.0f);
        float ry = MathUtils.dpToPx(3.0f);
        canvas.drawRoundRect(left,
                y - (textHeight + padding * 2),
                right,
                y + padding * 2,
                rx, ry, fillPaint);
        if (inactive)
            canvas.drawRoundRect(left,
                    y - (textHeight + padding * 2),
                    right,
                    y + padding * 2,
                    rx, ry, strokePaint);
        textPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, left + (right - left) / 2, y, textPaint);
    }

    /**
     * Clamps the text into the plot. With leftPad 10, widthScale 200 and text 50 px wide at x 180,
     * 180 + 50 exceeds 209, so x becomes 10 + 200 - 50 - 1 = 159. If the text is wider than the
     * plot, the right-edge rule wins and x falls left of leftPad.
     */
    public final void drawClippedText(Canvas canvas, String text, float x, float y, Paint paint) {
        float clampedX = x < leftPad + 1.0f ? leftPad + 1.0f : x;
        float right = leftPad + widthScale - 1.0f;
        // keep text within viewport
        if (clampedX + paint.measureText(text) > right) {
            clampedX = leftPad + widthScale - paint.measureText(text) - 1.0f;
        }
        canvas.drawText(text, clampedX, y, paint);
    }

    /**
     * The box is a fixed 4·textHeight wide, centred on cx, whatever the text length.
     */
    public final void drawLabel(Canvas canvas, String text, float cx, float cy) {
        float rx = MathUtils.dpToPx(3.0f);
        float ry = MathUtils.dpToPx(3.0f);
        canvas.drawRoundRect(cx - textHeight * 2,
                cy - (textHeight + padding * 2),
                cx + textHeight * 2,
                cy + padding * 2,
                rx, ry, fillPaint);
        textPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, cx, cy, textPaint);
    }

    /**
     * Uses rightPad as the right limit, not leftPad + widthScale.
     */
    public final boolean isOutside(float x) {
        return x < leftPad || x > rightPad;
    }

    /**
     * True for any x within borderWidth of either side of bounds, and also for any x outside
     * bounds.
     */
    public final boolean isInHorizontalHandle(float x) {
        RectF bounds = this.bounds;
        float border = cursor.borderWidth;
        return x < bounds.left + border || x > bounds.right - border;
    }

    public final boolean isInVerticalHandle(float y) {
        RectF bounds = this.bounds;
        float border = cursor.borderHeight;
        return y < bounds.top + border || y > bounds.bottom - border;
    }

    /**
     * Supplies the handle colour and border sizes used by drawBorders and the handle tests; it is
     * created in initPaints.
     */
    public ColorStyle cursor;

    // Draws the left and right border strips
    public final void drawBorders(Canvas canvas) {
        // Each strip is borderWidth wide, lies inside bounds and spans its full height.
        ColorStyle style = this.cursor;
        Paint paint = this.handlePaint;
        paint.setColor(style.color);
        RectF b = this.bounds;
        float bw = style.borderWidth;
        canvas.drawRect(b.left, b.top, b.left + bw, b.bottom, paint);
        canvas.drawRect(b.right - bw, b.top, b.right, b.bottom, paint);
    }

    /**
     * Paints must exist before applyTheme runs, since it sets their colours. The line width and
     * dash are scaled by setting 14 here. Registering with DisplaySettings is what routes settings
     * events to setSize.
     */
    public final void initPaints() {
        this.textPaint = MathUtils.makeViewTextPaint(this, this.textColor, null, DisplaySettings.getSetting(13), 255);
        workPath = new Path();
        shapePath = new Path();
        tempPath = new Path();
        handlePaint = MathUtils.makePaint(0xFF000000, Paint.Style.FILL, MathUtils.dpToPx(1.0f), 255);
        fillPaint = MathUtils.makePaint(0xFF000000, Paint.Style.FILL, MathUtils.dpToPx(1), 100);
        strokePaint = MathUtils.makePaint(0xFF000000, Paint.Style.STROKE, MathUtils.dpToPx(1), 100);
        linePaint = MathUtils.makePaint(Color.rgb(240,0,0), Paint.Style.STROKE, DisplaySettings.getSetting(14), 255);
        linePaint.setPathEffect(new DashPathEffect(new float[] {
                MathUtils.dpToPx(2) * DisplaySettings.getSetting(14),
                MathUtils.dpToPx(4) * DisplaySettings.getSetting(14),
        }, 0.0f));
        // Created after the paints and passed this view.
        this.cursor = new ColorStyle(this);
        DisplaySettings.addListener(this);
        applyTheme(DisplaySettings.getInstance().whiteBackground);
    }

    /**
     * Each constructor runs initPaints, so the paints are ready before the first draw.
     */
    public ChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initPaints();
    }

    // Constructors matching base
    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initPaints();
    }

    public ChartView(Context context) {
        super(context);
        this.initPaints();
    }

}
