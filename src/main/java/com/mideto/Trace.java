/*
 * Contract for a plotted series. It covers title, units and axis scaling values, the raw float
 * samples and their summary statistics, index and time lookup, value scaling, and touch handling
 * with positions keyed by pointer. It also covers drawing the series, labels and markers onto a
 * canvas, and setting its start and end bounds.
 */
package com.mideto;

import android.graphics.Canvas;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.mideto.hscope.graph.ScrollerGraphView;

/**
 * A data series drawn by a {@code ScrollerGraphView}.
 */
public interface Trace {

    String getTitle();

    String getUnits();

    double getScale();

    double getOffset();

    double getStep();

    double getWidth();

    float[] getData();

    boolean isEmpty();

    boolean isEnabled();

    double getAverage();

    double getMaximum();

    double getMinimum();

    double getRange();

    double getSum();

    double getPeak();

    double getRms();

    int getCount();

    double valueAt(int index);

    int indexOf(double time);

    float scaleValue(float value);

    boolean onTouch(ScopeView state, MotionEvent event, SparseArray<android.graphics.PointF> positions);

    void setListener(ScopeView state);

    void drawSeries(ScrollerGraphView view, Canvas canvas);

    void drawLabels(Canvas canvas);

    void drawMarker(ChartView layout, Canvas canvas, int index);

    void setBounds(double start, double end);
}
