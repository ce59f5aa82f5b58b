/*
 * A RelativeLayout panel for the math channel that draws a "MATH" title and places its four
 * children on a grid 300 units wide, scaled to the real width. Each size change recomputes the
 * scale, repositions the children and calls applyTheme. applyTheme recolours child 0 and child 3
 * and starts a MathPanelTask with the channel colour. No constructor creates mathPaint, titleRect
 * or gestureDetector. onDraw skips drawing while mathPaint is null, while titleRect must be
 * assigned before the first size change and gestureDetector before the first touch.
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
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.view.GestureDetectorCompat;

import com.mideto.Config;
import com.mideto.DisplaySettings;
import com.mideto.DrawUtils;
import com.mideto.MathPanelTask;
import com.mideto.ScopeTask3;
import com.mideto.hscope.R;

public class MathChannelView extends RelativeLayout {

    /**
     * Pixels per design unit, equal to the width divided by 300; a 600-pixel-wide panel gives a
     * scale of 2.
     */
    public float scale;
    public Paint mathPaint;
    public Rect titleRect;
    public ScopeTask3 mathSource;

    /**
     * Holds DisplaySettings.whiteBackground as applyTheme last read it; true selects
     * lightTextColor and the white button background.
     */
    public boolean darkMode;
    public GestureDetectorCompat gestureDetector;

    public static final int NO_STATE = 0;

    /**
     * Relies on the child order from the layout: child 0 must be a TextView and child 3 is the ON
     * button.
     */
    public final void applyTheme() {

        DisplaySettings displaySettings = DisplaySettings.getInstance();

        darkMode = displaySettings.whiteBackground;

        if (darkMode) {
            ((TextView) getChildAt(0)).setTextColor(Config.lightTextColor);
            getChildAt(3).setBackgroundResource(R.drawable.btn_dsp_on_white);
        } else {
            ((TextView) getChildAt(0)).setTextColor(Config.darkTextColor);
            getChildAt(3).setBackgroundResource(R.drawable.btn_dsp_on);
        }

        new MathPanelTask(this, DisplaySettings.getChannelColor(9)).execute(new Void[0]);
    }

    public MathChannelView(Context context) {
        super(context);
    }

    public MathChannelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MathChannelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi
    public MathChannelView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn until mathPaint has been assigned from outside.
        if (mathPaint == null) return;

        // Sizes and positions are in design units; at a scale of 2 the text is 60 pixels, drawn at
        // (60, 78).
        mathPaint.setTextSize(30 * scale);
        if (DisplaySettings.isBlindMode()) {
            mathPaint.setColor(Color.BLACK);
        }
        else {
            mathPaint.setColor(DrawUtils.tintColor(DisplaySettings.getChannelColor(9)));
        }
        canvas.drawText("MATH", 30 * scale, 39 * scale, mathPaint);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        scale = (float)getWidth() / 300;

        // The top-right strip from 210 units to the right edge, 44 units high.
        titleRect.set((int)(210 * scale), 0, getWidth(), (int)(44 * scale));

        ViewGroup.MarginLayoutParams layoutParams;
        int childMarginH;
        int childMarginV;
        int childMarginW;
        int childMarginH2;

        // Label pane
        View child = getChildAt(0);
        childMarginH = (int)(30 * scale);
        childMarginV = (int)(56 * scale);
        // Inside this RelativeLayout subclass, LayoutParams means RelativeLayout.LayoutParams. The
        // margins place the child at 30 units from the left and 56 from the top, and
        // setLayoutParams makes the change take effect.
        layoutParams = (LayoutParams)child.getLayoutParams();
        layoutParams.setMargins(childMarginH, childMarginV, 0, 0);
        child.setLayoutParams(layoutParams);
        childMarginW = (int)(240 * scale);
        childMarginH2 = (int)(52 * scale);
        DrawUtils.setLayoutSize(child, childMarginW, childMarginH2);

        // Children 1 and 2 sit side by side in one row at 122 units down, starting at 27 and 154
        // units across, each about 120 units wide.
        child = getChildAt(1);
        childMarginH = (int)(27 * scale);
        childMarginV = (int)(122 * scale);
        layoutParams = (LayoutParams)child.getLayoutParams();
        layoutParams.setMargins(childMarginH, childMarginV, 0, 0);
        child.setLayoutParams(layoutParams);
        childMarginW = (int)(119 * scale);
        childMarginH2 = (int)(50 * scale);
        DrawUtils.setLayoutSize(child, childMarginW, childMarginH2);

        child = getChildAt(2);
        childMarginH = (int)(154 * scale);
        childMarginV = (int)(122 * scale);
        layoutParams = (LayoutParams)child.getLayoutParams();
        layoutParams.setMargins(childMarginH, childMarginV, 0, 0);
        child.setLayoutParams(layoutParams);
        childMarginW = (int)(120 * scale);
        childMarginH2 = (int)(50 * scale);
        DrawUtils.setLayoutSize(child, childMarginW, childMarginH2);

        // ON button
        child = getChildAt(3);
        childMarginH = (int)(29 * scale);
        childMarginV = (int)(191 * scale);
        layoutParams = (LayoutParams)child.getLayoutParams();
        layoutParams.setMargins(childMarginH, childMarginV, 0, 0);
        child.setLayoutParams(layoutParams);
        childMarginW = (int)(240 * scale);
        childMarginH2 = (int)(48 * scale);
        DrawUtils.setLayoutSize(child, childMarginW, childMarginH2);

        // Because theming runs here, every resize also starts a new MathPanelTask.
        applyTheme();

    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // All touch handling is delegated to the gesture detector, and its result decides whether
        // the event is consumed.
        return gestureDetector.onTouchEvent(event);
    }

}
