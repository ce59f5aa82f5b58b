/*
 * Draws a panel that plots a 65-point window function and lists its name, maximum error in dB and
 * NENBW in bins below the plot. updateWindow fills a WindowFunction and hands its values to the
 * single LineSeries trace. onDraw then resets that trace's bounds from the window's min and max
 * and draws the title, the trace and three label rows. recalculateLayout derives every size from
 * scale, the view width divided by 300. It is rerun from onSizeChanged because during construction
 * getWidth() is still zero, so the first pass gives a scale of 0.
 */
package com.mideto.hscope.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.mideto.Band;
import com.mideto.DisplaySettings;
import com.mideto.DrawUtils;
import com.mideto.LineSeries;
import com.mideto.Trace;
import com.mideto.ScopeView;
import com.mideto.TypefaceCache;
import com.mideto.WindowFunction;
import com.mideto.hscope.R;

import java.io.File;

public class FFTWindowView extends ScopeView {

    public WindowFunction windowFunction;
    public LineSeries graph;
    public Rect textBounds;
    public Paint titlePaint;
    public Rect plotBounds;
    /**
     * Pixel height of "ABC" at the layout text size, the unit for the three label rows;
     * halfTextHeight is half of it and serves as the gap between rows.
     */
    public int textHeight2;
    public int halfTextHeight;

    /**
     * View width divided by 300, so the layout constants are in a 300-unit-wide design space; a
     * 600 px wide view gets 2.0.
     */
    public float scale;

    public FFTWindowView(Context context) {
        super(context);
        initViews();
    }

    public FFTWindowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FFTWindowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @Override
    public final void recalculateLayout() {
        super.recalculateLayout();
        scale = getWidth() / 300f;
        // Measuring at 18 units here keeps textHeight2 in step with the 18-unit label font that
        // onDraw uses.
        textPaint.setTextSize((int)(18 * scale));
        textPaint.getTextBounds("ABC",0,3,textBounds);
        textHeight2 = textBounds.height();
        halfTextHeight =textHeight2/2;
        // room below the plot for three text rows
        int h = textHeight2*3 + halfTextHeight*4;
        // The trace spans 25..273 across and from 57 down to the top of the label strip. With
        // scale 2 and a text height of 20 (half 10), h is 100, so the trace ends at 514-100 = 414
        // and plotBounds covers 414..514.
        graph.setViewport((int)(25*scale), (int)(57*scale), (int)(273*scale), (int)(257*scale)-h);
        graph.setBounds(0.0f, 5.0f, 64.0f, -2.0f, 0.0f, 1.0f);
        plotBounds = new Rect((int)(25*scale), (int)(257*scale)-h, (int)(273*scale), (int)(257*scale));
        requestLayout();
        invalidate();
    }

    public final void initViews() {
        textBounds = new Rect();
        plotBounds = new Rect();
        titlePaint = new Paint();
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setColor(Color.BLACK);
        titlePaint.setTextSize(50);

        Typeface type = TypefaceCache.getTypeface(getContext(), "fonts" + File.separator + "orbitron.ttf");
        textPaint.setTypeface(type);
        textPaint.setStyle(Paint.Style.FILL);

        Band xrange = new Band(0.0,4.0);
        Band yrange = new Band(1.0,1.0);

        windowFunction = new WindowFunction();

        // recalculateLayout calls graph.setViewport, so the trace must exist before it runs.
        graph = new LineSeries(null);
        addTrace(graph);

        recalculateLayout();

        applyTheme(DisplaySettings.getInstance().whiteBackground);
    }

