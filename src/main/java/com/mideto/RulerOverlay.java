/*
 * Shows a draggable text label on a ScopeView, anchored to a time/value point and drawn as a
 * rounded box with a downward arrow at the anchor. A first tap inside the box selects it, showing
 * an animated dashed outline and a menu button; a second tap starts a drag that moves the anchor,
 * and releasing over the vertical handle removes the overlay. drawBackground recomputes
 * boundingBox from the anchor each frame and onTouchEvent hit-tests against it, so touches use the
 * last drawn position. measureText must run after text changes for the box to fit, and formatLabel
 * writes the label and anchor as an overlay element.
 */
package com.mideto;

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

public class RulerOverlay extends GraphLayer implements ScopeUpdateCallback {
    public static final int DEFAULT_MODE;
    /**
     * Set by measureText: pixel width of the widest line; with textHeight and lineCount it sizes
     * boundingBox.
     */
    public int textWidth;
    public int lineCount;
    public String text;
    public int textHeight;
    /**
     * Anchor in data units, time on x and value on y; drawBackground converts it to pixels on
     * every frame.
     */
    public float originX;
    public float originY;
    /**
     * originX minus getMinX(true), kept in step with originX wherever the anchor moves;
     * formatLabel saves this value, not originX.
     */
    public float coordX;
    public Path arrowPath;
    public Paint bodyPaint;
    public Paint arrowPaint;
    public Paint textPaint;
    public Paint dashPaint;
    /**
     * Screen rectangle of the label from the most recent drawBackground.
     */
    public RectF boundingBox;
    public ShapeView menuButton;
    /**
     * isHovering is the selected state that enables the menu and dragging; isDragging lasts from
     * the drag-starting tap until up or cancel.
     */
    public boolean isDragging;
    public boolean isHovering;
    public float screenX;
    public float screenY;
    /**
     * dashOffset is the phase of the marching outline, and lastFrameTime is when the current phase
     * cycle began.
     */
    public int dashOffset;
    public long lastFrameTime;

    static {
        DEFAULT_MODE = 0;
        Color.rgb(51, 51, 51);
    }


    public RulerOverlay(ScopeView scopeView, boolean isNew) {
        super();
        this.isHovering = false;
        this.isDragging = false;
        // Assigned before initPaints so its null check keeps the view's paint instead of creating
        // a default one.
        this.textPaint = scopeView.textPaint;
        // initPaints must precede onAttach, because layoutMenu inside onAttach positions
        // menuButton, which initPaints creates.
        this.initPaints();
        this.onAttach(scopeView);
        ChartController controller = scopeView.touchController;

        double inset = controller.getMinX(false);

        // The overlay starts centred horizontally and vertically in the visible range (time and
        // value, as drawBackground reads them); coordX is originX measured from the data's start.
        float x = (float)(controller.getXRange(false) / 2.0 + inset);
        float relativeX = x - (float)controller.getMinX(true);
        double top = controller.viewport.yMax;

        float centerY = (float)(controller.getNegativeXRange() / 2.0 + top);
        this.originX = x;
        this.coordX = relativeX;
        this.originY = centerY;
        // Only a newly created overlay opens the text dialog; the callbacks receive this overlay
        // and the view.
        if (isNew) {
            ActionRunner.show(MainActivity.getInstance(), "text", new StringCallback(this, 0), new MultiCallback(this, 21, scopeView));
        }

    }

    /**
     * Builds paints and an empty label but neither attaches to a view nor sets the anchor;
     * onAttach does the registering.
     */
    public RulerOverlay() {
        this.initPaints();
    }

    @Override
    public final void onAttach(ScopeView target) {
        // The menu is placed before registration, and the view's shared text paint then replaces
        // the overlay's own.
        layoutMenu(target);
        target.addOverlay(this);
        this.textPaint = target.textPaint;
    }

