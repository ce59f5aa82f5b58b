/*
 * Draws one period of a pulse waveform whose high part is filled and labelled with the duty cycle
 * as a percentage, plus a frequency row along the bottom. setParameter is the single entry for
 * frequency, its limits, duty cycle and the slider range, selected by ids 0–5. Duty changes
 * rebuild the waveform geometry and notify the ValueListener. Touching the frequency row opens a
 * numeric dialog whose result is clamped to the frequency limits. Touching anywhere else in the
 * graph shows the SliderPanel. layoutViews must run before geometry is used; it runs from the
 * constructor and from onSizeChanged.
 */
package com.mideto.hscope.graph;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.mideto.DrawUtils;
import com.mideto.NumberFormat2;
import com.mideto.hscope.R;
import com.mideto.hscope.ui.SliderPanel;

public class PWMGraphView extends View implements SliderPanel.Listener {

    public static final int INDEX_DEFAULT = 0;

    private long frequency;
    private long minFrequency;
    private long maxFrequency;
    /**
     * Fraction of the period spent high, used directly as a fraction of the plot width.
     */
    private double dutyCycle;

    /**
     * Text size in dimension scale
     */
    int textSize;
    private Paint labelPaint;
    int textHeight;
    Rect textBounds;
    int spacing;
    int padding;

    private Paint linePaint;
    /**
     * Four line segments as x,y pairs for drawLines: rising edge, high level, falling edge, low
     * level.
     */
    private float[] linePoints;
    Rect graphRect;
    Rect plotRect;
    Rect fillRect;
    Rect freqRect;
    private SliderPanel slider;

    private Point touchPoint;
    /**
     * True from the first down until an up or cancel, so extra pointers landing mid-gesture are
     * ignored.
     */
    boolean dragging;

    public interface ValueListener {
        void onFrequencyChanged(double frequency);

        void onDutyChanged(double duty);
    }
    private ValueListener listener;

    private void updateGeometry() {

        // One inset, 20% of the graph height, is used on all four sides, e.g. height 200 gives a
        // 40 px margin even horizontally.
        float y1 = graphRect.height()*0.2f;

        plotRect.top = (int) (graphRect.top + y1);
        plotRect.bottom = (int) (graphRect.bottom - y1);
        plotRect.left = (int) (graphRect.left + y1);
        plotRect.right = (int) (graphRect.right - y1);

        fillRect.top = plotRect.top;
        fillRect.bottom = plotRect.bottom;
        fillRect.left = plotRect.left;
        // Fill covers the high part, e.g. left 40, width 400, duty 0.25 gives right edge 140.
        fillRect.right = (int) (plotRect.left+plotRect.width()*dutyCycle);

        // Replaces any earlier array, so the length of 16 here is what onDraw always sees once
        // layout has run.
        linePoints = new float[16];

        linePoints[0] = plotRect.left;
        linePoints[1] = plotRect.bottom;
        linePoints[2] = plotRect.left;
        linePoints[3] = plotRect.top;

        linePoints[4] = linePoints[2];
        linePoints[5] = linePoints[3];
        linePoints[6] = (float) (plotRect.left+plotRect.width()*dutyCycle);
        linePoints[7] = plotRect.top;

        linePoints[8] = linePoints[6];
        linePoints[9] = linePoints[7];
        linePoints[10] = linePoints[6];
        linePoints[11] = plotRect.bottom;

        linePoints[12] = linePoints[10];
        linePoints[13] = plotRect.bottom;
        linePoints[14] = plotRect.right;
        linePoints[15] = plotRect.bottom;

        requestLayout();
        invalidate();
    }

