/*
 * Draws a second, right-aligned string on the same baseline as the normal TextView text. The
 * constructors read fontType and style from styled attributes to choose one of two asset fonts
 * with bold or italic. Both the main text and the secondary string start in the same light gray.
 * setRightText stores the string and redraws. onDraw draws the main text left-aligned and then the
 * right text in secondaryColor.
 */
package com.mideto.hscope.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mideto.AttributeIds;
import com.mideto.TypefaceCache2;

import java.io.File;

public class DualTextView extends TextView {
    public String rightText  = null;
    public int secondaryColor; // Separate color
    public int fontType;
    public int style;

    public DualTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs, /* defaultStyle */ 0);
    }

    public DualTextView(Context context) {
        super(context);
        applyAttributes(/* attrs */ null, /* defaultStyle */ 0);
    }

    public DualTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(attrs, defStyle);
    }

    public final void applyAttributes(AttributeSet attrs, int defStyle) {
        Context context = this.getContext();
        // Index 1 of AttributeIds.labelAttrs is the font type and index 2 is the style, each
        // defaulting to 0. The TypedArray is recycled straight after reading.
        TypedArray a = context.obtainStyledAttributes(attrs, AttributeIds.labelAttrs, defStyle,
                                                      /* defStyleRes */ 0);
        this.fontType = a.getInt(1, /* default value */ 0);
        this.style = a.getInt(2, /* default value */ 0);
        a.recycle();

        // fontType 1 uses bender.ttf and 2 uses bender_light.otf; any other value keeps the
        // default typeface. For both fonts, style 1 means bold, 2 italic, and anything else plain.
        if(this.fontType == 1) {
            String fontFileName = "fonts"+ File.separator + "bender.ttf";
            Typeface typeface = TypefaceCache2.loadTypeface(context, fontFileName);
            if (this.style == 1) {
                // Bold
                this.setTypeface(typeface, Typeface.BOLD);
            } else if(this.style == 2) {
                // Italic
                this.setTypeface(typeface, Typeface.ITALIC);
            } else {
                this.setTypeface(typeface);
            }
        } else if (this.fontType == 2) {
            String fontFileName = "fonts"+ File.separator + "bender_light.otf";
            Typeface typeface = TypefaceCache2.loadTypeface(context, fontFileName);
            if (this.style == 1) {
                // Bold
                this.setTypeface(typeface, Typeface.BOLD);
            } else if(this.style == 2) {
                // Italic
                this.setTypeface(typeface, Typeface.ITALIC);
            } else {
                this.setTypeface(typeface);
            }
        }

        // The main text color and secondaryColor get the same gray; secondaryColor can be changed
        // separately later.
        int lightGray = Color.rgb(170, 174, 179);
        this.setTextColor(Color.rgb(170, 174, 179));
        this.secondaryColor = lightGray;
    }

    /**
     * Sets the right-hand label text directly.
     * 
     * @param label  New secondary label's text
     */
    public final void setRightText(final String label) {
        // invalidate schedules a redraw, so the new label appears on the next onDraw.
        rightText = label;
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
    	TextPaint paint = this.getPaint();
    	// The paint is shared with the superclass, and the previous pass left it right-aligned.
    	// The alignment is reset before the main text is drawn.
    	paint.setTextAlign(Paint.Align.LEFT);
        // The previous pass also left the paint in secondaryColor, so the default text color is
        // restored first.
        this.getPaint().setColor(this.getTextColors().getDefaultColor());
    	super.onDraw(canvas);

    	if (rightText != null && !rightText.isEmpty()) {
            paint.setTextAlign(Paint.Align.RIGHT);
            super.getPaint().setColor(secondaryColor);
            // Right alignment at width minus right padding ends the string at the padding edge. It
            // uses the same baseline as the main text.
            canvas.drawText(rightText, getWidth() - getPaddingRight(), getBaseline(), super.getPaint());
        }
    }


}
