/*
 * A PWM settings panel. It draws one period of a square wave whose high part spans dutyCycle of
 * the plot width, the duty percentage and the frequency, and it turns taps into actions: the
 * top-right corner goes to the host, the frequency row opens an input dialog and the graph opens
 * the duty slider. New values arrive through setValue, either directly or from the slider via
 * onGainChanged. A duty change rebuilds the waveform and, when a host is attached, pushes the
 * value to the connected device. layoutRects derives every rectangle from a 300-unit design width
 * and then calls updateGraphPoints, which depends on graphRect.
 */
package com.mideto.hscope.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.mideto.ActionRunner;
import com.mideto.ApiCallback2;
import com.mideto.CallbackAdapter2;
import com.mideto.Config;
import com.mideto.DisplaySettings;
import com.mideto.DrawUtils;
import com.mideto.GainListener;
import com.mideto.Helpers;
import com.mideto.SliderConfig;
import com.mideto.ShapeView;
import com.mideto.NumberFormat2;
import com.mideto.ViewEventDispatcher;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;
import com.mideto.hscope.ScopeFragment;

public class PWMView extends RelativeLayout implements GainListener {

    public int textHeight;
    public int halfTextHeight;
    /**
     * Set on the first finger down and cleared on up or cancel; further finger-down events are
     * ignored while it is set.
     */
    public boolean touchHeld;
    /**
     * graphRect frames the waveform and is the tap area for the duty slider; plotRect is the inset
     * area the wave is drawn in; filledRect covers its high part; freqRect is the frequency text
     * row and its tap area.
     */
    public Rect graphRect, plotRect, filledRect, textBounds, freqRect;
    public Paint gridPaint, labelTextPaint;
    public float scale;
    /**
     * Sixteen floats for drawLines, forming four segments: the rising edge, the high level, the
     * falling edge and the low level out to the right edge. updateGraphPoints replaces the initial
     * array.
     */
    public float[] graphLines;
    public long period, phaseDelay, frequency;
    public float dutyCycle;
    public Point touchPoint;
    public SliderConfig dutyController;
    public ShapeView closeButton;
    public Paint titlePaint;
    /**
     * Its target is cast to ScopeFragment; while host is null, the close tap and device updates do
     * nothing.
     */
    public ApiCallback2 host;
    /** Limits of the frequency typed into the input dialog. */
    public double minValue = 1, maxValue = 100000;
    public static final int NO_FLAGS = 0;

    /**
     * Slider changes are routed through setValue index 3, so the slider value becomes dutyCycle
     * directly.
     */
    @Override
    public final void onGainChanged(float val) {
        setValue(val, 3);
    }

    /**
     * At a width of 300 the scale is 1. If the text height is 13 (half 6), the graph spans (25,
     * 57) to (273, 232), since 257 − 13 − 12 = 232, and freqRect spans (31, 232) to (267, 251).
     * When called from initViews the width is still 0, so every rectangle collapses until
     * onSizeChanged runs it again.
     */
    public final void layoutRects() {

        float rectLeft, rectTop, rectRight, rectBottom;

        scale = (float) getWidth() / 300;

        labelTextPaint.setTextSize((int) (18 * scale));
        labelTextPaint.getTextBounds("ABC", 0, 3, textBounds);
        textHeight = textBounds.height();
        halfTextHeight = textHeight / 2;
        // A 32-unit square in the top-right corner; the touch handler's close region covers a
        // larger area around it.
        closeButton.setBounds((int)(245 * scale), (int)(7 * scale), (int)(277 * scale), (int)(39 * scale));

        rectLeft = (int)(25 * scale);
        rectTop = (int)(57 * scale);
        rectRight = (int)(273 * scale);
        rectBottom  = (int)(257 * scale) - textHeight - halfTextHeight * 2;
        graphRect.set((int)rectLeft, (int)rectTop, (int)rectRight, (int)rectBottom);
        freqRect = new Rect((int)(25 * scale) + halfTextHeight, (int) rectBottom, (int)(273 * scale) - halfTextHeight, (int)(257 * scale) - halfTextHeight);
        updateGraphPoints();
    }

    public PWMView(Context context) {
        super(context);
        initViews();
    }