    @Override
    public final void drawBackground(ScopeView scopeView, Canvas canvas) {
        ColorStyle cursor;
        RectF drawRegion;
        Paint handlePaint;
        canvas.save();
        // Drawing is clipped to the plot area inside the paddings, so a label near an edge is cut
        // off.
        canvas.clipRect(scopeView.leftPad, scopeView.topPad, (float) scopeView.getWidth(), scopeView.bottomPad);
        this.screenX = scopeView.timeToX(this.originX);
        this.screenY = scopeView.valueToY(this.originY);

        // Example: with screenX 200, screenY 300, textWidth 80, textHeight 20 and lineCount 2, the
        // box spans x 140 to 260 and y 240 to 300, so its bottom edge lies on the anchor's row.
        this.boundingBox.set(
                this.screenX - (float)(this.textWidth / 2) - (float)this.textHeight,
                this.screenY - (float)this.textHeight * (this.lineCount + 1),
                this.screenX + (float)(this.textWidth / 2) + (float)this.textHeight,
                this.screenY);
        float arrowRadius;
        // While dragging, a strip cursor.borderHeight tall is filled in the cursor colour along
        // the top of the view's bounds.
        if (this.isDragging) {
            cursor = scopeView.cursor;
            drawRegion = scopeView.bounds;
            handlePaint = scopeView.handlePaint;
            handlePaint.setColor(cursor.color);
            float left = drawRegion.left;
            float top = drawRegion.top;
            float right = drawRegion.right;
            float bottom = top + cursor.borderHeight;

            canvas.drawRect(left, top, right, bottom, handlePaint);
        }
            // textHeight / 2 is integer division, so an odd height of 21 gives a radius of 10.
            arrowRadius = (float)(this.textHeight / 2);
            canvas.drawRoundRect(this.boundingBox, arrowRadius, arrowRadius, this.bodyPaint);
            this.arrowPath.reset();
            // A triangle with a base textHeight wide on the box's bottom edge and its tip
            // textHeight below it.
            this.arrowPath.moveTo(this.boundingBox.centerX() - (float)(this.textHeight / 2), this.boundingBox.bottom);
            this.arrowPath.lineTo(this.boundingBox.centerX() + (float)(this.textHeight / 2), this.boundingBox.bottom);
            this.arrowPath.lineTo(this.boundingBox.centerX(), this.boundingBox.bottom + (float)this.textHeight);
            this.arrowPaint.setStyle(Paint.Style.FILL);
            canvas.drawPath(this.arrowPath, this.arrowPaint);
            // Back to STROKE so the outlines drawn next with arrowPaint are not filled.
            this.arrowPaint.setStyle(Paint.Style.STROKE);
            if (this.isHovering) {
                int radius = this.textHeight / 2;
                this.arrowPath.reset();
                float cornerRadius = (float)radius;
                this.arrowPath.addRoundRect(this.boundingBox, cornerRadius, cornerRadius, Path.Direction.CCW);
                // The phase advances one unit per 10 ms; for example, 3650 ms elapsed gives 365,
                // which wraps to 5 and restarts the timer.
                this.dashOffset = (int)((System.currentTimeMillis() - this.lastFrameTime) / 10L);
                if (this.dashOffset > 360) {
                    this.lastFrameTime = System.currentTimeMillis();
                    this.dashOffset -= 360;
                }

                this.arrowPaint.setPathEffect(new DashPathEffect(new float[]{(float)6.0F, (float)12.0F}, (float)this.dashOffset));
                canvas.drawPath(this.arrowPath, this.arrowPaint);
                // Cleared so later strokes with arrowPaint come out solid.
                this.arrowPaint.setPathEffect(null);
                // Requesting another frame keeps the dashes moving for as long as the label is
                // selected.
                scopeView.postInvalidate();
            } else {
                arrowRadius = (float)(this.textHeight / 2);
                canvas.drawRoundRect(this.boundingBox, arrowRadius, arrowRadius, this.arrowPaint);
            }

            scopeView.textPaint.setTextAlign(Paint.Align.CENTER);
            // The first baseline is lineCount text heights above the anchor, centred on screenX.
            DrawUtils.drawMultilineText(canvas, this.text, this.screenX, this.screenY - (float)this.textHeight * (float)this.lineCount,this.textPaint);
            this.menuButton.draw(canvas);
            canvas.restore();
    }

