/*
 * Draws a "MATH" channel panel with an ON/OFF label and positions its two children, recoloring
 * them by theme. Like the other panels it treats the width as 300 design units: onSizeChanged
 * computes scale, sizes the touch strip and children, calls refresh and queues a relayout. refresh
 * copies the white-background flag into highlighted, which onDraw uses for the state label color.
 * refresh also hands channel 9's color to a ThemeUpdateTask on a background thread. Touches go
 * straight to gestureDetector, which must be assigned before use, as must paint and touchArea.
 */
package com.mideto.hscope.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.view.GestureDetectorCompat;

import com.mideto.ThemeUpdateTask;
import com.mideto.Config;
import com.mideto.hscope.R;
import com.mideto.MathUtils;

import java.util.concurrent.Executors;

public class AutomotiveMathChannelView extends RelativeLayout {

    public static final int DEFAULT_VALUE = 0;

    public float scale;

    public GestureDetectorCompat gestureDetector;
    public Rect touchArea;

    public Paint paint;

    /**
     * Mirrors the white-background flag after each refresh; when true the state label is drawn in
     * red.
     */
    public boolean highlighted;

    public AutomotiveMathChannelView(Context context) {
        super(context);
    }

    public AutomotiveMathChannelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutomotiveMathChannelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi
    public AutomotiveMathChannelView(Context context, AttributeSet attrs, int defStyleAttr,
                                int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // 0 shows "ON", 1 shows "OFF"
    public int state;

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if( paint == null ) return;

		/* draw the title text */
        paint.setTextSize(28 * scale);
        // The title baseline is the text height plus 10 units, so the 28-unit text sits just below
        // the top edge; at scale 1, x is 30 px.
        int y = MathUtils.getTextHeight(paint);
        float x = 30 * scale;
        // In blind mode the title is black; otherwise it uses the tinted color of channel 9, the
        // same index refresh passes to ThemeUpdateTask.
        if (Config.isBlindMode())
            paint.setColor(Color.BLACK);
        else
            paint.setColor(com.mideto.MathUtils.tintColor(Config
                    .getChannelColor(9)));
        canvas.drawText("MATH", x, y + 10 * scale, paint);

        if( highlighted )
            paint.setColor(Color.RED);
        else
            paint.setColor(getResources().getColor(R.color.whitesmoke));
        paint.setTextSize(16 * scale);
        y = MathUtils.getTextHeight(paint);
        // Any state other than 0 or 1 draws no label; ON sits at 186 units and OFF at 238 units,
        // on the same baseline.
        if (state == 0)
            canvas.drawText("ON", 186 * scale, 13 * scale + y, paint);
        else if (state == 1)
            canvas.drawText("OFF", 238 * scale, 13 * scale + y, paint);

    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        scale = (float) (getWidth()) / 300.0f;

        // Hit rectangle for the upper-right strip, from 160 units to the full width and 44 units
        // tall, e.g. 320..600 by 0..88 at width 600.
        touchArea.set( (int)(160 * scale) , 0, getWidth(), (int)(44 * scale) );

        View titleView = getChildAt(0);
        MarginLayoutParams margin = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        margin.setMargins((int)(29 * scale), (int)(82 * scale),0,0);
        titleView.setLayoutParams(margin);
        MathUtils.setLayoutSize(titleView, (int)(240 * scale), (int)(49 * scale));

        View switchView = getChildAt(1);
        margin = (RelativeLayout.LayoutParams) switchView.getLayoutParams();
        margin.setMargins((int)(31 * scale), (int)(153 * scale),0,0);
        switchView.setLayoutParams(margin);
        MathUtils.setLayoutSize(switchView, (int)(240 * scale), (int)(48 * scale));

        refresh();
        // The child params set above take effect only in a new layout pass.
        post(this::requestLayout);
    }

    public final void refresh( ) {

        highlighted = Config.getInstance().whiteBackground;

        // Both children are restyled only when child 0 is a TextView; otherwise the switch
        // background is left as it was.
        if( getChildAt(0) instanceof TextView ) {
            if( highlighted ) {
                ((TextView)getChildAt(0)).setTextColor(Config.whiteColor);
                getChildAt(1).setBackgroundResource(R.drawable.btn_dsp_on_white);
            } else {
                ((TextView)getChildAt(0)).setTextColor(Config.darkColor);
                getChildAt(1).setBackgroundResource(R.drawable.btn_dsp_on);
            }
        }

        // Each call creates a new single-thread executor to run one task.
        Executors.newSingleThreadExecutor().execute(new ThemeUpdateTask(Config.getChannelColor(9), 0, this));

    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }


}
