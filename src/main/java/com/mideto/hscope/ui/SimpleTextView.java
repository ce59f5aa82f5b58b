/*
 * A TextView that reads three custom attributes when it is built. By font code it loads one of
 * three bundled fonts through TypefaceCache, and by style code it applies bold or italic. When
 * auto-size is on, it sets the text height from the view height on every size change.
 */
package com.mideto.hscope.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.mideto.AttributeIds;
import com.mideto.TypefaceCache;

import java.io.File;

public class SimpleTextView extends TextView {

	// Style
	public final int STYLE_BOLD = 1;
	public final int STYLE_ITALIC = 2;

	// Font
	public final int FONT_BENDER = 1;
	public final int FONT_BENDER_LIGHT = 2;
	public final int FONT_ORBITRON = 3;

	public int fontType;
	public int textStyle;
	public boolean autoSizeText;

	public SimpleTextView(Context context) {
		super(context);
		loadAttributes(null, 0);
	}

	public SimpleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadAttributes(attrs, 0);
	}

	public SimpleTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadAttributes(attrs, defStyle);
	}

	public final void loadAttributes(AttributeSet attrs, int defStyle) {
		// Indices 0, 1 and 2 are positions in AttributeIds.labelAttrs. The one-argument
		// constructor passes null attrs, which leaves all three at their defaults.
		final TypedArray a = getContext().obtainStyledAttributes(attrs, AttributeIds.labelAttrs, defStyle, 0);
		fontType = a.getInt(1, 0);
		textStyle = a.getInt(2, 0);
		autoSizeText = a.getBoolean(0, false);
		a.recycle();

		// A font code of 0, the default, or any value not listed here keeps the TextView's own
		// typeface, and textStyle is then not applied.
		if (fontType == FONT_BENDER) {
			applyFont(TypefaceCache.getTypeface(getContext(), "fonts" + File.separator + "bender.ttf"));
		} else if (fontType == FONT_BENDER_LIGHT) {
			applyFont(TypefaceCache.getTypeface(getContext(), "fonts" + File.separator + "bender_light.otf"));
		} else if (fontType == FONT_ORBITRON) {
			applyFont(TypefaceCache.getTypeface(getContext(), "fonts" + File.separator + "orbitron.ttf"));
		}
	}

	public final void applyFont(Typeface tf) {
		if (textStyle == STYLE_BOLD) {
			setTypeface(tf, Typeface.BOLD);
		} else if (textStyle == STYLE_ITALIC) {
			setTypeface(tf, Typeface.ITALIC);
		} else {
			setTypeface(tf);
		}
		setIncludeFontPadding(false);
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		if (autoSizeText) {
			// The text size is 80% of the inner height in pixels; a 50px-tall view with 5px top
			// and bottom padding gets 32px text.
			setTextSize(TypedValue.COMPLEX_UNIT_PX, (h - getPaddingTop() - getPaddingBottom()) * 0.8f);
		}
	}

}
