/*
 * AsyncTask that draws the math panel drawable, or its white variant in dark mode, into a bitmap
 * at the view's size off the UI thread. It then recolors the bitmap, to grayscale in blind mode or
 * otherwise shifted to the hue of the given color, and on the UI thread sets it as the view's
 * background and redraws. Size and drawable are read in the constructor, so the view must already
 * be laid out when the task is created.
 */
package com.mideto;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;

import com.mideto.hscope.App;
import com.mideto.hscope.R;
import com.mideto.hscope.ui.MathChannelView;

public final class MathPanelTask extends AsyncTask {
    public final int width;
    public final int color;
    public final int height;
    public final MathChannelView view;
    public final Drawable panelDrawable;

    public MathPanelTask(MathChannelView view, int color) {
        super();
        this.view = view;
        int panel = ((MathChannelView) view).darkMode ? R.drawable.math_panel_white : R.drawable.math_panel;
        panelDrawable = view.getResources().getDrawable(panel);
        // A view not yet laid out gives 0 here, and then doInBackground returns null and the
        // background stays as it was.
        width = view.getWidth();
        height = view.getHeight();
        this.color = color;
    }

    @Override
    public final Object doInBackground(Object[] voids) {
        Object[] it = voids;

        if (!App.isShutdown() && width != 0 && height != 0) {
            float hue[] = new float[3];
            // Only the hue, hue[0] in degrees from 0 to 360, is used below.
            Color.colorToHSV(color, hue);

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            final int w = canvas.getWidth();
            final int h = canvas.getHeight();

            panelDrawable.setBounds(0, 0, w, h);
            panelDrawable.draw(canvas);

            return Config.isBlindMode() ? MathUtils.toGrayscale(bitmap) : MathUtils.shiftBitmap(bitmap, hue[0]);
        } else {
            return null;
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        Bitmap bitmap = (Bitmap) result;
        // Shutdown is checked again, as the app may have shut down while the bitmap was made.
        if (bitmap != null && !App.isShutdown()) {
            View view = this.view;
            MathUtils.setBackgroundBitmap(view, bitmap);
            view.invalidate();
        }
    }
}
