/*
 * Holds the drawing state for an error bracket and label placed under one digit of a formatted
 * value on a VoltLCDView. The constructor formats zero into valueText and builds a centred red
 * text paint. updateLabel reads valueText, bounds, textBounds and dotWidth, finds the first
 * significant character, and sets label, linePoints and labelPosition from it. If nothing
 * significant appears in the first six positions, it leaves those three fields unchanged.
 */
package com.mideto;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.mideto.hscope.graph.VoltLCDView;

import java.text.DecimalFormat;

public final class VoltScaleLabel {

    public final VoltLCDView view;
    public final PointF labelPosition;
    public final RectF bounds;
    public final Paint paint;
    public final Rect textBounds;
    public int scaleIndex;
    public String label;
    public String valueText;
    public float[] linePoints;
    public float dotWidth;

    public VoltScaleLabel(VoltLCDView voltLCDView, DecimalFormat decimalFormat) {
        view = voltLCDView;
        valueText = decimalFormat.format(0.0d);
        linePoints = new float[12];
        bounds = new RectF();
        textBounds = new Rect();
        paint = DrawUtils.makeViewTextPaint(voltLCDView, Color.rgb(191, 48, 48), "bender.ttf", 10.0f, 255);
        paint.setStrokeWidth(3.0f);
        paint.setTextAlign(Paint.Align.CENTER);
        labelPosition = new PointF(0.0f, 0.0f);
    }

    // Finds the first significant digit of the value text and places the error bracket and label under it.
    public final void updateLabel() {
        scaleIndex = 6;
        // valueText must have at least seven characters. Example: for "0.00350", index 4 holds '3'
        // and is moved back to 3, and the label then reads index 4, giving "ERR±3".
        for (int i = 0; i < 7; i++) {
            if (!valueText.substring(i, i + 1).equals("0") && !valueText.substring(i, i + 1).equals(".")) {
                if (i > 2) {
                    i--;
                }
                scaleIndex = i;
                break;
            }
        }
        if (scaleIndex > 5) {
            return;
        }
        if (scaleIndex > 2) {
            label = "ERR\u00b1" + valueText.substring(scaleIndex + 1, scaleIndex + 2);
        } else {
            label = "ERR\u00b1" + valueText.substring(scaleIndex, scaleIndex + 1);
        }

        // f is the width of one digit cell: the bounds width minus the dot, split over 6.1 cells.
        float f = (bounds.width() - dotWidth) / 6.1f;
        float offset = (bounds.left + ((scaleIndex) * f) - 10);
        if (scaleIndex > 2) {
            // Cells after index 2 also sit past the decimal point, so the start shifts right.
            offset += 2 * dotWidth;
        }
        float endy = (bounds.top + 10);
        float endx = (offset + f - dotWidth) + 10;

        // Twelve floats make three segments: a left upright, a bottom bar and a right upright,
        // each 20 high.
        linePoints = new float[]{offset, endy - 20,
                offset, endy,
                offset, endy,
                endx, endy,
                endx, endy - 20,
                endx, endy};

        float labelx = Helpers.scaledOffsetF(endx, offset, 2.0f, offset);
        // The label baseline sits 6 below the bar, plus one text height.
        float labely = (endy + 6 + textBounds.height());
        labelPosition.set(labelx, labely);
    }
}