    public PWMView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PWMView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Paints, the slider and the close button must exist before layoutRects uses them.
     * applyBackground runs afterwards because it recolours those paints. The defaults are 1000 for
     * frequency and 0.5 for duty.
     */
    public final void initViews() {

        touchPoint = new Point();
        frequency = 1000;
        dutyCycle = 0.5f;

        graphLines = new float[10];
        graphRect = new Rect();
        plotRect = new Rect();
        filledRect = new Rect();
        textBounds = new Rect();
        freqRect = new Rect();

        gridPaint = DrawUtils.makePaint(Color.GRAY, Paint.Style.STROKE, 1, 255);

        // Prepare paints
        labelTextPaint = DrawUtils.makeViewTextPaint(this, Color.GRAY, "bender_light.ttf", (int) ((int) getResources().getDimension(R.dimen.graph_labels) * 0.7f), 255);

        titlePaint = new Paint();
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setColor(Color.BLACK);
        titlePaint.setTextSize(50f);

        dutyController = new SliderConfig(this, 100f, 28);
        dutyController.listener = this;

        closeButton = new ShapeView(R.drawable.btn_close);

        layoutRects();
        applyBackground();

        DisplaySettings.addListener(new ViewEventDispatcher(this, 14));
    }

    public final void updateGraphPoints() {

        // Example: a graph of 248 by 175 gives an inset of 35. The plot then starts 35 below the
        // top, ends 17.5 above the bottom and is 178 wide, so at duty 0.5 the falling edge sits 89
        // from the plot's left edge.
        float offset = graphRect.height() * 0.2f;
        plotRect.top = (int) (graphRect.top + offset);
        plotRect.bottom = (int) (graphRect.bottom - offset / 2);
        plotRect.left = (int) (graphRect.left + offset);
        plotRect.right = (int) (graphRect.right - offset);

        filledRect.top = plotRect.top;
        filledRect.bottom = plotRect.bottom;
        filledRect.left = plotRect.left;
        filledRect.right = (int) (plotRect.left + plotRect.width() * dutyCycle);

        graphLines = new float[] { plotRect.left, plotRect.bottom,
                plotRect.left, plotRect.top,
                plotRect.left, plotRect.top,
                plotRect.left + plotRect.width() * dutyCycle, plotRect.top,
                plotRect.left + plotRect.width() * dutyCycle, plotRect.top,
                plotRect.left + plotRect.width() * dutyCycle, plotRect.bottom,
                plotRect.left + plotRect.width() * dutyCycle, plotRect.bottom,
                plotRect.right, plotRect.bottom };

        // The new geometry takes effect on the next layout and draw pass.
        requestLayout();
        invalidate();
    }

    public final void applyBackground() {

        // On a white background the lines become 2 dp thick and use lightTextColor, and the close
        // button is drawn in grayscale.
        if (DisplaySettings.getInstance().whiteBackground) {
            setBackgroundResource(R.drawable.fft_window_panel_white);
            gridPaint.setStrokeWidth(DrawUtils.dpToPx(2));
            gridPaint.setColor(Config.lightTextColor);
            labelTextPaint.setColor(Config.lightTextColor);
            closeButton.setGrayscale(true);
        } else {
            setBackgroundResource(R.drawable.fft_window_panel);
            gridPaint.setStrokeWidth(DrawUtils.dpToPx(1));
            gridPaint.setColor(Color.GRAY);
            labelTextPaint.setColor(Config.darkTextColor);
            closeButton.setGrayscale(false);
        }
    }

    /**
     * Index 0 sets frequency, truncated to a whole number; 1 sets period; 2 sets phaseDelay; 3
     * sets dutyCycle; 4 and 5 set the slider's end and start alpha. Other indices are ignored.
     * Only indices 0 and 3 trigger a redraw.
     */
    public final void setValue(double val, int index) {
        switch (index) {
            case 0:
                frequency = (int)val;
                invalidate();
                break;
            case 1:
                period = (long)val;
                break;
            case 2:
                phaseDelay = (long)val;
                break;
            case 3:
                dutyCycle = (float)val;
                updateGraphPoints();
                if (null != host) fireOnSave();
                break;
            case 4:
                dutyController.endAlpha = (float)val;
                break;
            case 5:
                dutyController.startAlpha = (float)val;
                break;
            default: break;
        }
    }

