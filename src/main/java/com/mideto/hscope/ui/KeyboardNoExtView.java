/*
 * Shows a number typed on a keypad image, or a placeholder string while nothing is typed. Digits
 * arrive through appendDigit, which caps the entry at 11 digits. Touches go to a TouchModeListener
 * created with mode 7. Each time the view is made visible, the entry is cleared and then prefilled
 * from the clipboard when its first run of digits is at least 6 long.
 */
package com.mideto.hscope.ui;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.mideto.DrawUtils;
import com.mideto.MultiCallback;
import com.mideto.TouchModeListener;
import com.mideto.hscope.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KeyboardNoExtView extends ImageView {
    public static final int NO_VALUE = 0;
    public String input;
    public Paint textPaint;
    public MultiCallback listener;

    /**
     * Rejects a digit once the input already holds 11 characters, so the entry never exceeds 11
     * digits; postInvalidate allows calls from outside the UI thread.
     */
    public final boolean appendDigit(int d) {
        if (input.length() > 10)
            return false;
        input = input+d;
        this.postInvalidate();
        return true;
    }

    public KeyboardNoExtView(Context context) {
        super(context);
        init();
    }

    public KeyboardNoExtView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KeyboardNoExtView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi
    public KeyboardNoExtView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public final void init() {
        input = "";
        textPaint = DrawUtils.makeViewTextPaint(this,Color.GRAY, "bender.ttf",DrawUtils.dpToPx(16.0f), 0xFF);
        this.setOnTouchListener(new TouchModeListener(this, 7) );
        this.setClickable(true);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(input.isEmpty())
            canvas.drawText(this.getResources().getString(R.string.insert_no), (float)(getWidth()*0.22), (float)(getHeight()*0.25), textPaint);
        else
            canvas.drawText(input, (float)(getWidth()*0.22), (float)(getHeight()*0.25), textPaint);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Text is sized so a "0" glyph is a tenth of the view height.
        DrawUtils.setTextSizeToHeight(textPaint, h*0.1f, "0");
    }

    @Override
    public final void setVisibility(int visibility){
        if (visibility == View.VISIBLE) {
            input = "";
            ClipboardManager clipBoard = (ClipboardManager)this.getContext().getSystemService(Context.CLIPBOARD_SERVICE);

            // prefill with a number of at least 6 digits taken from the clipboard
            if (clipBoard != null && clipBoard.getPrimaryClipDescription() != null) {
                if (clipBoard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN) ||
                        clipBoard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML)) {
                    ClipData data = clipBoard.getPrimaryClip();
                    // Only the first clipboard item is read.
                    String textToPaste = data.getItemAt(0).getText().toString();

                    Pattern pattern = Pattern.compile("\\d+");
                    Matcher matcher = pattern.matcher(textToPaste);

                    // find() is checked before group(), so text with no digits leaves the input
                    // empty.
                    if (matcher.find()) {
                        input = matcher.group();
                        // Only the first run of digits counts: for "ref 12345, code 987654" it
                        // takes 12345, which has fewer than 6 digits, so the input is cleared.
                        if (input.length() < 6)
                            input = "";
                    }
                }
            }
        }
        // super is called last, so the input is already reset or prefilled by the time the view
        // becomes visible.
        super.setVisibility(visibility);
    }
}