    @Override
    public final boolean onTouchEvent(ScopeView scopeView, MotionEvent event, SparseArray activeTouches) {
        // Action codes are the MotionEvent constants: 0 down, 5 pointer down, 1 up, 3 cancel, 6
        // pointer up, 2 move.
        int pointerIdx = event.getActionIndex();
        int pointerId = event.getPointerId(pointerIdx);
        switch (event.getActionMasked()) {
            case 0:
            case 5:
                // activeTouches must hold a PointF for this pointer id.
                float touchX = ((PointF)activeTouches.get(pointerId)).x;
                float touchY = ((PointF)activeTouches.get(pointerId)).y;
                // The first tap inside the box only selects the label; it does not start a drag.
                if (!this.isHovering && this.boundingBox.contains(event.getX(), event.getY())) {
                    this.isHovering = true;
                    this.lastFrameTime = System.currentTimeMillis();
                    this.menuButton.visible = true;
                    scopeView.postInvalidate();
                    return true;
                }

                // Tested before the outside check, so the menu button still responds when it lies
                // outside the box.
                if (this.menuButton.contains(touchX, touchY)) {
                    ActionRunner.show(MainActivity.getInstance(), this.text, new StringCallback(this, 1), null);
                    return true;
                }

                // A tap outside deselects the label and returns false, leaving the event
                // unconsumed.
                if (!this.boundingBox.contains(touchX, touchY)) {
                    this.isHovering = false;
                    this.menuButton.visible = false;
                    scopeView.postInvalidate();
                    return false;
                }

                // A further tap inside a selected label starts the drag and moves the anchor to
                // the touch point immediately.
                if (this.isHovering && !this.isDragging &&
                        this.boundingBox.contains(touchX, touchY)) {
                    this.isDragging = true;
                    this.originX = (float)scopeView.pixelToTime(touchX);
                    this.coordX = this.originX - (float)scopeView.touchController.getMinX(true);
                    this.originY = (float)scopeView.pixelToValue(touchY);
                    scopeView.postInvalidate();
                    return true;
                }
                break;
            case 1:
            case 3:
            case 6:
                if (!this.isDragging) {
                    break;
                }

                this.isDragging = false;
                // Dropping the label while its screen y falls inside the vertical handle deletes
                // it.
                if (scopeView.isInVerticalHandle(this.screenY)) {
                    scopeView.removeOverlay(this);
                }

                scopeView.postInvalidate();
                return true;
            case 2:
                if (this.isDragging) {
                    this.originX = (float)scopeView.pixelToTime(((PointF)activeTouches.get(pointerId)).x);
                    this.coordX = this.originX - (float)scopeView.touchController.getMinX(true);
                    float dragY = ((PointF)activeTouches.get(pointerId)).y;
                    float clampedY = dragY;
                    // Only the bottom edge is enforced: a y below bottomPad is pulled back to it,
                    // and there is no top limit.
                    if (dragY > scopeView.bottomPad) {
                        clampedY = scopeView.bottomPad;
                    }

                    this.originY = (float)scopeView.pixelToValue(clampedY);
                    scopeView.postInvalidate();
                }
        }

        // Every event is consumed while a drag is in progress.
        if (this.isDragging) {
            return true;
        }

        return false;
    }

    @Override
    public final void onEvent(ChartView chart, int eventCode) {
        switch (eventCode) {
            case 0:
            case 1:
                this.layoutMenu(chart);
                break;
            case 11:
                // The text size changes first, so measureText and layoutMenu use the new size
                // before colours are applied.
                this.textPaint.setTextSize((float)DisplaySettings.getSetting(13));
                this.layoutMenu(chart);
                this.measureText();
                this.applyTheme();
                break;
            case 999:
                // Unregisters from the chart in response to event 999.
                chart.removeListener(this);
        }

    }

    @Override
    public final void onScaleChanged(int scaleType, int value) {
        if (scaleType == 14) {
            this.bodyPaint.setStrokeWidth((float)value);
        }

    }

