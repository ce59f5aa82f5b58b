/*
 * A TextView that paints a title on the left and a formatted number on the right along one
 * baseline. onDraw replaces TextView's drawing, so the text set on the view is not shown. The font
 * family and style come from the labelAttrs attributes. The background and text colour follow
 * DisplaySettings' whiteBackground flag, through applyTheme and a ViewEventDispatcher listener
 * with code 17 registered at construction.
 */
package com.mideto.hscope.graph;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mideto.AttributeIds;
import com.mideto.DisplaySettings;
import com.mideto.ViewEventDispatcher;
import com.mideto.TypefaceCache2;
import com.mideto.hscope.App;
import com.mideto.hscope.R;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class VoltTextView extends TextView {

	/**
	 * "0.000" pattern, e.g. 12.5 gives "12.500".
	 */
	public DecimalFormat format;
	public String value, title;
	public int fontStyle;
	public int fontFamily;
	public static final int DEFAULT_STYLE= Typeface.NORMAL;
	/**
	 * Codes compared with the style and family attributes; 0, the default, matches none and leaves
	 * the typeface unchanged.
	 */
	public final int styleBold = 1;
	public final int styleItalic = 2;
	public final int fontBender = 1;
	public final int fontLight = 2;

	public VoltTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(attrs, 0);
	}

	public VoltTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyAttributes(attrs, defStyle);
	}

	public VoltTextView(Context context) {
		super(context);
		applyAttributes(null, 0);
	}

	/**
	 * Reads family from attribute index 1 and style from index 2, loads the matching font under
	 * "fonts", then sets up the formatter, the defaults and the theme.
	 */
	public final void applyAttributes(AttributeSet attributeSet, int defStyle) {
		final TypedArray a = getContext().obtainStyledAttributes(
				attributeSet, AttributeIds.labelAttrs, defStyle, 0);

		fontFamily = a.getInt(1, 0);
		fontStyle = a.getInt(2, 0);

		a.recycle();

		App globals = ((App) getContext().getApplicationContext());
		if (fontFamily == fontBender) {
			Typeface fac = TypefaceCache2.loadTypeface(getContext(), "fonts" + File.separator +"bender.ttf");
			if (fontStyle == styleBold)
				this.setTypeface(fac, Typeface.BOLD);
			else
			if (fontStyle == styleItalic)
				this.setTypeface(fac, Typeface.ITALIC);
			else
				this.setTypeface(fac);
		} else
			if (fontFamily == fontLight) {
				Typeface fac = TypefaceCache2.loadTypeface(getContext(), "fonts" + File.separator +"bender_light.otf");
				if (fontStyle == styleBold)
					this.setTypeface(fac, Typeface.BOLD);
				else
				if (fontStyle == styleItalic)
					this.setTypeface(fac, Typeface.ITALIC);
				else
					this.setTypeface(fac);
			}

		DecimalFormatSymbols fs = new DecimalFormatSymbols(Locale.getDefault());
		fs.setDecimalSeparator('.');
		fs.setGroupingSeparator(',');
		// Separators are fixed so the number looks the same in every locale.
		format = new DecimalFormat ("0.000", fs);

		value = format.format(1.642);
		title = "TITLE";

		super.getPaint().setColor(Color.rgb(170, 174, 179));
		// Registered once per construction, with event code 17.
		DisplaySettings.addListener(new ViewEventDispatcher(this, 17));
		applyTheme();
	}

	/**
	 * Swaps the background drawable and the text colour for a white or dark background.
	 */
	public final void applyTheme() {
		if (DisplaySettings.getInstance().whiteBackground){
			this.setBackgroundResource(R.drawable.v_lcd_label_white);
			getPaint().setColor(Color.BLACK);
		} else {
			this.setBackgroundResource(R.drawable.v_lcd_label);
			getPaint().setColor(Color.rgb(170, 174, 179));
		}
	}

	public final void setValue(double newVal){
		// Stores the formatted string; the redraw picks it up in onDraw.
		value = format.format(newVal);
		requestLayout();
		invalidate();
	}

	@Override
	public final void onDraw(Canvas canvas) {
		// Alignment is reset on each draw because both texts share one paint; the value is
		// right-aligned to the width minus the right padding.
		getPaint().setTextAlign(Paint.Align.LEFT);
		canvas.drawText(title, getPaddingLeft(), this.getBaseline(), getPaint());
		getPaint().setTextAlign(Paint.Align.RIGHT);
		canvas.drawText(value, getWidth()-getPaddingRight(), this.getBaseline(), getPaint());
	}

	@Override
	public final void onSizeChanged(int width, int height, int old_width, int old_height) {
		super.onSizeChanged(width, height, old_width, old_height);
		if(this.getWidth() > 0){
		}
		// Only requests a new layout and a redraw for the new size.
		this.requestLayout();
		this.invalidate();
	}

}
