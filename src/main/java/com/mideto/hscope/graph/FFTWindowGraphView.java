/*
 * Plots the coefficients of a selectable FFT window function and, below the plot, shows the
 * window's name and two figures as label/value rows. setWindowType samples 65 coefficients into
 * the shared WindowFunction, records their extremes and sets the text values. onDraw reads those
 * extremes to fit the y range before the layers draw. updateLayout splits the view into the plot
 * area and a three-row info strip. It runs from the constructor and again from onSizeChanged,
 * because getWidth() and getHeight() are still 0 when the constructor runs.
 */
package com.mideto.hscope.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.mideto.Range;
import com.mideto.WindowFunction;
import com.mideto.GraphLayer;
import com.mideto.GraphPlot;
import com.mideto.DrawUtils;
import com.mideto.hscope.R;

public class FFTWindowGraphView extends BaseGraphView implements GraphInteraction {

    GraphPlot plot;
    private Paint labelPaint;
    private Paint titlePaint;

    /**
     * Text size in dimension scale
     */
    int textSize;
    int textHeight;
    Rect textBounds;
    int spacing;
    int padding;

    /**
     * Holds the sampled coefficients, their min/max and the text values that onDraw displays;
     * setWindowType overwrites it in place.
     */
    WindowFunction window;

    /**
     * Strip under the plot that holds the three label/value rows; its left and right edges anchor
     * the left- and right-aligned text.
     */
    Rect infoRect;

    public FFTWindowGraphView(Context context) {
        super(context);
        initView();
    }

    public FFTWindowGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FFTWindowGraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        textBounds = new Rect();
        infoRect = new Rect();

        titlePaint = new Paint();
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setColor(Color.BLACK);
        titlePaint.setTextSize(50);
        DrawUtils.makePaint(Color.WHITE, Paint.Style.FILL_AND_STROKE, 1, 80);

        textSize = (int) getResources().getDimension(R.dimen.y);
        labelPaint = DrawUtils.createTextPaint(this,
                Color.GRAY, "bender_light.ttf", (int) (textSize * .7f), 255);

        DrawUtils.makePaint(
                0xff333333, Paint.Style.FILL, 1, 0xff);

        Range graphViewportX = new Range(0.0, 4.0);
        Range viewPortX = new Range(1.0, 1.0);

        window = new WindowFunction();

        plot = new GraphPlot();
        plot.setAxisColor(Color.GRAY);
        plot.setGridColor(Color.DKGRAY);
        addLayer(plot);

        updateLayout();
    }

    @Override
    protected void updateLayout() {
        super.updateLayout();

        // Any text height works as the row height; the bounds of "ABC" give one height shared by
        // all three rows.
        labelPaint.getTextBounds("ABC", 0, 3, textBounds);
        textHeight = textBounds.height();

        padding = DrawUtils.dpToPx(13);
        // Integer division, e.g. padding 39 px gives spacing 7.
        spacing = padding / 5;

        // Reserves three text rows plus four gaps for the info strip; the plot gets the rest.
        int graphHeight = getHeight() - textHeight*3 - spacing*4;

        plot.setBounds(padding, 0, getWidth()-padding, graphHeight - spacing);
        plot.setViewport(0f, 5f, 64f, -2f, 0f, 1f);

        // Starts where the plot's reserved area ends and runs to the bottom edge.
        infoRect = new Rect(padding, graphHeight, getWidth()-padding, getHeight());

        requestLayout();
        invalidate();
    }

    /**
     * Type 0–9 selects both the coefficients and the text; for any other value the switch leaves
     * name, maxError and nenbw as they were, so the info rows keep the previous window's text.
     */
    public void setWindowType(int type)
    {
        // Calc values for the chosen window function
        window.values = new float[65];
        // Starting from the opposite extremes lets the first sample set both min and max.
        window.max = -Float.MAX_VALUE;
        window.min = Float.MAX_VALUE;
        for (int i = 0; i < 65; i++) {
            window.values[i] = (float) WindowFunction.coefficient(type, 65, i);
            if (window.values[i] > window.max) window.max = window.values[i];
            if (window.values[i] < window.min) window.min = window.values[i];
        }
        switch (type) {
            case 0:
                window.name = "Rectangular";
                window.maxError = -3.9224;
                window.nenbw = 1.0;
                break;
            case 1:
                window.name = "Bartlett";
                window.maxError = -1.8242;
                window.nenbw = 1.3333;
                break;
            case 2:
                window.name = "Welch";
                window.maxError = -2.2248;
                window.nenbw = 1.2;
                break;
            case 3:
                window.name = "Hanning";
                window.maxError = -1.4236;
                window.nenbw = 1.5;
                break;
            case 4:
                window.name = "Hamming";
                window.maxError = -1.7514;
                window.nenbw = 1.3628;
                break;
            case 5:
                window.name = "Kaiser 4";
                window.maxError = -0.7877;
                window.nenbw = 2.0533;
                break;
            case 6:
                window.name = "FTNI";
                window.maxError = 0.0169;
                window.nenbw = 2.9656;
                break;
            case 7:
                window.name = "HFT90D";
                window.maxError = 0.0039;
                window.nenbw = 3.8806;
                break;
            case 8:
                window.name = "HFT144D";
                window.maxError = 0.0021;
                window.nenbw = 4.5386;
                break;
            case 9:
                window.name = "HFT248D";
                window.maxError = 0.0009;
                window.nenbw = 5.6512;
                break;
            default:
                break;
        }
        // Set graph plot values
        plot.values = window.values;

        // Rescale Y axis accordingly
        int max = (int) (window.max+1.0);
        int min = (int) Math.floor(window.min);
        // The axis always includes 0, e.g. a min of 0.1 floors to 0 and a min of -0.4 floors to
        // -1.
        if (min>0) min=0;
        plot.setDivisions(4, max-min);

        // Update view with the values
        requestLayout();
        invalidate();
    }

    @Override
    public boolean isInteractive() {
        return false;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isInEditMode()) {
        } else {
            // Rescale Y axis
            int max = (int) (window.max+1.0);
            int min = (int) Math.floor(window.min);
            if (min>0) min=0;
            plot.setViewport(0f, max, 64f, min, 0f, 1f);

            // draw graph and plot
            for (GraphLayer layer : layers)
                layer.draw(this, canvas, true);

            labelPaint.setTextAlign(Paint.Align.LEFT);
            // Rows are placed upward from the strip's bottom, each one text height plus one
            // spacing above the last.
            canvas.drawText("Window", infoRect.left + spacing,
                    infoRect.bottom - textHeight*2 - spacing*3, labelPaint);
            canvas.drawText("Max Error (dB)", infoRect.left + spacing,
                    infoRect.bottom - textHeight - spacing*2, labelPaint);
            canvas.drawText("NENBW (bins)", infoRect.left + spacing,
                    infoRect.bottom - spacing, labelPaint);

            labelPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(window.name, infoRect.right - spacing,
                    infoRect.bottom - textHeight*2 - spacing*3, labelPaint);
            canvas.drawText(""+window.maxError, infoRect.right - spacing,
                    infoRect.bottom - textHeight - spacing*2, labelPaint);
            canvas.drawText(""+ window.nenbw, infoRect.right - spacing,
                    infoRect.bottom - spacing, labelPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateLayout();
    }
}