    /**
     * Recomputes the window at windowPos with 65 samples and points the trace at its values array.
     * The height mirrors onDraw: for min -0.2 and max 1.0 it is 2 - (-1) = 3. When floor(min) is
     * above zero, height counts up from 0, so min 1.3 and max 2.5 give 3.
     */
    public final void updateWindow(int windowPos) {
        int windowLength = 65;
        windowFunction.initWindow(windowPos, windowLength);
        graph.data = windowFunction.values;

        int height = (int)(windowFunction.max + 1.0) - (int)Math.floor(windowFunction.min);

        if (Math.floor(windowFunction.min) > 0.0f)
            height = (int)(windowFunction.max + 1.0);

        graph.setSize(4,height);

        requestLayout();
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        if(isInEditMode())
            return;

        textPaint.setTextSize(20*scale);
        textPaint.setTextAlign(Paint.Align.CENTER);
        int h = DrawUtils.getTextHeight(textPaint);
        // The typeface is set again on every draw because the label section below switches
        // textPaint to bender_light, and the title needs orbitron.
        Typeface type = TypefaceCache.getTypeface(getContext(), "fonts" + File.separator + "orbitron.ttf");
        textPaint.setTypeface(type);
        canvas.drawText("WINDOW", getWidth()/2,scale*12+h, textPaint);

        int height = (int)(windowFunction.max + 1.0) - (int)Math.floor(windowFunction.min);
        if (Math.floor(windowFunction.min) > 0.0f)
            height = (int)(windowFunction.max + 1.0);
        // The fourth argument is floor(min) when that is zero or negative and 0 otherwise,
        // matching how height was counted; 64 is the last index of the 65 samples.
        graph.setBounds(0.0f,height,64.0f, (int)Math.floor(windowFunction.min) <= 0.0 ? (int)Math.floor(windowFunction.min) : 0, 0.0f,1.0f);

        for (Trace trace : traces)
            trace.drawMarker(this, canvas, 1);

        textPaint.setTextSize(18*scale);
        textPaint.setTextAlign(Paint.Align.LEFT);
        type = TypefaceCache.getTypeface(getContext(), "fonts" + File.separator + "bender_light.ttf");
        textPaint.setTypeface(type);

        // Rows stack up from plotBounds.bottom. With a text height of 20 and half 10, the
        // baselines sit at bottom-70, bottom-40 and bottom-10, leaving a half-height gap between
        // rows.
        canvas.drawText("Window", plotBounds.left,
                plotBounds.bottom - textHeight2*2 - halfTextHeight*3,
                textPaint);
        canvas.drawText("Max Error (dB)", plotBounds.left,
                plotBounds.bottom - textHeight2 - halfTextHeight*2,
                textPaint);
        canvas.drawText("NENBW (bins)", plotBounds.left,
                plotBounds.bottom - halfTextHeight,
                textPaint);

        // Values are right-aligned at plotBounds.right on the same baselines as their labels.
        textPaint.setTextAlign(Paint.Align.RIGHT);

        canvas.drawText(windowFunction.name, plotBounds.right,
                plotBounds.bottom - textHeight2*2 - halfTextHeight*3,
                textPaint);

        // Concatenating with an empty string prints the number in Java's default text form,
        // without rounding.
        canvas.drawText(windowFunction.maxError+"", plotBounds.right,
                plotBounds.bottom - textHeight2 - halfTextHeight*2,
                textPaint);

        canvas.drawText(windowFunction.nenbw+"", plotBounds.right,
                plotBounds.bottom - halfTextHeight,
                textPaint);

    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // applyTheme sets a text size from the old scale; recalculateLayout, called after it,
        // replaces that size with its own.
        applyTheme(DisplaySettings.getInstance().whiteBackground);
        recalculateLayout();
    }

    @Override
    public final boolean isDirty(){
        return false;
    }

    @Override
    public final void applyTheme(boolean whiteBackground) {
        super.applyTheme(whiteBackground);

        // graph is null until initViews has created it, so an earlier call only applies the base
        // theme.
        if (graph == null)
            return;

        textPaint.setTextSize(DrawUtils.dpToPx(8.0f) * scale);

        // Only the background drawable and the 1001 paint property differ between the themes; the
        // line colour is dark gray in both.
        if(DisplaySettings.getInstance().whiteBackground) {
            this.setBackgroundResource(R.drawable.fft_window_panel_white);
            graph.setPaintProperty(1001, DisplaySettings.DARK_GRAY);
            graph.paint.setColor(Color.DKGRAY);

        } else {
            this.setBackgroundResource(R.drawable.fft_window_panel);
            graph.setPaintProperty(1001, Color.GRAY);
            graph.paint.setColor(Color.DKGRAY);

        }

        graph.setPaintProperty(1000, DisplaySettings.getSetting(14));
    }
}
