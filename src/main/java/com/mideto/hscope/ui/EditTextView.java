/*
 * A SimpleTextView that is clickable through a DialogClickListener. It draws an optional
 * right-aligned string on the same baseline as its text, using the same paint. setInputType only
 * records the type in the inputType field, which starts as TYPE_CLASS_NUMBER.
 */
package com.mideto.hscope.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputType;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.mideto.DialogClickListener;
import com.mideto.SpinnerListener2;

public class EditTextView extends SimpleTextView {
    public static final int defaultMode = 0;
    public String rightText  = null;
    public SpinnerListener2 changeListener;
    public int inputType = InputType.TYPE_CLASS_NUMBER;

    public EditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    public EditTextView(Context context) {
        super(context);
        setupView();
    }

    public EditTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView();
    }

    public final void setupView() {
        // Only the paint color is set here, so the right-hand string drawn with this paint is the
        // same gray.
        super.getPaint().setColor(Color.rgb(170, 174, 179));
        this.setClickable(true);
        this.setOnClickListener(new DialogClickListener(this, 22));
    }

    @Override
    public final void onDraw(Canvas canvas) {
        TextPaint paint = this.getPaint();

        // The previous draw left the shared paint right-aligned, so LEFT is restored before the
        // main text is drawn.
        paint.setTextAlign(Paint.Align.LEFT);
        super.onDraw(canvas);

        if (this.rightText != null && !this.rightText.isEmpty()) {
            paint.setTextAlign(Paint.Align.RIGHT);
            // The string ends at the right padding edge and sits on the text baseline; it is drawn
            // only when it is non-null and non-empty.
            canvas.drawText(this.rightText, this.getWidth() - this.getPaddingRight(), this.getBaseline(), super.getPaint());
        }
    }


    @Override
    public final void setInputType(int inputType) {
        // The value is only stored in the field and is not passed to the superclass.
        this.inputType = inputType;
    }
}
