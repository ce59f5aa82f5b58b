/*
 * Collects digits from a keypad image whose touches go to a TouchModeListener created with mode 9,
 * and reports the whole entry to a LoginEmailCallback after every digit. It draws nothing beyond
 * the image, and the entry is cleared each time the view is made visible.
 */
package com.mideto.hscope.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.mideto.LoginEmailCallback;
import com.mideto.TouchModeListener;

public class KeyboardT9View extends ImageView {
    public static final int NO_VALUE = 0;
    public String input;
    public LoginEmailCallback listener;

    /**
     * There is no length limit here. The listener receives the full entry so far, "1" and then
     * "12", and when it is null the digits are only stored.
     */
    public final void appendDigit(int d) {
        input = input+d;
        if (listener != null) {
            listener.onCodeEntered(input);
        }
    }

    public KeyboardT9View(Context context) {
        super(context);
        init();
    }

    public KeyboardT9View(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KeyboardT9View(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi
    public KeyboardT9View(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public final void init() {
        input = "";
        this.setOnTouchListener(new TouchModeListener(this, 9) );
        this.setClickable(true);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public final void setVisibility(int visibility){
        if (visibility == View.VISIBLE) {
            // Each time the view is shown, a new entry starts from empty.
            input = "";
        }
        super.setVisibility(visibility);
    }
}