    private void fireOnSave() {
        // dutyCycle is the fraction of the period that is high, so 25% is sent as 0.25.
        double value = dutyCycle;
        // The value is sent only when the device reports a connection and has a device driver.
        // Otherwise nothing is sent.
        if (((ScopeFragment) host.target).device.isConnected() && ((ScopeFragment) host.target).device.device != null) {
            ((ScopeFragment) host.target).device.device.setParameter(value, 23);
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {

        // Show design view
        if (isInEditMode()) {
            gridPaint.setColor(Color.DKGRAY);
            canvas.drawRect(graphRect, gridPaint);
            canvas.drawLine(graphRect.left, plotRect.bottom, graphRect.right, plotRect.bottom, gridPaint);
            return;
        }

        labelTextPaint.setTextSize(26 * scale);
        labelTextPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("PWM", getWidth() / 2, 12 * scale + DrawUtils.getTextHeight(labelTextPaint), labelTextPaint);

        // Draw close button
        closeButton.draw(canvas);

        // Draw graph borders and grid
        canvas.drawLine(graphRect.left, plotRect.bottom, plotRect.left, plotRect.bottom, gridPaint);
        canvas.drawLine(plotRect.right, plotRect.bottom, graphRect.right, plotRect.bottom, gridPaint);

        gridPaint.setStyle(Paint.Style.STROKE);
        canvas.drawLines(graphLines, gridPaint);

        labelTextPaint.setTextSize(18 * scale);
        labelTextPaint.setTextAlign(Paint.Align.CENTER);

        // The percentage is centred over whichever part of the wave is wider and truncated to one
        // decimal place, so 0.3337 shows as 33.3%. For example, at duty 0.25 with a plot 178 wide,
        // the low part is 133.5 wide and the label sits 66.75 left of the plot's right edge.
        if (dutyCycle >= 0.5) {
            String dutyStr = Helpers.appendDouble(new StringBuilder(), (int)(dutyCycle * 1000) / 10.0, "%");
            float freeSpaceWidth = plotRect.width() * dutyCycle;
            float dutyOffset = freeSpaceWidth / 2;
            float dutyPosX = plotRect.left + dutyOffset;
            // A baseline half a text height below the plot's middle centres the capitals
            // vertically.
            float dutyPosY = plotRect.top + plotRect.height() / 2 + textHeight / 2;
            canvas.drawText(dutyStr, dutyPosX, dutyPosY, labelTextPaint);
        }
        else {
            String dutyStr = Helpers.appendDouble(new StringBuilder(), (int)(dutyCycle * 1000) / 10.0, "%");
            float freeSpaceWidth = plotRect.width() * (1 - dutyCycle);
            float dutyOffset = freeSpaceWidth / 2;
            float dutyPosX = plotRect.right - dutyOffset;
            float dutyPosY = plotRect.top + plotRect.height() / 2 + textHeight / 2;
            canvas.drawText(dutyStr, dutyPosX, dutyPosY, labelTextPaint);
        }

        // The caption is left-aligned and the value right-aligned, both on the bottom line of
        // freqRect.
        labelTextPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText("Frequency", freqRect.left, freqRect.bottom, labelTextPaint);

        labelTextPaint.setTextAlign(Paint.Align.RIGHT);
        String str = NumberFormat2.formatWithUnit(frequency, 2);
        canvas.drawText(str, freqRect.right, freqRect.bottom, labelTextPaint);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutRects();
    }

    /**
     * Returns touchHeld, so the view claims the gesture on finger down and releases it on up or
     * cancel. The close region is tested first, then the frequency row, then the graph, so only
     * one action fires per tap.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {

        final int action = event.getActionMasked();
        int actionIndex = event.getActionIndex();

        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                if (touchHeld)
                    return true;
                touchHeld = true;

                touchPoint.x = (int)event.getX(actionIndex);
                touchPoint.y = (int)event.getY(actionIndex);

                // Close button
                if (touchPoint.x > 230 * scale && touchPoint.y < 50 * scale) {
                    if (null != host) ((ScopeFragment) host.target).applyMode(5, false);
                }
                // Frequency
                else if (freqRect.contains((int)event.getX(actionIndex), (int)event.getY(actionIndex))) {
                    // Opens the input dialog prefilled with the current frequency as plain integer
                    // text; the result returns through the CallbackAdapter2 bound to this view.
                    ActionRunner.show(MainActivity.getInstance(), Helpers.appendLong(new StringBuilder(), frequency, ""),
                            new CallbackAdapter2(this, 21), null);
                }
                // Duty cycle
                else if (graphRect.contains(touchPoint.x, touchPoint.y)) {
                    // The slider opens at the current duty value.
                    dutyController.show(dutyCycle);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                touchHeld = true;
                break;

            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchHeld = false;
        }

        return touchHeld;
    }

    @Override
    public final void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        if (visibility != View.VISIBLE) {
            // Hiding the panel also closes the slider popup so it does not stay on screen.
            dutyController.popup.dismiss();
        }
    }

    @Override
    public final boolean hasOverlappingRendering() {
        // Returning false lets the framework apply view alpha without an offscreen buffer.
        return false;
    }

}
