/*
 * Extends DrawUtils with bitmap and layout helpers. The bitmap helpers cover grayscale through a
 * ColorMatrix filter, per-pixel hue rotation, a downscale-then-upscale blur, and PNG saving.
 * fitTextInRect combines the inherited width and height sizing, and buildGridVertices builds line
 * endpoints for Canvas.drawLines. Grayscale, hue shift and blur return new bitmaps and leave the
 * source unchanged.
 */
package com.mideto;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/** Drawing helpers (see DrawUtils) plus bitmap and grid helpers. */
public class MathUtils extends DrawUtils {

    public static Bitmap toGrayscale(Bitmap src) {
        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 turns each pixel into a weighted gray of its RGB while keeping alpha.
        cm.setSaturation(0);
        return filtered(src, cm);
    }

    // Rotates the hue of every pixel by the given degrees.
    public static Bitmap shiftBitmap(Bitmap src, float hue) {
        if (src == null) return null;
        int w = src.getWidth(), h = src.getHeight();
        // Holds every pixel as an int at once, so memory grows with width * height.
        int[] px = new int[w * h];
        src.getPixels(px, 0, w, 0, 0, w, h);
        float[] hsv = new float[3];
        for (int i = 0; i < px.length; i++) {
            Color.colorToHSV(px[i], hsv);
            // Modulo keeps positive shifts inside 0..360: a hue of 300 shifted by 90 gives 390,
            // which becomes 30.
            hsv[0] = (hsv[0] + hue) % 360f;
            px[i] = Color.HSVToColor(Color.alpha(px[i]), hsv);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    static Bitmap filtered(Bitmap src, ColorMatrix cm) {
        if (src == null) return null;
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
        p.setColorFilter(new ColorMatrixColorFilter(cm));
        new Canvas(out).drawBitmap(src, 0, 0, p);
        return out;
    }

    // Cheap blur: scale down by 8 and back up with filtering.
    public static Bitmap blurBitmap(Bitmap src) {
        // The small size never drops below 1 x 1: a 100 x 60 source shrinks to 12 x 7, then is
        // scaled back to 100 x 60 with filtering.
        int w = Math.max(1, src.getWidth() / 8), h = Math.max(1, src.getHeight() / 8);
        Bitmap small = Bitmap.createScaledBitmap(src, w, h, true);
        Bitmap out = Bitmap.createScaledBitmap(small, src.getWidth(), src.getHeight(), true);
        // createScaledBitmap can return its input when the sizes already match, so the
        // intermediate is recycled only when it is a different object.
        if (small != out) small.recycle();
        return out;
    }

    public static boolean saveBitmapPng(File file, Bitmap bitmap) {
        if (file == null || bitmap == null) return false;
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 has no effect for PNG. Any exception while opening or writing the file
            // returns false.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            return false;
        }
    }

    public static void setBackgroundBitmap(View view, Bitmap bitmap) {
        if (view != null) view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
    }

    public static int toColor(int color) {
        // Forces full opacity and keeps RGB: 0x00336699 becomes 0xFF336699.
        return color | 0xFF000000;
    }

    // Sets the largest text size at which text fits inside bounds.
    public static float fitTextInRect(Paint paint, RectF bounds, String text) {
        float byWidth = setTextSizeToWidth(paint, bounds.width(), text);
        float byHeight = setTextSizeToHeight(paint, bounds.height(), text);
        // Both calls change paint's size, so the smaller result is reapplied: sizes of 30 by width
        // and 20 by height give 20.
        paint.setTextSize(Math.min(byWidth, byHeight));
        return paint.getTextSize();
    }

    // Clamps value * factor to [min, max].
    public static double limit(double value, double min, double max, double factor) {
        // Multiplies first, then clamps: value 5 with factor 2 and max 8 gives 8.
        return Math.max(min, Math.min(max, value * factor));
    }

    // Line pairs for Canvas.drawLines: 10 x 8 divisions over the viewport, clipped to the view size.
    public static float[] buildGridVertices(float minX, float minY, float maxX, float maxY, int width, int height) {
        int cols = 10, rows = 8;
        float l = Math.max(0, minX), t = Math.max(0, minY);
        // A width or height of 0 or less turns off clipping on that axis.
        float r = width > 0 ? Math.min(width, maxX) : maxX, b = height > 0 ? Math.min(height, maxY) : maxY;
        // Room for 11 vertical and 9 horizontal lines at four coordinates each, 80 floats in all.
        float[] v = new float[(cols + 1 + rows + 1) * 4];
        int n = 0;
        for (int i = 0; i <= cols; i++) {
            // Line positions come from the unclipped viewport; only the line ends use the clipped
            // l, t, r and b, so a line can still lie outside the view.
            float x = minX + (maxX - minX) * i / cols;
            v[n++] = x; v[n++] = t; v[n++] = x; v[n++] = b;
        }
        for (int j = 0; j <= rows; j++) {
            float y = minY + (maxY - minY) * j / rows;
            v[n++] = l; v[n++] = y; v[n++] = r; v[n++] = y;
        }
        return v;
    }
}
