/*
 * Static helpers for Paint setup. One builds an anti-aliased fill paint with a given color and
 * alpha; the other scales text size so the given string's bounds reach a target height.
 */
package com.mideto;

import android.graphics.Paint;
import android.graphics.Rect;

public class PaintUtils {

    // Create a Paint object with custom color and alpha
    public static Paint createPaint(int color, int alpha) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setColor(color);
        paint.setAntiAlias(true);
        // Alpha is applied after setColor, because setColor also replaces alpha with the color's
        // own alpha.
        paint.setAlpha(alpha);
        return paint;
    }

    // Adjust text size to fit a desired height
    public static void fitTextSize(Paint paint, float desiredHeightPixels, String text) {
        float testTextSize = 48f;
        paint.setTextSize(testTextSize);

        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        float actualHeight = bounds.height();

        // Text height scales linearly with size. If the string is 36 px tall at size 48 and 24 px
        // is wanted, the new size is 32. Empty text or zero-height bounds divide by zero.
        float newTextSize = (desiredHeightPixels * testTextSize) / actualHeight;
        paint.setTextSize(newTextSize);
    }
}