    /**
     * @param motionEvent The motion event.
     * @return True if the event was handled, false otherwise.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        int action = motionEvent.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_DOWN: {
                // Already dragged.
                if (dragging) {
                    return true;
                }
                // Begin dragging.
                dragging = true;
                int i = motionEvent.getActionIndex();
                // Store the touch point.
                touchPoint.x = (int) motionEvent.getX(i);
                touchPoint.y = (int) motionEvent.getY(i);
                // freqRect lies inside graphRect, so it must be tested first or frequency taps
                // would open the slider instead.
                if (freqRect.contains((int) motionEvent.getX(i), (int) motionEvent.getY(i))) {
                    final AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                    final EditText edittext = new EditText(getContext());
                    edittext.setText(""+frequency);
                    edittext.setInputType(InputType.TYPE_CLASS_NUMBER);
                    alert.setView(edittext);
                    alert.setPositiveButton("OK", (dialog, whichButton) -> {
                        double p2;
                        try {
                            // The number-only input type limits entry to digits, but an empty
                            // field still throws and is caught.
                            p2 = Double.valueOf(edittext.getText().toString().trim());
                        } catch (NumberFormatException e) {
                            // Empty or invalid input leaves the frequency unchanged
                            return;
                        }
                        // Clamped against max first and then min, so if min exceeds max the min
                        // wins. Both limits start at 0, so ids 1 and 2 must be set before the
                        // dialog can yield anything but 0.
                        if (p2>maxFrequency)
                            p2 = maxFrequency;
                        if (p2<minFrequency)
                            p2 = minFrequency;
                        // Stores the value truncated to int, e.g. 1234.7 becomes 1234; the
                        // listener then receives the stored, truncated value.
                        setParameter(0, p2);
                        if (listener != null) listener.onFrequencyChanged(frequency);
                    });

                    alert.setNegativeButton(getContext().getString(R.string.ai),
                            (dialog, whichButton) -> {
                            });

                    alert.show();
                } else if (graphRect.contains(touchPoint.x, touchPoint.y)) {
                    slider.show();
                }
            }
            break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Stop dragging.
                dragging = false;
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                // Dragging.
                dragging = true;
            }
            break;
        }
        // Returning true while dragging keeps the remaining events of the gesture coming to this
        // view; after an up it returns false.
        return dragging;
    }

    public PWMGraphView(Context context) {
        super(context);
        initView();
    }

    public PWMGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PWMGraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void layoutViews() {
        labelPaint.getTextBounds("ABC", 0, 3, textBounds);
        textHeight = textBounds.height();

        padding = DrawUtils.dpToPx(13);
        // Here spacing follows the text height, unlike padding-based spacing in other graph views.
        spacing = textHeight / 2;

        // The frequency row takes one text height plus two spacings at the bottom, inside
        // graphRect.
        int freqRectTop = getHeight() - textHeight - spacing*2;

        graphRect.set(padding,
                0,
                getWidth()-padding,
                getHeight());

        freqRect = new Rect(padding + spacing,
                freqRectTop,
                getWidth()-padding - spacing,
                getHeight() - spacing);

        updateGeometry();
    }

    private void initView() {
        this.touchPoint = new Point();

        frequency = 1000;
        dutyCycle = 0.5;
        // Placeholder only; layoutViews below calls updateGeometry, which allocates the 16-element
        // array.
        linePoints = new float[10];
        graphRect = new Rect();
        plotRect = new Rect();
        fillRect = new Rect();
        textBounds = new Rect();
        freqRect = new Rect();

        linePaint = DrawUtils.makePaint(
                Color.GRAY, Paint.Style.STROKE, 1, 0xff);

        textSize = (int) getResources().getDimension(R.dimen.y);
        labelPaint = DrawUtils.createTextPaint(this,
                Color.GRAY, "bender_light.ttf", (int) (textSize * .7f), 255);

        // Created before layoutViews so the panel exists before any touch can call show().
        slider = new SliderPanel(this, 100, 28);
        slider.setListener(this);

        layoutViews();
    }

    public void setListener(ValueListener l) {
        this.listener = l;
    }

    /**
     * Always returns false. Only id 3 rebuilds geometry; id 0 just redraws because frequency
     * affects only the text. Unknown ids are ignored.
     */
    public boolean setParameter(int parameterId, double pValue) {
        switch (parameterId) {
            case 0:
                frequency = (int) pValue;
                invalidate();
                break;
            case 1:
                minFrequency = (long) pValue;
                break;
            case 2:
                maxFrequency = (long) pValue;
                break;
            case 3:
                dutyCycle = pValue;
                updateGeometry();
                if (listener != null) {
                    listener.onDutyChanged(dutyCycle);
                }
                break;
            case 4:
                slider.setMinimum((float) pValue);
                break;
            case 5:
                slider.setMaximum((float) pValue);
                break;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isInEditMode()) {
            linePaint.setColor(Color.DKGRAY);
            canvas.drawRect(graphRect, linePaint);
            canvas.drawLine(graphRect.left, plotRect.bottom, graphRect.right, plotRect.bottom, linePaint);
        } else {
            linePaint.setColor(Color.DKGRAY);
            canvas.drawRect(graphRect, linePaint);
            // The baseline is drawn only left and right of plotRect; the waveform's low segment
            // covers the middle.
            canvas.drawLine(graphRect.left, plotRect.bottom, plotRect.left, plotRect.bottom, linePaint);
            canvas.drawLine(plotRect.right, plotRect.bottom, graphRect.right, plotRect.bottom, linePaint);

            linePaint.setColor(Color.rgb(35,35,35));
            // linePaint is shared, so its style switches to FILL for the duty area and back to
            // STROKE for the lines.
            linePaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(fillRect, linePaint);

            linePaint.setColor(Color.GRAY);
            linePaint.setStyle(Paint.Style.STROKE);
            canvas.drawLines(linePoints, linePaint);

            labelPaint.setTextAlign(Paint.Align.CENTER);
            String str;
            float x;
            if (dutyCycle>=0.5) {
                // Truncates to one decimal, e.g. 0.4567 gives 456 then 45.6, shown as "45.6%".
                str = ""+(int)(dutyCycle*1000)/10. + "%";
                x = (float) (plotRect.left+(plotRect.width()*dutyCycle)/2.);
            } else {
                str = ""+(int)(dutyCycle*1000)/10. + "%";
                // The label goes in the centre of the wider part: for duty below 0.5 that is the
                // low part, e.g. left 40, width 400, duty 0.25 gives x = 440 − 150 = 290.
                x = (float) (plotRect.right-(plotRect.width()*(1.-dutyCycle))/2.);
            }
            canvas.drawText(str, x,
                    (plotRect.top + plotRect.height()/ 2) + textHeight/2, labelPaint);

            labelPaint.setTextAlign(Paint.Align.LEFT);
            // The baseline sits one spacing above freqRect's bottom; the textHeight*0 term adds
            // nothing.
            canvas.drawText("Frequency", freqRect.left + spacing,
                    freqRect.bottom - textHeight*0 - spacing*1, labelPaint);

            labelPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(NumberFormat2.formatWithUnit(frequency, 2), freqRect.right - spacing,
                    freqRect.bottom - textHeight*0 - spacing*1, labelPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // getWidth() and getHeight() are 0 during construction, so the rectangles are recomputed
        // once the real size is known.
        layoutViews();
    }
}
