/*
 * Graph layer that maps a data viewport onto a pixel rectangle. setBounds gives the pixel
 * rectangle and setViewport gives the data range plus the x spacing of values. draw then renders
 * evenly spaced grid lines, zero axes when zero lies in range, and a polyline through values. toX
 * and toY do the linear mapping, with y flipped because screen y grows downward.
 */
package com.mideto;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.mideto.hscope.graph.BaseGraphView;

/** Grid, zero axes and a polyline of values drawn into a pixel rectangle over a data viewport. */
public class GraphPlot extends GraphLayer {
    public final Rect bounds = new Rect();
    /**
     * xStep defaults to 1, so values map to consecutive x positions from xOrigin until a viewport
     * is set.
     */
    public float xMin, yMax, xMax, yMin, xOrigin, xStep = 1f;
    public int divisionsX = 4, divisionsY = 4;
    public float[] values;
    public final Paint axisPaint = DrawUtils.makePaint(Color.GRAY, Paint.Style.STROKE, 1, 255);
    public final Paint gridPaint = DrawUtils.makePaint(Color.DKGRAY, Paint.Style.STROKE, 1, 255);
    public final Paint linePaint = DrawUtils.makePaint(Color.WHITE, Paint.Style.STROKE, DrawUtils.dpToPx(2), 255);

    public void setAxisColor(int color) {
        axisPaint.setColor(color);
    }

    public void setGridColor(int color) {
        gridPaint.setColor(color);
    }

    public void setBounds(int left, int top, int right, int bottom) {
        bounds.set(left, top, right, bottom);
    }

    /** Data rectangle (left, top, right, bottom); values[i] sits at x = origin + i * step. */
    public void setViewport(float left, float top, float right, float bottom, float origin, float step) {
        xMin = left;
        yMax = top;
        xMax = right;
        yMin = bottom;
        xOrigin = origin;
        xStep = step;
    }

    public void setDivisions(int x, int y) {
        // Clamped to at least 1, so the grid loops in draw never divide by zero.
        divisionsX = Math.max(1, x);
        divisionsY = Math.max(1, y);
    }

    public float toX(double x) {
        // Linear map: with bounds left 0 and width 400, and xMin -2 to xMax 2, x = 0 lands at
        // pixel 200.
        return (float) (bounds.left + (x - xMin) * bounds.width() / (xMax - xMin));
    }

    public float toY(double y) {
        // yMin maps to the bottom edge and yMax to the top. With top 0, bottom 300 and y from -1
        // to 1, y = 0.5 gives 300 - 1.5 * 300 / 2 = 75.
        return (float) (bounds.bottom - (y - yMin) * bounds.height() / (yMax - yMin));
    }

    @Override
    public void draw(BaseGraphView view, Canvas canvas, boolean foreground) {
        // Skips drawing when the rectangle is empty or a data range has zero width, since toX and
        // toY would divide by zero.
        if (bounds.isEmpty() || xMax == xMin || yMax == yMin) return;
        // divisionsX + 1 lines, so both edges are drawn: 4 divisions give 5 lines.
        for (int i = 0; i <= divisionsX; i++) {
            float x = bounds.left + bounds.width() * i / (float) divisionsX;
            canvas.drawLine(x, bounds.top, x, bounds.bottom, gridPaint);
        }
        for (int i = 0; i <= divisionsY; i++) {
            float y = bounds.top + bounds.height() * i / (float) divisionsY;
            canvas.drawLine(bounds.left, y, bounds.right, y, gridPaint);
        }
        // An axis is drawn only when zero lies inside the data range on that axis.
        if (yMin <= 0 && yMax >= 0) canvas.drawLine(bounds.left, toY(0), bounds.right, toY(0), axisPaint);
        if (xMin <= 0 && xMax >= 0) canvas.drawLine(toX(0), bounds.top, toX(0), bounds.bottom, axisPaint);
        // At least two values are needed to form a segment.
        if (values == null || values.length < 2) return;
        float lastX = toX(xOrigin), lastY = toY(values[0]);
        for (int i = 1; i < values.length; i++) {
            // Sample x comes from xOrigin and xStep, not from the viewport, and values are not
            // clipped, so points outside the viewport are drawn outside bounds.
            float x = toX(xOrigin + i * xStep), y = toY(values[i]);
            canvas.drawLine(lastX, lastY, x, y, linePaint);
            lastX = x;
            lastY = y;
        }
    }
}
