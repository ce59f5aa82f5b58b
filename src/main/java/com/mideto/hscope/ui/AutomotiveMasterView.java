/*
 * Lays out and themes a panel treated as 300 design units wide, holding a spinner (child 0) and
 * two buttons (children 1 and 2), and paints two text labels near its lower edge. onSizeChanged
 * derives the scale from the width and places every child in scaled units. It then calls
 * applyTheme and queues a relayout. onDraw reuses the same scale for text size and positions.
 * Callers must assign the paint, texts and alpha, and the paint must exist before the first size
 * change because applyTheme uses it without a check.
 */
package com.mideto.hscope.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;
import androidx.core.content.res.ResourcesCompat;

import com.mideto.Config;
import com.mideto.hscope.R;
import com.mideto.hscope.ui.materialspinner.MaterialSpinner;
import com.mideto.MathUtils;

public class AutomotiveMasterView extends RelativeLayout {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Pixels per design unit, equal to the view width over 300; it stays 0 until the first size
     * change.
     */
    public float scale;

    public String leftText;
    public String rightText;
    public Paint paint;
    public int textColor;
    /**
     * Text alpha for onDraw; as an int field it starts at 0, so the labels stay fully transparent
     * until a caller sets it.
     */
    public int alpha;


    public AutomotiveMasterView(Context context) {
        super(context);
    }

    public AutomotiveMasterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutomotiveMasterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi
    public AutomotiveMasterView(Context context, AttributeSet attrs, int defStyleAttr,
                                int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * Picks the backgrounds, text color and font from the global white-background flag; the casts
     * and indexes expect the children in spinner, right button, left button order.
     */
    public final void applyTheme( ) {

        MaterialSpinner leftSpinner = (MaterialSpinner)getChildAt(0);
        View rightButton = getChildAt(1);
        View leftButton = getChildAt(2);

        if( Config.getInstance().whiteBackground ) {
            textColor = Config.whiteColor;
            setBackgroundResource(R.drawable.auto_master_panel_white);
            rightButton.setBackgroundResource(R.drawable.auto_btn_stop_white);
            leftButton.setBackgroundResource(R.drawable.auto_btn_clear_white);
            // In a restricted context the typeface is set to null, giving the default font instead
            // of loading the bundled one.
            paint.setTypeface( getContext().isRestricted() ? null : ResourcesCompat.getFont(getContext(),R.font.orbitron_medium ) );

        } else {
            textColor = Config.darkColor;
            setBackgroundResource(R.drawable.auto_master_panel);
            rightButton.setBackgroundResource(R.drawable.auto_btn_stop);
            leftButton.setBackgroundResource(R.drawable.auto_btn_clear);
            paint.setTypeface( getContext().isRestricted() ? null : ResourcesCompat.getFont(getContext(), R.font.orbitron_regular ) );

        }

        leftSpinner.setTextColor(textColor);

    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if( paint == null ) return;

        paint.setTextSize(18 * scale);
        paint.setColor(textColor);
        paint.setAlpha(alpha);

        paint.setTextAlign(Paint.Align.LEFT);
        // Both labels share a baseline at 158 units; the left one starts at 25 units and the right
        // one ends at 275. At width 600 (scale 2) that is x 50 and 550, baseline 316 and text size
        // 36.
        canvas.drawText(leftText, 25*scale, 158*scale, paint);

        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(rightText, 275*scale, 158*scale, paint);

    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Example: a 600 px wide view gives scale 2, so the spinner gets margins 46 and 142 and a
        // 224 by 96 size.
        scale = (float) (getWidth()) / 300.0f;

        View leftSpinner = getChildAt(0);
        MarginLayoutParams margin = (RelativeLayout.LayoutParams) leftSpinner.getLayoutParams();
        margin.setMargins((int)(23 * scale), (int)(71 * scale),0,0);
        leftSpinner.setLayoutParams(margin);
        MathUtils.setLayoutSize(leftSpinner, (int)(112 * scale), (int)(48 * scale));

        View rightButton = getChildAt(1);
        margin = (RelativeLayout.LayoutParams) rightButton.getLayoutParams();
        // Both buttons get identical margins and size, so they share one spot on the panel.
        margin.setMargins((int)(163 * scale), (int)(70 * scale),0,0);
        rightButton.setLayoutParams(margin);
        MathUtils.setLayoutSize(rightButton, (int)(117 * scale), (int)(52 * scale));

        View leftButton = getChildAt(2);
        margin = (RelativeLayout.LayoutParams) leftButton.getLayoutParams();
        margin.setMargins((int)(163 * scale), (int)(70 * scale) ,0,0);
        leftButton.setLayoutParams(margin);
        MathUtils.setLayoutSize(leftButton, (int)(117 * scale), (int)(52 * scale));

        applyTheme();
        // The child params set above take effect only in a new layout pass (this one has already
        // measured the children).
        post(this::requestLayout);

    }


}
