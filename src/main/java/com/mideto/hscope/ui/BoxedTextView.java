/*
 * Builds its look once at construction through initAttributes, which reads a font family, style
 * and icon from styled attributes. onDraw then skips TextView's own drawing and lays out the
 * public title and subtitle fields with spacing derived from the view height.
 */
package com.mideto.hscope.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mideto.AttributeIds;
import com.mideto.MathUtils;
import com.mideto.TypefaceCache2;

import java.io.File;

/* Text view that draws a title and an optional subtitle, with an optional icon on the left. */

public class BoxedTextView extends TextView {
    public String title;
    public String subtitle;

    public int textStyle;
    public int fontType;

    public int labelColor;

    public Drawable icon;


    public BoxedTextView(Context context) {
        super(context);
        initAttributes(null, 0);
    }

    public BoxedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    public BoxedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs, defStyle);
    }

    public final void initAttributes(AttributeSet attrs, int defStyle) {
        icon = null;
        TypedArray labelArray = getContext().obtainStyledAttributes(attrs, AttributeIds.labelAttrs, defStyle, 0 );
        TypedArray iconArray = getContext().obtainStyledAttributes(attrs, AttributeIds.colorAttrs);
        // Index 1 of labelAttrs selects the font (1 bender, 2 bender light, anything else keeps
        // the default) and index 2 selects the style (1 bold, 2 italic, otherwise plain).
        this.fontType = labelArray.getInt(1, 0);
        this.textStyle = labelArray.getInt(2, 0);
        this.icon = iconArray.getDrawable(0);
        labelArray.recycle();

        Typeface tf = null;

        if( fontType == 1 ) {
            tf = TypefaceCache2.loadTypeface(getContext(), "fonts" + File.separator + "bender.ttf");

            if( textStyle ==  1)
                setTypeface( tf, Typeface.BOLD);
            else if( textStyle == 2)
                setTypeface( tf, Typeface.ITALIC);
            else
                setTypeface( tf );

        } else if( fontType == 2 ) {
            tf = TypefaceCache2.loadTypeface(getContext(), "fonts" + File.separator + "bender_light.otf");

            if( textStyle ==  1)
                setTypeface( tf, Typeface.BOLD);
            else if( textStyle == 2)
                setTypeface( tf, Typeface.ITALIC);
            else
                setTypeface( tf );
        }

        setTextColor(Color.rgb(170,174,179));
        // labelColor, not the text color, is what onDraw paints the title and subtitle with.
        labelColor = Color.rgb(170,174,179);

    }

    @Override
    public final void onDraw(Canvas canvas) {

        // super.onDraw is never called, so the view's regular text is not painted; nothing appears
        // while title is null or empty, icon and subtitle included.
        getPaint().setTextAlign(Paint.Align.LEFT);
        getPaint().setColor(getTextColors().getDefaultColor());

        int iconWidth = 0;

        // The padding on each side is 10% of the height.
        int padding = (int) (((float)getHeight() * 0.2f) / 2.0f);

        int lineH = 0;
        int y = 0;

        if (this.title != null && !this.title.isEmpty()) {

            super.getPaint().setColor(this.labelColor);

            lineH = MathUtils.getTextHeight(super.getPaint());

            // y splits the space left after padding and two text lines into three equal gaps, and
            // it also serves as the gap after the icon. Example: height 100, padding 10 and lineH
            // 20 give y 13, a square icon 80 wide at 10..90, the title at x 103 with baseline 43,
            // and the subtitle baseline at 77.
            y = (getHeight()-padding*2-lineH*2)/3;

		    /* draw the icon */
            if( icon != null ) {
                iconWidth = getHeight()-padding*2;
                icon.setBounds(padding, padding, padding+iconWidth, padding+iconWidth);
                icon.draw(canvas);
            }

            canvas.drawText(this.title, padding+iconWidth+y, padding+lineH+y, super.getPaint());

            if (this.subtitle != null && !this.subtitle.isEmpty()) {
                canvas.drawText(this.subtitle, padding+iconWidth+y, getHeight()-padding-y, super.getPaint());
            }
        }

    }

}
