/*
 * Static Android drawing helpers for views and canvases. dpToPx scales by the system display
 * density. The paint factories build anti-aliased Paint objects, and the text variants can load a
 * typeface from the "fonts" asset folder through TypefaceCache. The text-sizing helpers measure at
 * size 48 and scale linearly to a target width or height. The remaining helpers round axis steps
 * to 1-2-5 values, wrap and draw multi-line text, tint colours, and render a view into a PNG or
 * JPEG file.
 */
package com.mideto;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.mideto.hscope.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class DrawUtils {
    /**
     * Read once when the class loads from the system resources, so a later density change is not
     * picked up by dpToPx.
     */
    public static float screenDensity = Resources.getSystem().getDisplayMetrics().density;

    public static int dpToPx(float dp) {
        return Math.round(dp * screenDensity);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static Paint makePaint(int color, Paint.Style style, float strokeWidth, int alpha) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(color);
        p.setStyle(style);
        p.setStrokeWidth(strokeWidth);
        p.setAlpha(alpha);
        return p;
    }

    public static Paint makeTextPaint(int color, float size, String font) {
        Paint p = makePaint(color, Paint.Style.FILL, 1, 255);
        // The typeface is set only when a font name is given and App.appContext exists; otherwise
        // the default typeface stays, and the asset path is "fonts/" plus the name.
        p.setTextSize(size);
        if (font != null && App.appContext != null)
            p.setTypeface(TypefaceCache.getTypeface(App.appContext, "fonts" + File.separator + font));
        return p;
    }

    public static Paint makeViewTextPaint(View view, int color, String font, float size, int alpha) {
        Paint p = makePaint(color, Paint.Style.FILL, 1, alpha);
        p.setTextSize(size);
        // isInEditMode skips typeface loading in the layout editor preview, where the text is
        // drawn in the default typeface.
        if (font != null && view != null && !view.isInEditMode())
            p.setTypeface(TypefaceCache.getTypeface(view.getContext(), "fonts" + File.separator + font));
        return p;
    }

    public static Paint createTextPaint(View view, int color, String font, float size, int alpha) {
        return makeViewTextPaint(view, color, font, size, alpha);
    }

    public static int getTextHeight(Paint paint) {
        Rect r = new Rect();
        // Uses the bounds of the digit "0" as a typical glyph height; descenders are not included.
        paint.getTextBounds("0", 0, 1, r);
        return r.height();
    }

    // Sets the text size so that text spans the given width; returns the size.
    public static float setTextSizeToWidth(Paint paint, float width, String text) {
        // Measures at 48 and scales in proportion: text 120 px wide at size 48 with a target of 60
        // gives size 24. Empty text measures 0 and leaves the size at 48.
        paint.setTextSize(48f);
        float w = paint.measureText(text);
        if (w > 0) paint.setTextSize(48f * width / w);
        return paint.getTextSize();
    }

    public static float setTextSizeToHeight(Paint paint, float height, String text) {
        paint.setTextSize(48f);
        Rect r = new Rect();
        paint.getTextBounds(text, 0, text.length(), r);
        // Same proportional scaling by glyph-bound height; if the text has no visible height, the
        // size stays at 48.
        if (r.height() > 0) paint.setTextSize(48f * height / r.height());
        return paint.getTextSize();
    }

    // Rounds up to 1, 2 or 5 times a power of ten.
    public static double roundSignificant(double value) {
        // Zero, negative, NaN and infinite inputs are returned unchanged, since log10 is undefined
        // or meaningless for them.
        if (!(value > 0) || Double.isInfinite(value)) return value;
        double mag = Math.pow(10, Math.floor(Math.log10(value)));
        double m = value / mag;
        // 0.037 gives mag 0.01 and m 3.7, so 5 is chosen and the result is 0.05; 230 gives mag 100
        // and m 2.3, so 500; an exact 100 gives m 1 and stays 100.
        return (m <= 1 ? 1 : m <= 2 ? 2 : m <= 5 ? 5 : 10) * mag;
    }

    public static void setLayoutSize(View view, int width, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // A view that has no layout params yet gets new ones, so the size applies even before the
        // view is attached.
        if (lp == null) lp = new ViewGroup.LayoutParams(width, height);
        lp.width = width;
        lp.height = height;
        view.setLayoutParams(lp);
    }

    public static int tintColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Brightens the HSV value by 20%, capped at 1, and keeps the original alpha.
        hsv[2] = Math.min(1f, hsv[2] * 1.2f);
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    // Inserts line breaks so no line is longer than maxChars (words kept whole).
    public static String wrapText(int maxChars, String text) {
        if (text == null) return "";
        StringBuilder sb = new StringBuilder();
        // A limit of -1 keeps trailing empty lines, so the original line breaks survive; wrapping
        // happens only inside each line.
        for (String line : text.split("\n", -1)) {
            if (sb.length() > 0) sb.append('\n');
            int len = 0;
            for (String w : line.split(" ")) {
                // A break is inserted only when the line already has text, so a single word longer
                // than maxChars still goes out whole on its own line. With maxChars 10, "aaaa bbbb
                // cccc" becomes "aaaa bbbb" and then "cccc".
                if (len > 0 && len + 1 + w.length() > maxChars) { sb.append('\n'); len = 0; }
                else if (len > 0) { sb.append(' '); len++; }
                sb.append(w);
                len += w.length();
            }
        }
        return sb.toString();
    }

    // Draws each line below the previous one; returns the y after the last line.
    public static float drawMultilineText(Canvas canvas, String text, float x, float y, Paint paint) {
        float lineH = paint.getFontSpacing();
        for (String line : text.split("\n")) {
            // The baseline moves down before each draw, so the first line sits one font spacing
            // below y, and the returned y can be passed to the next call to continue below.
            y += lineH;
            canvas.drawText(line, x, y, paint);
        }
        return y;
    }

    public static boolean saveViewPng(View view, String path) {
        return saveView(view, new File(path), Bitmap.CompressFormat.PNG);
    }

    public static boolean saveDrawingJpeg(View view, File file) {
        return saveView(view, file, Bitmap.CompressFormat.JPEG);
    }

    static boolean saveView(View view, File file, Bitmap.CompressFormat format) {
        // Zero-size views return false before a bitmap is allocated, as do null arguments.
        if (view == null || file == null || view.getWidth() <= 0 || view.getHeight() <= 0) return false;
        Bitmap bmp;
        // A TextureView's content is taken with getBitmap rather than by drawing the view into a
        // software canvas.
        if (view instanceof TextureView) bmp = ((TextureView) view).getBitmap();
        else {
            bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bmp));
        }
        if (bmp == null) return false;
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 90 affects only JPEG, since PNG is lossless. Any exception while opening or
            // writing the file returns false.
            return bmp.compress(format, 90, out);
        } catch (Exception e) {
            return false;
        }
    }
}