    @Override
    public final double getThreshold(int id) {
        double outVal = (double)0.0F;
        if (id == 100) {
            outVal = (double)5.0F;
        }

        return outVal;
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final String formatLabel(ChannelStream stream) {
        // Truncated toward zero at four decimals: 1.234567 becomes 1.2345, and -0.00009 becomes
        // 0.0.
        float x = (float)((int)(this.coordX * (float)10000)) / (float)10000;
        float y = (float)((int)(this.originY * (float)10000)) / (float)10000;
        String hdr = "";
        // Line breaks in the label are written as the two characters backslash and n.
        hdr = hdr + Helpers.concatTriple(" <overlay type=\"5\">\n  <title>", this.text.replace("\n", "\\n"), "</title>\n");
        hdr = hdr + "  <coord>" + x + "," + y + "</coord>\n";
        hdr = hdr.concat(" </overlay>\n");
        // The same text is written to the stream and also returned.
        stream.writeString(hdr);
        return hdr;
    }

    public final void layoutMenu(ChartView target) {
        float heightScale = target.heightScale;
        float widthScale = target.widthScale;
        float leftPad = target.leftPad;
        float topPad = target.topPad;
        int buttonSize = DisplaySettings.getSetting(30);
        int buttonMargin = DisplaySettings.getSetting(32);
            // A square of buttonSize at the plot's bottom-right, inset by buttonMargin; for
            // example, leftPad 40, widthScale 600, size 48 and margin 8 give left 584 and right
            // 632.
            this.menuButton.setBounds(leftPad + widthScale - (float)buttonSize - (float)buttonMargin, topPad + heightScale - (float)buttonSize - (float)buttonMargin, leftPad + widthScale - (float)buttonMargin, topPad + heightScale - (float)buttonMargin);

    }

    public final void measureText() {
        Paint paint = this.textPaint;
        String[] lines = this.text.split("\n");
        Rect bounds = new Rect();
        this.textWidth = 0;

        for(int i = 0; i < lines.length; ++i) {
            paint.getTextBounds(lines[i], 0, lines[i].length(), bounds);
            if (bounds.width() > this.textWidth) {
                this.textWidth = bounds.width();
            }
        }
        // The height comes from font metrics, not from the glyph bounds, so every line gets the
        // same height.
        float ascent = -paint.ascent();
        this.textHeight = (int)(ascent + paint.descent());
        String label = this.text;
        // String.split drops trailing empty parts, so "a\n" counts as 1 line, while empty text
        // still counts 1.
        this.lineCount = label.split("\n").length;
    }

    public final void initPaints() {
        this.boundingBox = new RectF();
        new RectF();
        int rulerColor = MainActivity.getInstance().getResources().getColor(R.color.rulerH);
        Paint.Style strokeStyle = Paint.Style.STROKE;
        this.dashPaint = DrawUtils.makePaint(rulerColor, strokeStyle, (float)DisplaySettings.getSetting(14) + 2.0F, 255);
        this.bodyPaint = new Paint(this.dashPaint);
        this.bodyPaint.setStyle(Paint.Style.FILL);

        DashPathEffect dashEffect = new DashPathEffect(new float[]{(float)6.0F, (float)12.0F}, (float)0.0F);
        this.dashPaint.setPathEffect(dashEffect);

        // The default text paint is built only when none was assigned beforehand.
        if (this.textPaint == null) {
            this.textPaint = DrawUtils.makePaint(-3355444, Paint.Style.FILL, (float)1.0F, 255);
            this.textPaint.setTextSize((float)DisplaySettings.getSetting(13));
            this.textPaint.setTextAlign(Paint.Align.CENTER);
        }

        this.arrowPath = new Path();
        this.bodyPaint = DrawUtils.makePaint(-1, Paint.Style.FILL, (float)1.0F, 255);
        this.arrowPaint = DrawUtils.makePaint(-1, Paint.Style.FILL, (float)1.0F, 255);
        this.menuButton = new ShapeView(R.drawable.btn_settings_2);
        this.menuButton.setPaints(this.arrowPaint, this.bodyPaint, null);
        this.menuButton.cornerRadius = (float)DrawUtils.dpToPx(3.0F);
        // The menu button stays hidden until the label is selected.
        this.menuButton.visible = false;
        String emptyText = "";
        this.text = emptyText;
        // Runs last because it recolours paints and the menu button created above.
        this.applyTheme();
    }


    public final void applyTheme() {
        DisplaySettings settings = DisplaySettings.getInstance();

        // On a light background the outline is black and the button is drawn grey with a stroke;
        // on a dark one the body takes the menu-button colour, arrowPaint keeps its colour and the
        // button has no stroke.
        if (settings.whiteBackground) {
            this.arrowPaint.setColor(Color.BLACK);
            this.bodyPaint.setColor(Color.WHITE);
            this.textPaint.setColor(Config.lightTextColor);
            this.menuButton.strokePaint = this.arrowPaint;
            this.menuButton.setGrayscale(true);
        } else {
            this.bodyPaint.setColor(App.instance.getResources().getColor(R.color.topMenuBtnBack));
            this.textPaint.setColor(Config.darkTextColor);
            this.menuButton.strokePaint = null;
            this.menuButton.setGrayscale(false);
        }
    }
}
